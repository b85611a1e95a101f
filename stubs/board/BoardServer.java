// Stand-in for the user board's server, which cannot be had: a small HTTP server on 127.0.0.1
// that keeps posts in memory and answers util.BBS's two calls.
//   GET  /StampCalendar/list?start=N&count=M  newest first, one post a line: title\tdate\tuser\tmessage
//                                             (each value URL-encoded)
//   POST /StampCalendar/insert                form fields user, title, message
// Start: java -cp target/classes board.BoardServer [port]   (then set the app's "bbs_url" to
// http://127.0.0.1:<port>/StampCalendar)
package board;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoardServer {
	private final HttpServer server;
	private final List<String[]> posts = new ArrayList<>(); // oldest first

	/** Listens on 127.0.0.1:port (0 = a free port). */
	public BoardServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/StampCalendar/list", this::list);
		server.createContext("/StampCalendar/insert", this::insert);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/StampCalendar";
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> form(String query) {
		Map<String, String> map = new HashMap<>();
		if (query == null) return map;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	private void list(HttpExchange ex) throws IOException {
		Map<String, String> q = form(ex.getRequestURI().getRawQuery());
		int start = Integer.parseInt(q.getOrDefault("start", "0"));
		int count = Integer.parseInt(q.getOrDefault("count", "10"));
		StringBuilder sb = new StringBuilder();
		synchronized (posts) {
			for (int i = posts.size() - 1 - start; i >= 0 && i > posts.size() - 1 - start - count; i--) {
				String[] p = posts.get(i);
				for (int f = 0; f < p.length; f++) {
					sb.append(f == 0 ? "" : "\t").append(URLEncoder.encode(p[f], StandardCharsets.UTF_8));
				}
				sb.append('\n');
			}
		}
		reply(ex, 200, sb.toString());
	}

	private void insert(HttpExchange ex) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			reply(ex, 405, "");
			return;
		}
		Map<String, String> f = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String user = f.get("user"), title = f.get("title"), message = f.get("message");
		if (user == null || title == null || message == null) {
			reply(ex, 400, "");
			return;
		}
		String date = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
		synchronized (posts) {
			posts.add(new String[] { title, date, user, message });
		}
		reply(ex, 200, "");
	}

	private static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		BoardServer s = new BoardServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("board server at " + s.url());
	}
}
