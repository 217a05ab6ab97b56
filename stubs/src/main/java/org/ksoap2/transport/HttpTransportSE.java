/*
 * Stand-in for ksoap2's HttpTransportSE (no registry here serves ksoap2): posts a SOAP 1.1
 * envelope to the URL with its SOAPAction and reads the answer into the envelope. A SOAP fault or
 * an HTTP error throws.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;

public class HttpTransportSE {
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			c.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			OutputStream out = c.getOutputStream();
			envelope.write(out);
			out.close();
			int status = c.getResponseCode();
			if (status >= 400) {
				InputStream err = c.getErrorStream();
				if (err != null && String.valueOf(c.getContentType()).contains("xml")) {
					envelope.parse(err); // a fault throws here
				}
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
			InputStream in = c.getInputStream();
			envelope.parse(in);
			in.close();
		} finally {
			c.disconnect();
		}
	}
}
