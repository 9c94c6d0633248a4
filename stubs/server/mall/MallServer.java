// Stand-in for the mall site (www.mall.example) and the POS server (wx.pos-server.example), both on
// port 80: one small HTTP server on 127.0.0.1, to which stubs/hosts points both names. A path ending
// in getAppVersionUpdate.do answers the record of stubs/versions.properties for its apptype (404 for
// an unknown one); any other path answers a page and gives a request without a session a new one.
package mall;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MallServer {
	private static final Pattern APPTYPE = Pattern.compile("(?:^|&)apptype=([^&]*)");
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		Properties versions = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream("stubs/versions.properties"), StandardCharsets.UTF_8)) {
			versions.load(in);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/", exchange -> {
			String body = "<html><body>mall</body></html>";
			String type = "text/html; charset=UTF-8";
			if (exchange.getRequestURI().getPath().endsWith("getAppVersionUpdate.do")) {
				String query = exchange.getRequestURI().getQuery();
				Matcher apptype = APPTYPE.matcher(query == null ? "" : query);
				body = apptype.find() ? versions.getProperty(apptype.group(1)) : null;
				type = "application/json; charset=UTF-8";
			} else if (!String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")).contains("JSESSIONID=")) {
				exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + UUID.randomUUID() + "; Path=/");
			}
			respond(exchange, body == null ? 404 : 200, type, body == null ? "not found" : body);
		});
		server.start();
	}

	private static void respond(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}
}
