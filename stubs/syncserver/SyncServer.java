// Stand-in for the app's sync server (its own backend, which cannot be had): register, log in (a token
// with an expiry) and sync, which stores the journal rows it is sent and answers the user's friends list
// and pending friend requests from its data file. Plain JDK only; start it with
//     java stubs/syncserver/SyncServer.java [port, default 8080] [data file, default sync-data.txt]
// It listens on 127.0.0.1. The data file holds one record a line, fields split by a tab:
//     user <email> <sha-256 of the password> | token <email> <token> <expiry ms>
//     friend <email> <friend's email> | request <email> <requester's email> | row <email> <journal row>
package syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Each POST to /register, /login or /sync is read by Handler, which URL-decodes the form into name
 * and value pairs, passes them to answer with a one-element status array preset to 200, and writes
 * the returned JSON with that status; error() sets the code and builds an error object. A missing
 * field reads as an empty string. The three synchronized methods share the data file as their only
 * state: every lookup rereads all its lines, keeping those with three tab-split fields, and every
 * change appends a line with newlines in the value turned to spaces. Sync accepts a token whose
 * stored expiry lies after the current time, appends each posted row, then lists the user's friend
 * and request records.
 */
public class SyncServer {

	/** How long a log-in token stays valid. */
	public static final long TOKEN_LIFE_MS = 30L * 24 * 60 * 60 * 1000;

	private final File dataFile;
	private final HttpServer http;

	private SyncServer(int port, File dataFile) throws IOException {
		this.dataFile = dataFile;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/register", new Handler() {
			String answer(List<String[]> form, int[] status) throws IOException {
				return register(value(form, "email"), value(form, "password"), status);
			}
		});
		http.createContext("/login", new Handler() {
			String answer(List<String[]> form, int[] status) throws IOException {
				return login(value(form, "email"), value(form, "password"), status);
			}
		});
		http.createContext("/sync", new Handler() {
			String answer(List<String[]> form, int[] status) throws IOException {
				List<String> rows = new ArrayList<String>();
				for (String[] field : form) {
					if (field[0].equals("row")) {
						rows.add(field[1]);
					}
				}
				return sync(value(form, "token"), rows, status);
			}
		});
		http.start();
	}

	/** Starts a server on 127.0.0.1 (port 0: a free one) over the given data file. */
	public static SyncServer start(int port, File dataFile) throws IOException {
		return new SyncServer(port, dataFile);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File file = new File(args.length > 1 ? args[1] : "sync-data.txt");
		SyncServer server = start(port, file);
		System.out.println("Sync server on http://127.0.0.1:" + server.getPort() + "/ with data file " + file.getAbsolutePath());
	}

	synchronized String register(String email, String password, int[] status) throws IOException {
		if (email.isEmpty() || password.isEmpty()) {
			return error(status, 400, "missing_fields");
		}
		if (find("user", email) != null) {
			return error(status, 409, "exists");
		}
		append("user", email, hash(password));
		return newToken(email);
	}

	synchronized String login(String email, String password, int[] status) throws IOException {
		String stored = find("user", email);
		if (stored == null) {
			return error(status, 404, "unknown");
		}
		if (!stored.equals(hash(password))) {
			return error(status, 401, "wrong_password");
		}
		return newToken(email);
	}

	synchronized String sync(String token, List<String> rows, int[] status) throws IOException {
		String email = null;
		for (String[] record : records()) {
			String[] held = record[0].equals("token") ? record[2].split(" ") : null;
			if (held != null && held[0].equals(token) && Long.parseLong(held[1]) > System.currentTimeMillis()) {
				email = record[1];
			}
		}
		if (email == null) {
			return error(status, 401, "expired");
		}
		for (String row : rows) {
			append("row", email, row);
		}
		List<String> friends = new ArrayList<String>();
		List<String> pending = new ArrayList<String>();
		for (String[] record : records()) {
			if (record[1].equals(email) && record[0].equals("friend")) {
				friends.add(quote(record[2]));
			} else if (record[1].equals(email) && record[0].equals("request")) {
				pending.add(quote(record[2]));
			}
		}
		return "{\"stored\":" + rows.size() + ",\"friends\":[" + String.join(",", friends)
				+ "],\"pending\":[" + String.join(",", pending) + "]}";
	}

	private String newToken(String email) throws IOException {
		String token = UUID.randomUUID().toString();
		long expiry = System.currentTimeMillis() + TOKEN_LIFE_MS;
		append("token", email, token + " " + expiry);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return "{\"token\":" + quote(token) + ",\"expires\":" + quote(format.format(new Date(expiry))) + "}";
	}

	private String find(String kind, String email) throws IOException {
		for (String[] record : records()) {
			if (record[0].equals(kind) && record[1].equals(email)) {
				return record[2];
			}
		}
		return null;
	}

	private List<String[]> records() throws IOException {
		List<String[]> records = new ArrayList<String[]>();
		if (dataFile.exists()) {
			for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
				String[] fields = line.split("\t", 3);
				if (fields.length == 3) {
					records.add(fields);
				}
			}
		}
		return records;
	}

	private void append(String kind, String email, String value) throws IOException {
		try (Writer out = new OutputStreamWriter(new FileOutputStream(dataFile, true), StandardCharsets.UTF_8)) {
			out.write(kind + "\t" + email + "\t" + value.replace('\n', ' ') + "\n");
		}
	}

	private static String error(int[] status, int code, String message) {
		status[0] = code;
		return "{\"error\":" + quote(message) + "}";
	}

	private static String hash(String password) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String value(List<String[]> form, String name) {
		for (String[] field : form) {
			if (field[0].equals(name)) {
				return field[1];
			}
		}
		return "";
	}

	/** Reads a POSTed form (application/x-www-form-urlencoded) and writes the JSON answer. */
	private abstract static class Handler implements HttpHandler {

		abstract String answer(List<String[]> form, int[] status) throws IOException;

		public void handle(HttpExchange exchange) throws IOException {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				body.write(buffer, 0, n);
			}
			List<String[]> form = new ArrayList<String[]>();
			for (String pair : body.toString("UTF-8").split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					form.add(new String[] {URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8")});
				}
			}
			int[] status = {200};
			byte[] answer = answer(form, status).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(status[0], answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		}
	}
}
