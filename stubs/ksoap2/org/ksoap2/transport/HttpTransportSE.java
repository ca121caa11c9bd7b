/*
 * A small replacement of the ksoap2 HttpTransportSE: POSTs a SOAP 1.1 envelope with
 * HttpURLConnection and reads the reply's Body into envelope.bodyIn. HTTPS uses the JVM's
 * default trust (javax.net.ssl.trustStore).
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpTransportSE {

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private String url;
	private int timeout;
	/** Kept for the caller; nothing extra is recorded. */
	public boolean debug;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/**
	 * Sends envelope.bodyOut and sets envelope.bodyIn from the reply. A connection failure or a
	 * status other than 200 throws IOException; a reply that is not a SOAP envelope throws
	 * XmlPullParserException.
	 */
	public void call(String soapAction, SoapSerializationEnvelope envelope)
			throws IOException, XmlPullParserException {
		byte[] request = envelope.writeRequest().getBytes("UTF-8");

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			connection.setFixedLengthStreamingMode(request.length);

			OutputStream os = connection.getOutputStream();
			os.write(request);
			os.close();

			int status = connection.getResponseCode();
			// A SOAP fault's 500 also throws IOException here; ksoap2 reads it as a SoapFault.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status);
			}

			InputStream is = connection.getInputStream();
			try {
				envelope.bodyIn = parse(is);
			} finally {
				is.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Reads Envelope/Body/RESPONSE and returns RESPONSE as a SoapObject whose properties are its
	 * child elements (name to text); null when the Body is empty.
	 */
	private static SoapObject parse(InputStream is) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(is, null);

		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Body");
		if (parser.nextTag() != XmlPullParser.START_TAG) {
			return null;
		}
		SoapObject result = new SoapObject(parser.getNamespace(), parser.getName());
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			// Values are Strings here, not ksoap2's SoapPrimitive; a nested element makes nextText
			// throw.
			result.addProperty(name, parser.nextText());
		}
		return result;
	}
}
