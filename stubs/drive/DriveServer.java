// Stand-in for the Google Drive v2 server, which cannot be had: a small HTTP server on 127.0.0.1
// that keeps files in memory and answers the calls the Drive client makes for GoogleDriveActivity.
//   GET    /drive/v2/about                       rootFolderId
//   GET    /drive/v2/files/{id}/children         items [{id}], in the order they were inserted
//   GET    /drive/v2/files/{id}                  the file's metadata (a file has a downloadUrl)
//   GET    /drive/v2/files/{id}?alt=media        the file's content: its downloadUrl
//   POST   /drive/v2/files                       inserts metadata only (a folder)
//   POST   /upload/drive/v2/files?uploadType=resumable   starts a media upload; the content
//                                                follows by PUT to the Location answered
//   DELETE /drive/v2/files/{id}                  deletes the file and what lies in it
// Each call needs an Authorization header (the sign-in stand-in sends a bearer token).
// For failure runs: a call whose "METHOD path" matches refuse is answered 503, and with
// cutDownloads a file's content breaks off after half its announced length.
// Start: mvn -q exec:java -Dexec.mainClass=drive.DriveServer -Dexec.args=8766   (after a build;
// then set the app's "drive_url" to http://127.0.0.1:8766/)
package drive;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class DriveServer {
	static final String FOLDER = "application/vnd.google-apps.folder";

	/** A file or folder. */
	public static class Item {
		public String id, title, description, mimeType;
		public final List<String> parents = new ArrayList<>();
		public byte[] content;
		long total; // an upload's announced length
		final ByteArrayOutputStream received = new ByteArrayOutputStream();
	}

	private final HttpServer server;
	private final Map<String, Item> items = new LinkedHashMap<>(); // insert order
	private final Map<String, Item> uploads = new HashMap<>();
	private final String rootId = "root0";
	private int nextId = 1;
	public volatile String refuse = "-";
	public volatile boolean cutDownloads;

	/** Listens on 127.0.0.1:port (0 = a free port). */
	public DriveServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The root URL to give the Drive client. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** Inserts a file (content != null) or folder into the folder parentId (null = root). */
	public synchronized Item put(String parentId, String title, byte[] content) {
		Item item = new Item();
		item.title = title;
		item.mimeType = content == null ? FOLDER : "application/octet-stream";
		item.content = content;
		item.parents.add(parentId == null ? rootId : parentId);
		add(item);
		return item;
	}

	/** The items in folder parentId (null = root) titled title. */
	public synchronized List<Item> find(String parentId, String title) {
		List<Item> found = new ArrayList<>();
		for (Item item : items.values()) {
			if (item.parents.contains(parentId == null ? rootId : parentId) && title.equals(item.title)) found.add(item);
		}
		return found;
	}

	private void add(Item item) {
		item.id = "f" + nextId++;
		items.put(item.id, item);
	}

	private void delete(String id) {
		items.remove(id);
		for (Item child : new ArrayList<>(items.values())) {
			if (child.parents.remove(id) && child.parents.isEmpty()) delete(child.id);
		}
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getQuery() == null ? "" : ex.getRequestURI().getQuery();
		// the client gzips what it sends
		byte[] body = ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))
				? new GZIPInputStream(ex.getRequestBody()) : ex.getRequestBody()).readAllBytes();
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Bearer ")) {
			error(ex, 401, "Login Required");
			return;
		}
		if ((method + " " + path).matches(refuse)) {
			error(ex, 503, "Backend Error");
			return;
		}
		if ("GET".equals(method) && path.equals("/drive/v2/about")) {
			JsonObject about = new JsonObject();
			about.addProperty("kind", "drive#about");
			about.addProperty("rootFolderId", rootId);
			json(ex, 200, about);
		} else if ("GET".equals(method) && path.matches("/drive/v2/files/[^/]+/children")) {
			String folderId = path.split("/")[4];
			if (!folderId.equals(rootId) && !items.containsKey(folderId)) {
				error(ex, 404, "File not found: " + folderId);
				return;
			}
			JsonArray list = new JsonArray();
			for (Item item : items.values()) {
				if (item.parents.contains(folderId)) {
					JsonObject ref = new JsonObject();
					ref.addProperty("kind", "drive#childReference");
					ref.addProperty("id", item.id);
					list.add(ref);
				}
			}
			JsonObject children = new JsonObject();
			children.addProperty("kind", "drive#childList");
			children.add("items", list);
			json(ex, 200, children);
		} else if (path.matches("/drive/v2/files/[^/]+") && ("GET".equals(method) || "DELETE".equals(method))) {
			Item item = items.get(path.split("/")[4]);
			if (item == null) {
				error(ex, 404, "File not found: " + path.split("/")[4]);
			} else if ("DELETE".equals(method)) {
				delete(item.id);
				reply(ex, 204, null, new byte[0]);
			} else if (query.contains("alt=media") && item.content != null && cutDownloads) {
				ex.sendResponseHeaders(200, item.content.length);
				ex.getResponseBody().write(item.content, 0, item.content.length / 2);
				ex.getResponseBody().flush();
				ex.close();
			} else if (query.contains("alt=media") && item.content != null) {
				reply(ex, 200, item.mimeType, item.content);
			} else {
				json(ex, 200, metadata(item));
			}
		} else if ("POST".equals(method) && path.equals("/drive/v2/files")) {
			Item item = fromMetadata(body);
			add(item);
			json(ex, 200, metadata(item));
		} else if ("POST".equals(method) && path.equals("/upload/drive/v2/files") && query.contains("uploadType=resumable")) {
			Item item = fromMetadata(body);
			String type = ex.getRequestHeaders().getFirst("X-Upload-Content-Type");
			if (item.mimeType == null) item.mimeType = type != null ? type : "application/octet-stream";
			String length = ex.getRequestHeaders().getFirst("X-Upload-Content-Length");
			item.total = length == null ? -1 : Long.parseLong(length);
			String uploadId = "u" + nextId++;
			uploads.put(uploadId, item);
			ex.getResponseHeaders().set("Location", url() + "upload/drive/v2/files?uploadType=resumable&upload_id=" + uploadId);
			reply(ex, 200, null, new byte[0]);
		} else if ("PUT".equals(method) && path.equals("/upload/drive/v2/files") && query.contains("upload_id=")) {
			Item item = uploads.get(query.substring(query.indexOf("upload_id=") + 10));
			if (item == null) {
				error(ex, 404, "Upload not found");
				return;
			}
			item.received.write(body);
			// Content-Range: "bytes first-last/total" or "bytes */total"
			String range = ex.getRequestHeaders().getFirst("Content-Range");
			if (range != null && !range.endsWith("/*")) item.total = Long.parseLong(range.substring(range.indexOf('/') + 1));
			if (item.total >= 0 && item.received.size() < item.total) {
				ex.getResponseHeaders().set("Range", "bytes=0-" + (item.received.size() - 1));
				reply(ex, 308, null, new byte[0]);
				return;
			}
			uploads.values().remove(item);
			item.content = item.received.toByteArray();
			add(item);
			json(ex, 200, metadata(item));
		} else {
			error(ex, 404, "Not Found");
		}
	}

	private Item fromMetadata(byte[] body) {
		Item item = new Item();
		JsonObject meta = body.length == 0 ? new JsonObject()
				: JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
		item.title = string(meta, "title");
		item.description = string(meta, "description");
		item.mimeType = string(meta, "mimeType");
		if (meta.has("parents")) {
			for (JsonElement parent : meta.getAsJsonArray("parents")) item.parents.add(string(parent.getAsJsonObject(), "id"));
		}
		if (item.parents.isEmpty()) item.parents.add(rootId);
		return item;
	}

	private static String string(JsonObject o, String name) {
		return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
	}

	private JsonObject metadata(Item item) {
		JsonObject file = new JsonObject();
		file.addProperty("kind", "drive#file");
		file.addProperty("id", item.id);
		file.addProperty("title", item.title);
		file.addProperty("description", item.description);
		file.addProperty("mimeType", item.mimeType);
		JsonArray parents = new JsonArray();
		for (String p : item.parents) {
			JsonObject ref = new JsonObject();
			ref.addProperty("id", p);
			parents.add(ref);
		}
		file.add("parents", parents);
		if (item.content != null) {
			file.addProperty("fileSize", String.valueOf(item.content.length));
			file.addProperty("downloadUrl", url() + "drive/v2/files/" + item.id + "?alt=media");
		}
		return file;
	}

	private static void error(HttpExchange ex, int status, String message) throws IOException {
		JsonObject err = new JsonObject();
		err.addProperty("code", status);
		err.addProperty("message", message);
		JsonObject o = new JsonObject();
		o.add("error", err);
		json(ex, status, o);
	}

	private static void json(HttpExchange ex, int status, JsonObject o) throws IOException {
		reply(ex, status, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		if (type != null) ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		DriveServer s = new DriveServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Drive server at " + s.url());
	}
}
