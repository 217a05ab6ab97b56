/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (no registry here serves ksoap2): the body is the
 * call's SoapObject; the answer is the first value inside the response element. With dotNet the
 * call's values are in its namespace, as an ASMX service reads them; without, they are unqualified.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;
	private SoapObject bodyOut;
	private Object response;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	public Object getResponse() throws Exception {
		return response;
	}

	@Override
	protected void writeBody(XmlSerializer xml) throws IOException {
		if (dotNet) {
			xml.setPrefix("", bodyOut.namespace);
		} else {
			xml.setPrefix("n0", bodyOut.namespace);
		}
		xml.startTag(bodyOut.namespace, bodyOut.name);
		String ns = dotNet ? bodyOut.namespace : "";
		for (String[] p : bodyOut.properties) {
			xml.startTag(ns, p[0]).text(p[1]).endTag(ns, p[0]);
		}
		xml.endTag(bodyOut.namespace, bodyOut.name);
	}

	@Override
	protected void parseBody(XmlPullParser xml) throws IOException, XmlPullParserException {
		response = null;
		if (xml.getEventType() == XmlPullParser.START_TAG && xml.nextTag() == XmlPullParser.START_TAG) {
			response = xml.nextText();
		}
	}
}
