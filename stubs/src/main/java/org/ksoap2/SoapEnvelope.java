/*
 * Stand-in for ksoap2's SoapEnvelope (no registry here serves ksoap2): a SOAP 1.1 envelope that
 * writes its body out and reads the body of the answer, throwing on a SOAP fault.
 */
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import android.util.Xml;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public SoapEnvelope(int version) {
	}

	/** Writes the whole envelope, UTF-8. */
	public void write(OutputStream out) throws IOException {
		XmlSerializer xml = Xml.newSerializer();
		xml.setOutput(out, "UTF-8");
		xml.startDocument("UTF-8", null);
		xml.setPrefix("soap", ENV);
		xml.startTag(ENV, "Envelope");
		xml.startTag(ENV, "Body");
		writeBody(xml);
		xml.endTag(ENV, "Body");
		xml.endTag(ENV, "Envelope");
		xml.endDocument();
	}

	protected void writeBody(XmlSerializer xml) throws IOException {
	}

	/** Reads an answer; a SOAP fault throws an IOException with its faultstring. */
	public void parse(InputStream in) throws IOException {
		try {
			XmlPullParser xml = Xml.newPullParser();
			xml.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			xml.setInput(in, null);
			while (xml.next() != XmlPullParser.START_TAG || !"Body".equals(xml.getName()) || !ENV.equals(xml.getNamespace())) {
				if (xml.getEventType() == XmlPullParser.END_DOCUMENT)
					throw new IOException("no SOAP Body");
			}
			if (xml.nextTag() == XmlPullParser.START_TAG && "Fault".equals(xml.getName())) {
				String fault = "SOAP fault";
				while (xml.next() != XmlPullParser.END_DOCUMENT) {
					if (xml.getEventType() == XmlPullParser.START_TAG && "faultstring".equals(xml.getName())) {
						fault = xml.nextText();
						break;
					}
				}
				throw new IOException(fault);
			}
			parseBody(xml);
		} catch (XmlPullParserException e) {
			throw new IOException(e);
		}
	}

	/** Called on the body's first tag (its end tag when the body is empty). */
	protected void parseBody(XmlPullParser xml) throws IOException, XmlPullParserException {
	}
}
