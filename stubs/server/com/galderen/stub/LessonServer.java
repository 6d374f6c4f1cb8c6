/*
 * Stand-in for the lesson server, which can't be had here. It answers the calls the app makes
 * under /api/0.6/ for both of its hosts (lessons.example and api.example), over HTTPS on
 * 127.0.0.1:443, from the users and lessons in stubs/data. It signs users in with real tokens,
 * pages, filters and searches the lessons, and keeps each user's bookmarks and studied lessons in
 * memory. The lesson image and audio URLs are served too: a plain placeholder image and a short
 * tone. No lesson is ever "Premium". Start it with stubs/start-server.sh, or call start() in the
 * JVM that runs the app.
 */
package com.galderen.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LessonServer {

	static final String API = "/api/0.6/";
	static final String MEDIA = "https://lessons.example/media/";
	/** Level ids the app sends as level_id, by level name. */
	static final List<String> LEVELS = Arrays.asList("", "Newbie", "Elementary", "Intermediate",
			"Upper Intermediate", "Advanced", "Media", "", "", "", "Qing Wen");

	static HttpsServer server;

	final Gson gson = new Gson();
	final JsonArray users;
	/** Newest first. */
	final List<JsonObject> lessons = new ArrayList<JsonObject>();
	final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	final Map<String, Set<String>> bookmarks = new ConcurrentHashMap<String, Set<String>>();
	final Map<String, Set<String>> studied = new ConcurrentHashMap<String, Set<String>>();

	LessonServer(File data) throws IOException {
		users = read(new File(data, "users.json")).getAsJsonArray();
		for (JsonElement lesson : read(new File(data, "lessons.json")).getAsJsonArray()) {
			lessons.add(lesson.getAsJsonObject());
		}
		lessons.sort((a, b) -> b.get("publication_timestamp").getAsString()
				.compareTo(a.get("publication_timestamp").getAsString()));
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Lesson server stand-in listening on https://127.0.0.1:443");
	}

	/**
	 * Starts the server once; a server already listening on the port is left to answer.
	 */
	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		File base = new File(System.getProperty("stub.dir", "stubs"));
		LessonServer stub = new LessonServer(new File(base, "data"));
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.jks"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		try {
			server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 50);
		} catch (BindException e) {
			System.out.println("Port 443 is taken: using the server that listens there");
			return;
		}
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "lesson-server");
			thread.setDaemon(true);
			return thread;
		}));
		server.createContext("/", stub::handle);
		server.start();
	}

	void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/media/")) {
				media(exchange, path);
				return;
			}
			Map<String, String> params = params(exchange);
			String call = path.startsWith(API) ? path.substring(API.length()) : path;
			if (call.equals("account/login")) {
				login(exchange, params);
				return;
			}
			String userId = params.get("user_id");
			String token = params.get("access_token");
			if (token == null || userId == null || !userId.equals(tokens.get(token))) {
				error(exchange, 401, "Your session has ended. Please sign in again.", "invalid_token");
				return;
			}
			switch (call) {
				case "account/logout":
					tokens.remove(token);
					send(exchange, 200, "{\"result\":\"ok\"}");
					break;
				case "library/get-latest-lessons":
					String levelId = params.get("level_id");
					int id = levelId == null ? 0 : Integer.parseInt(levelId);
					keyed(exchange, userId, params, "count",
							id == 0 ? null : id < LEVELS.size() ? LEVELS.get(id) : "?", null);
					break;
				case "library/search-lessons":
					keyed(exchange, userId, params, "num_results", params.get("search_level"),
							params.getOrDefault("search", "").toLowerCase());
					break;
				case "lesson/get-lessons-by":
					lessonsBy(exchange, userId, params);
					break;
				case "lesson/get-lesson":
					JsonObject lesson = find(params.get("v3id"));
					if (lesson == null) {
						error(exchange, 404, "There is no such lesson.", "not_found");
					} else {
						send(exchange, 200, gson.toJson(view(lesson, userId, true)));
					}
					break;
				case "lesson/change-status":
					changeStatus(exchange, userId, params);
					break;
				default:
					error(exchange, 404, "Unknown call " + call, "not_found");
			}
		} catch (RuntimeException e) {
			error(exchange, 400, "Bad request: " + e.getMessage(), "bad_request");
		}
	}

	void login(HttpExchange exchange, Map<String, String> params) throws IOException {
		for (JsonElement element : users) {
			JsonObject user = element.getAsJsonObject();
			if (user.get("username").getAsString().equals(params.get("username"))
					&& user.get("password").getAsString().equals(params.get("password"))) {
				String token = UUID.randomUUID().toString();
				String userId = user.get("user_id").getAsString();
				tokens.put(token, userId);
				JsonObject answer = new JsonObject();
				answer.addProperty("access_token", token);
				answer.addProperty("user_id", userId);
				answer.addProperty("username", user.get("username").getAsString());
				answer.addProperty("name", user.get("name").getAsString());
				answer.addProperty("email", user.get("email").getAsString());
				answer.addProperty("avatar_url", MEDIA + "image/avatar-" + userId + ".png");
				answer.addProperty("bookmarked_lessons", String.valueOf(set(bookmarks, userId).size()));
				answer.addProperty("studied_lessons", String.valueOf(set(studied, userId).size()));
				send(exchange, 200, gson.toJson(answer));
				return;
			}
		}
		error(exchange, 401, "The username or password is not right.", "invalid_credentials");
	}

	/**
	 * One page of lessons, keyed by absolute position: page * size + index.
	 */
	void keyed(HttpExchange exchange, String userId, Map<String, String> params, String sizeName,
			String level, String search) throws IOException {
		int page = Integer.parseInt(params.getOrDefault("page", "0"));
		int size = Integer.parseInt(params.getOrDefault(sizeName, "20"));
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject lesson : lessons) {
			if ((level == null || level.equalsIgnoreCase(lesson.get("level").getAsString()))
					&& (search == null || lesson.get("title").getAsString().toLowerCase().contains(search))) {
				found.add(lesson);
			}
		}
		JsonObject answer = new JsonObject();
		for (int i = page * size; i < Math.min(found.size(), (page + 1) * size); i++) {
			answer.add(String.valueOf(i), view(found.get(i), userId, false));
		}
		send(exchange, 200, gson.toJson(answer));
	}

	/**
	 * The user's bookmarked or studied lessons, pages counted from 1.
	 */
	void lessonsBy(HttpExchange exchange, String userId, Map<String, String> params) throws IOException {
		Set<String> chosen = "1".equals(params.get("bookmarked")) ? set(bookmarks, userId)
				: "1".equals(params.get("studied")) ? set(studied, userId) : null;
		if (chosen == null) {
			error(exchange, 400, "Ask for bookmarked or studied lessons.", "bad_request");
			return;
		}
		String level = params.get("level");
		int page = Integer.parseInt(params.getOrDefault("page", "1"));
		int size = Integer.parseInt(params.getOrDefault("count", "20"));
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject lesson : lessons) {
			if (chosen.contains(lesson.get("v3_id").getAsString())
					&& (level == null || level.equalsIgnoreCase(lesson.get("level").getAsString()))) {
				found.add(lesson);
			}
		}
		JsonArray page1 = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
			page1.add(view(found.get(i), userId, false));
		}
		JsonObject answer = new JsonObject();
		answer.add("lessons", page1);
		send(exchange, 200, gson.toJson(answer));
	}

	void changeStatus(HttpExchange exchange, String userId, Map<String, String> params) throws IOException {
		String v3id = params.get("v3id");
		if (find(v3id) == null) {
			error(exchange, 404, "There is no such lesson.", "not_found");
			return;
		}
		switch (params.getOrDefault("status", "")) {
			case "Bookmark": set(bookmarks, userId).add(v3id); break;
			case "Removed": set(bookmarks, userId).remove(v3id); break;
			case "Studied": set(studied, userId).add(v3id); break;
			case "Unstudied": set(studied, userId).remove(v3id); break;
			default:
				error(exchange, 400, "Unknown status.", "bad_request");
				return;
		}
		send(exchange, 200, "{\"result\":\"ok\"}");
	}

	/**
	 * A lesson as this user sees it: media URLs, the user's flags, and the sections when asked.
	 */
	JsonObject view(JsonObject lesson, String userId, boolean sections) {
		String id = lesson.get("v3_id").getAsString();
		JsonObject out = new JsonObject();
		for (String key : Arrays.asList("v3_id", "lesson_id", "title", "level", "introduction", "publication_timestamp")) {
			out.add(key, lesson.get(key));
		}
		out.addProperty("access_level", "Basic");
		out.addProperty("image", MEDIA + "image/" + id + ".png");
		out.addProperty("radio_quality_mp3", MEDIA + "audio/" + id + "-lq.wav");
		out.addProperty("cd_quality_mp3", MEDIA + "audio/" + id + "-hq.wav");
		out.addProperty("dialogue_mp3", MEDIA + "audio/" + id + "-dialogue.wav");
		out.addProperty("review_mp3", MEDIA + "audio/" + id + "-review.wav");
		out.addProperty("book_marked", set(bookmarks, userId).contains(id) ? "1" : "0");
		out.addProperty("mark_as_studied", set(studied, userId).contains(id) ? "1" : "0");
		if (sections) {
			int[] item = {0};
			for (String key : Arrays.asList("vocabulary", "dialogue", "expansion", "grammar")) {
				JsonElement section = lesson.get(key).deepCopy();
				addAudio(section, "https://api.example/media/audio/" + id + "-", item);
				out.add(key, section);
			}
		}
		return out;
	}

	/** Gives every item with a "source" text its own audio URL. */
	void addAudio(JsonElement element, String prefix, int[] item) {
		if (element.isJsonArray()) {
			for (JsonElement child : element.getAsJsonArray()) {
				addAudio(child, prefix, item);
			}
		} else if (element.isJsonObject()) {
			JsonObject object = element.getAsJsonObject();
			if (object.has("source")) {
				object.addProperty("audio", prefix + "item" + (++item[0]) + ".wav");
			}
			for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
				addAudio(entry.getValue(), prefix, item);
			}
		}
	}

	JsonObject find(String v3id) {
		for (JsonObject lesson : lessons) {
			if (lesson.get("v3_id").getAsString().equals(v3id)) {
				return lesson;
			}
		}
		return null;
	}

	static Set<String> set(Map<String, Set<String>> sets, String userId) {
		return sets.computeIfAbsent(userId, k -> java.util.Collections.synchronizedSet(new LinkedHashSet<String>()));
	}

	void media(HttpExchange exchange, String path) throws IOException {
		byte[] body;
		if (path.endsWith(".png")) {
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			body = png(path.hashCode());
		} else if (path.endsWith(".wav")) {
			exchange.getResponseHeaders().set("Content-Type", "audio/wav");
			body = wav();
		} else {
			error(exchange, 404, "No such file.", "not_found");
			return;
		}
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** A 64x64 image of one solid colour, picked from the path so lessons tell apart. */
	static byte[] png(int seed) throws IOException {
		int size = 64;
		byte[] raw = new byte[size * (1 + size * 3)];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				int at = y * (1 + size * 3) + 1 + x * 3;
				raw[at] = (byte) (80 + (seed & 0x7f));
				raw[at + 1] = (byte) (80 + (seed >> 8 & 0x7f));
				raw[at + 2] = (byte) (80 + (seed >> 16 & 0x7f));
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		byte[] buffer = new byte[raw.length];
		byte[] data = Arrays.copyOf(buffer, deflater.deflate(buffer));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", data);
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		out.write(int32(data.length));
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		out.write(typeBytes);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		out.write(int32((int) crc.getValue()));
	}

	static byte[] int32(int value) {
		return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
	}

	/** Two seconds of a 440 Hz tone, 8 kHz mono 8-bit PCM. */
	static byte[] wav() {
		int rate = 8000, samples = rate * 2;
		byte[] out = new byte[44 + samples];
		byte[] header = ("RIFF____WAVEfmt ").getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(header, 0, out, 0, header.length);
		little(out, 4, 36 + samples);
		little(out, 16, 16);
		out[20] = 1;
		out[22] = 1;
		little(out, 24, rate);
		little(out, 28, rate);
		out[32] = 1;
		out[34] = 8;
		System.arraycopy("data".getBytes(StandardCharsets.US_ASCII), 0, out, 36, 4);
		little(out, 40, samples);
		for (int i = 0; i < samples; i++) {
			out[44 + i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / rate));
		}
		return out;
	}

	static void little(byte[] out, int at, int value) {
		for (int i = 0; i < 4; i++) {
			out[at + i] = (byte) (value >> (8 * i));
		}
	}

	/** Query parameters, and the form fields of a POST. */
	static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		try (InputStream in = exchange.getRequestBody()) {
			parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
		}
		return params;
	}

	static void parse(String query, Map<String, String> params) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
	}

	static void error(HttpExchange exchange, int status, String message, String code) throws IOException {
		JsonObject answer = new JsonObject();
		answer.addProperty("error", message);
		answer.addProperty("error_code", code);
		send(exchange, status, answer.toString());
	}

	static void send(HttpExchange exchange, int status, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static JsonElement read(File file) throws IOException {
		try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader);
		}
	}
}
