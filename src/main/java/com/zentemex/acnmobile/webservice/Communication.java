/*
 * Sends one SOAP 1.1 request built from a four-entry endpoint array and parallel name and value
 * arrays, and returns the raw response XML; failures while building or calling are rethrown as
 * IOException with the cause's text prepended.
 */
package com.zentemex.acnmobile.webservice;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Communication {
	
	public static String getSoap(String[] endPointParams, String[] inputParameterNames,
			String[] inputParameterValues, boolean dotNet) throws IOException {
		// endPointParams must hold action, method, namespace and URL in that order; a shorter
		// array throws before either try block.
		String Soap_ACTION = endPointParams[0];
		String METHOD_NAME = endPointParams[1];
		String NAMESPACE = endPointParams[2];
		String URL = endPointParams[3];
		SoapSerializationEnvelope envelope = null;
		try {
			// Setting up SOAP body
			SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
			// Setting up SOAP envelope
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = dotNet;
			envelope.setOutputSoapObject(Request);
			// Values pair with names by index, so a shorter values array throws here and becomes a
			// "Create Soap error" IOException.
			for (int i = 0; i < inputParameterNames.length; i++) {
				Request.addProperty(inputParameterNames[i],
						inputParameterValues[i]);
			}
		} catch (Throwable e) {
			String cause = "";
			if (e.getCause()!=null)
				cause = e.getCause().toString();
			throw new IOException(cause + " Create Soap error " + e.getMessage());
		}

		// Making HTTP request
		HttpTransportSE ht;
		try {
			ht = new HttpTransportSE(URL);
			// ksoap2 fills responseDump only when debug is true, and that dump is the return
			// value.
			ht.debug = true;
			ht.call(Soap_ACTION, envelope);
		} catch (Throwable e) {
			String cause = "";
			if (e.getCause()!=null)
				cause = e.getCause().toString();
			throw new IOException(cause + " soap call " + e.getMessage());
		}
		return ht.responseDump;
	}
}
