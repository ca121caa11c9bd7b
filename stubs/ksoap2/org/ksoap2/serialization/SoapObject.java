/*
 * A small replacement of the ksoap2 SoapObject: a named SOAP element in a namespace with an
 * ordered list of named properties, only as far as the app's SOAP client uses it.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {

	private String namespace;
	private String name;
	private ArrayList<String> propertyNames = new ArrayList<String>();
	private ArrayList<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		propertyValues.add(value);
		return this;
	}

	public Object getProperty(int index) {
		return propertyValues.get(index);
	}

	/**
	 * Package-private in this stub; public in ksoap2, like the getters below.
	 */
	String getNamespace() {
		return namespace;
	}

	String getName() {
		return name;
	}

	int getPropertyCount() {
		return propertyNames.size();
	}

	String getPropertyName(int index) {
		return propertyNames.get(index);
	}

	/**
	 * The element name followed by its properties, e.g. "login{user=a; pwd=b; }".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name);
		sb.append("{");
		for (int i = 0; i < propertyNames.size(); i++) {
			sb.append(propertyNames.get(i)).append("=").append(propertyValues.get(i)).append("; ");
		}
		sb.append("}");
		return sb.toString();
	}
}
