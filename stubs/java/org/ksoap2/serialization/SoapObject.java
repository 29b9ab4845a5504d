/*
 * Stand-in for ksoap2-android's SoapObject: the request element of a SOAP call, its namespace,
 * its name and its properties in the order they were added.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	final String namespace;

	final String name;

	final List<String[]> properties = new ArrayList<String[]>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		// Null becomes empty text here; ksoap2 keeps the value itself.
		properties.add(new String[] { name, value == null ? "" : value.toString() });
		return this;
	}
}
