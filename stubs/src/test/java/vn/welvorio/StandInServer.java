/*
 * Stand-in for the outside servers the app names (download.dictdata.example, download.example,
 * translator.example and the licence server under .example): one small HTTP server on this machine,
 * reached through the JVM's http.proxyHost/http.proxyPort, so the URLs in the code stay as written.
 * HTTPS goes through https.proxyHost/https.proxyPort to a tunnel into an HTTPS server with the same
 * content, whose certificate for download.example (made by keytool for this run) the JVM trusts.
 * - the dictionary files of Library.mLinkDataMtd: stubs/data/<name>.db padded with zero bytes to
 *   Library.lenght (SQLite ignores bytes past its last page);
 * - the update file, over HTTPS only: stubs/data/DictionaryKV_NewVersion.txt;
 * - the translator: SOAP 1.1 LVTranslatorMain(evtText), translated word by word with the glossary
 *   stubs/data/en-vi.txt (unknown words are kept);
 * - any other host under .example is the licence server: whatever it is asked, it refuses ("0").
 * Use: StandInServer s = StandInServer.start(); ... s.stop() (stops it and restores the proxy
 * properties). s.down() stops serving and leaves the proxy at the dead port: the servers are down.
 */
package vn.welvorio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import vn.welvorio.lvtd.library.Library;

public final class StandInServer {
	private static final File DATA = new File("stubs/data");
	private static final String UPDATE = "https://download.example/mobile/update/DictionaryKV_NewVersion.txt";
	private static final String TRANSLATOR = "translator.example";
	private static final String NS = "http://translator.example/";
	private static final String[] PROXY = { "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort" };
	private static SSLContext ssl;

	private final HttpServer server;
	private final HttpsServer tls;
	private final ServerSocket tunnel;
	private final String[] saved = new String[PROXY.length];
	private boolean serving = true;

