/*
 * A small replacement of the ksoap2 SoapSerializationEnvelope: it only holds the outgoing and
 * the incoming SOAP body for HttpTransportSE.
 */
package org.ksoap2.serialization;

public class SoapSerializationEnvelope {

	/** SOAP 1.1, the only version this replacement writes. */
	public static final int VER11 = 110;

	/**
	 * The version is ignored here; ksoap2 picks the envelope namespace by it.
	 */
	public int version;
	/** The SoapObject sent as the first child of the Body. */
	public Object bodyOut;
	/** The SoapObject read from the first child of the reply's Body, or null. */
	public Object bodyIn;
	/** Kept for the caller; the envelope is always written with unqualified property elements. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * Writes the whole SOAP 1.1 request for bodyOut.
	 */
	public String writeRequest() {
		SoapObject rpc = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Body>");
		sb.append("<n0:").append(rpc.getName()).append(" xmlns:n0=\"")
				.append(escape(rpc.getNamespace())).append("\">");
		for (int i = 0; i < rpc.getPropertyCount(); i++) {
			String key = rpc.getPropertyName(i);
			Object value = rpc.getProperty(i);
			sb.append("<").append(key).append(">");
			if (value != null) {
				sb.append(escape(value.toString()));
			}
			sb.append("</").append(key).append(">");
		}
		sb.append("</n0:").append(rpc.getName()).append(">");
		sb.append("</v:Body></v:Envelope>");
		return sb.toString();
	}

	private static String escape(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
