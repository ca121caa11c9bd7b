/*
 * Replacement of the shop's SOAP server, for the tests and the start: an HTTPS endpoint on
 * 127.0.0.1 that answers <address>/<location> calls by method name. Each location is served by
 * the classes listed for it below, each with one public method per SOAP method
 * (String name(Map<String,String> request)); the state lives in memory (State), seeded from the
 * files of stubs/server/seed/. Every picture path (/img/...) answers the placeholder picture.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StubServer {

	static final String DEFAULT_ADDRESS = "http://127.0.0.1:8443/app/";
	/** The classes that serve each location (a class that isn't there yet is skipped). */
	static final String[][] LOCATIONS = {
			{ "beautiful/index/advert", "Advert", "AdvertAccount" },
			{ "beautiful/index/push", "PushAccount" },
			{ "cas/index/login", "LoginRegions", "LoginAccount", "LoginShop", "LoginCheckout", "LoginTrials", "LoginBooking" },
			{ "small/index/activity", "ActivityShop" },
			{ "goods/index/index", "GoodsShop" },
			{ "order/index/index", "OrderCheckout" },
			{ "comment/index/index", "CommentCheckout", "CommentShop" },
			{ "roll/index/index", "RollCheckout" },
			{ "trial/index/index", "TrialTrials" },
			{ "trial/index/login", "TrialLoginBooking" },
			{ "beautiful/index/getBeautifulLecturer", "BeautifulLecturerBooking" },
			{ "beautiful/index/lecturer", "LecturerBooking" },
	};

	private static HttpsServer server;

	/** Starts the server once per JVM (class loader) at the address of the caldadex.server property. */
	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		URI address = URI.create(System.getProperty("caldadex.server", DEFAULT_ADDRESS));
		final String prefix = address.getPath();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream("stubs/server/keystore.p12");
		keyStore.load(in, "caldadex".toCharArray());
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, "caldadex".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", address.getPort()), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext(prefix, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				try {
					String location = exchange.getRequestURI().getPath().substring(prefix.length());
					byte[] reply = answer(location, readAll(exchange.getRequestBody()));
					exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
					exchange.sendResponseHeaders(reply == null ? 500 : 200, reply == null ? -1 : reply.length);
					if (reply != null) {
						OutputStream out = exchange.getResponseBody();
						out.write(reply);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					exchange.close();
				}
			}
		});
		server.createContext("/img/", exchange -> {
			byte[] picture = Files.readAllBytes(Paths.get("stubs/server/placeholder.png"));
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, picture.length);
			exchange.getResponseBody().write(picture);
			exchange.close();
		});
		server.start();
	}

	/** The address of the server's pictures: the https form of caldadex.server's host and port, path /img/. */
	public static String pictures() {
		return "https://" + URI.create(System.getProperty("caldadex.server", DEFAULT_ADDRESS)).getAuthority() + "/img/";
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Parses the SOAP request, calls the location's method and wraps its JSON string in a SOAP reply. */
	static byte[] answer(String location, byte[] request) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element body = firstChild(factory.newDocumentBuilder()
				.parse(new ByteArrayInputStream(request)).getDocumentElement());
		Element call = firstChild(body);
		String methodName = call.getLocalName();
		Map<String, String> params = new LinkedHashMap<String, String>();
		NodeList children = call.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				params.put(children.item(i).getNodeName(), children.item(i).getTextContent());
			}
		}
		Method method = find(location, methodName);
		if (method == null) {
			return null;
		}
		String json;
		synchronized (State.class) {
			try {
				json = (String) method.invoke(method.getDeclaringClass().newInstance(), params);
			} catch (InvocationTargetException e) {
				throw (Exception) e.getCause();
			}
		}
		String ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
				+ "<" + methodName + "Response xmlns=\"" + escape(ns) + "\"><" + methodName + "Result>"
				+ escape(json) + "</" + methodName + "Result></" + methodName + "Response>"
				+ "</s:Body></s:Envelope>";
		return xml.getBytes("UTF-8");
	}

	private static Method find(String location, String methodName) {
		for (String[] row : LOCATIONS) {
			if (!row[0].equals(location)) {
				continue;
			}
			for (int i = 1; i < row.length; i++) {
				try {
					return Class.forName("stubserver." + row[i]).getMethod(methodName, Map.class);
				} catch (ClassNotFoundException e) {
				} catch (NoSuchMethodException e) {
				}
			}
		}
		return null;
	}

	private static Element firstChild(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("no element in " + parent.getNodeName());
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