	private StandInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		tls.setHttpsConfigurator(new HttpsConfigurator(ssl()));
		tls.createContext("/", this::handle);
		tls.setExecutor(server.getExecutor());
		tls.start();
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl().getSocketFactory());
		tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(this::tunnel, "stand-in tunnel");
		accept.setDaemon(true);
		accept.start();
		for (int i = 0; i < PROXY.length; i++)
			saved[i] = System.getProperty(PROXY[i]);
		System.setProperty(PROXY[0], server.getAddress().getHostString());
		System.setProperty(PROXY[1], String.valueOf(server.getAddress().getPort()));
		System.setProperty(PROXY[2], server.getAddress().getHostString());
		System.setProperty(PROXY[3], String.valueOf(tunnel.getLocalPort()));
	}

	/** A key and certificate for download.example, made once per run, that this JVM also trusts. */
	private static synchronized SSLContext ssl() throws IOException {
		if (ssl == null) {
			try {
				File store = File.createTempFile("stand-in", ".p12");
				store.delete();
				store.deleteOnExit();
				char[] pass = "stand-in".toCharArray();
				Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
						"-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "stand-in", "-alias", "stand-in",
						"-keyalg", "RSA", "-dname", "CN=download.example", "-ext", "SAN=dns:download.example", "-validity", "2")
						.redirectErrorStream(true).start();
				keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
				if (keytool.waitFor() != 0)
					throw new IOException("keytool failed");
				KeyStore keys = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(store)) {
					keys.load(in, pass);
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(keys, pass);
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(keys);
				ssl = SSLContext.getInstance("TLS");
				ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			} catch (GeneralSecurityException | InterruptedException e) {
				throw new IOException(e);
			}
		}
		return ssl;
	}

	/** The HTTPS proxy: answers each CONNECT and joins the client to the HTTPS server. */
	private void tunnel() {
		while (!tunnel.isClosed()) {
			Socket client = null;
			try {
				client = tunnel.accept();
				InputStream in = client.getInputStream();
				for (int last = 0, c; (c = in.read()) != -1 && !(c == '\n' && last == '\n'); )
					if (c != '\r')
						last = c;
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				Socket server = new Socket(InetAddress.getLoopbackAddress(), tls.getAddress().getPort());
				pipe(in, server.getOutputStream(), server);
				pipe(server.getInputStream(), client.getOutputStream(), client);
			} catch (IOException e) {
				// closed by down(), or the client left
				try {
					if (client != null)
						client.close();
				} catch (IOException e2) {
					// already closed
				}
			}
		}
	}

	private static void pipe(InputStream from, OutputStream to, Socket closeAfter) {
		Thread t = new Thread(() -> {
			try {
				from.transferTo(to);
			} catch (IOException e) {
				// one side left
			} finally {
				try {
					closeAfter.close();
				} catch (IOException e) {
					// already closed
				}
			}
		}, "stand-in tunnel pipe");
		t.setDaemon(true);
		t.start();
	}

	/** Starts serving and points the JVM's HTTP proxy at this server. */
	public static StandInServer start() throws IOException {
		return new StandInServer();
	}

	/** Stops serving; the proxy still points here, so the outside servers are unreachable. */
	public void down() {
		if (serving) {
			server.stop(0);
			tls.stop(0);
			try {
				tunnel.close();
			} catch (IOException e) {
				// already closed
			}
		}
		serving = false;
	}

	/** Stops serving and restores the proxy properties. */
	public void stop() {
		down();
		for (int i = 0; i < PROXY.length; i++) {
			if (saved[i] == null)
				System.clearProperty(PROXY[i]);
			else
				System.setProperty(PROXY[i], saved[i]);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
			String url = (ex instanceof HttpsExchange ? "https://" : "http://") + host + uri.getPath();
			for (int i = 0; i < Library.mLinkDataMtd.length; i++) {
				if (Library.mLinkDataMtd[i].equals(url)) {
					serveFile(ex, new File(DATA, url.substring(url.lastIndexOf('/') + 1)), Library.lenght[i]);
					return;
				}
			}
			if (url.equals(UPDATE)) {
				serveFile(ex, new File(DATA, "DictionaryKV_NewVersion.txt"), 0);
			} else if (host.equals(TRANSLATOR)) {
				translate(ex);
			} else if (host.endsWith(".example")) {
				send(ex, 200, "text/plain", "0"); // the licence server refuses every key
			} else {
				send(ex, 404, "text/plain", "not served here");
			}
		} catch (IOException e) {
			// the client hung up (the app reads only the length first)
		} finally {
			ex.close();
		}
	}

	private static void serveFile(HttpExchange ex, File file, long length) throws IOException {
		if (!file.isFile()) {
			send(ex, 404, "text/plain", "not found");
			return;
		}
		long size = Math.max(file.length(), length);
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(200, size);
		try (OutputStream out = ex.getResponseBody(); InputStream in = new FileInputStream(file)) {
			long sent = in.transferTo(out);
			byte[] zeros = new byte[64 * 1024];
			while (sent < size) {
				int n = (int) Math.min(zeros.length, size - sent);
				out.write(zeros, 0, n);
				sent += n;
			}
		}
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** SOAP 1.1 LVTranslatorMain: evtText is a 7-digit option code and the English text. */
	private static void translate(HttpExchange ex) throws IOException {
		String action = String.valueOf(ex.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
		String text = null;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Node call = f.newDocumentBuilder().parse(ex.getRequestBody())
					.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0).getFirstChild();
			while (call.getNodeType() != Node.ELEMENT_NODE)
				call = call.getNextSibling();
			NodeList arg = ((Element) call).getElementsByTagNameNS(NS, "evtText");
			if ("POST".equals(ex.getRequestMethod()) && action.equals(NS + "LVTranslatorMain")
					&& NS.equals(call.getNamespaceURI()) && "LVTranslatorMain".equals(call.getLocalName()) && arg.getLength() == 1)
				text = arg.item(0).getTextContent();
		} catch (Exception e) {
			text = null;
		}
		if (text == null || !text.matches("(?s)\\d{7}.*")) {
			send(ex, 500, "text/xml", envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
					+ "Server did not recognize the request.</faultstring></soap:Fault>"));
			return;
		}
		send(ex, 200, "text/xml", envelope("<LVTranslatorMainResponse xmlns=\"" + NS + "\"><LVTranslatorMainResult>"
				+ escape(wordByWord(text.substring(7))) + "</LVTranslatorMainResult></LVTranslatorMainResponse>"));
	}

	private static String wordByWord(String english) throws IOException {
		Map<String, String> glossary = new HashMap<>();
		for (String line : Files.readAllLines(new File(DATA, "en-vi.txt").toPath())) {
			String[] pair = line.split("\t");
			if (pair.length == 2)
				glossary.put(pair[0].trim().toLowerCase(), pair[1].trim());
		}
		Matcher m = Pattern.compile("\\p{L}+(?:'\\p{L}+)?").matcher(english);
		StringBuilder out = new StringBuilder();
		while (m.find())
			m.appendReplacement(out, Matcher.quoteReplacement(glossary.getOrDefault(m.group().toLowerCase(), m.group())));
		return m.appendTail(out).toString();
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
