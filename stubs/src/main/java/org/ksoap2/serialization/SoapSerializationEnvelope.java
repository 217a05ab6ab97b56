package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;
	public SoapSerializationEnvelope(int version) { super(version); }
	public void setOutputSoapObject(SoapObject soapObject) { throw new UnsupportedOperationException("scaffold"); }
	public Object getResponse() throws Exception { throw new UnsupportedOperationException("scaffold"); }
}
