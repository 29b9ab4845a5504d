/*
 * Stand-in for the ksoap2-android library, which no registry reachable here serves: a small SOAP
 * 1.1 envelope with only the members this app calls.
 */
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public final int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
