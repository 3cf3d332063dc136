// Stand-in for the app's web service, which can't be had: a small working replacement on the JDK's
// HTTP server, listening on 127.0.0.1 only. It answers the POSTs that OnlineRequestFactory sends
// (form or multipart; the protocol is in stubs/README.md) from its own data, loaded from the seed
// file (System property "lys.seed", default stubs/seed.json), and a GET of the shops' photos with
// the placeholder images of stubs/photos; what requests change stays in memory while it runs.
// Run alone: see stubs/README.md.
package com.ixrotra.lys.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

public class WebServiceStub {

	/** Mean Earth radius in metres, for the haversine distance. */
	private static final double EARTH_RADIUS = 6371000;

	/** The account fields, as the login reply's USER_DATA carries them (with id) and as the app sends them. */
	private static final String[] USER_KEYS = {"email", "pass", "nom", "prenom", "dateOfBirth", "telephone", "rue", "adresse", "cp", "ville",
			"rue_pro", "adresse_pro", "cp_pro", "ville_pro", "avatar", "latitude", "longitude", "latitude_pro", "longitude_pro"};
	/** Store fields that the seed may leave out: text ones default to "", the others to 0. */
	private static final String[] STORE_TEXT_KEYS = {"description_categorie", "magasin_nom", "description", "adresse", "ville", "horaire",
			"description_paiement", "description_wifi", "description_relais", "telephone", "email", "site_web", "facebook", "twitter", "fidelite",
			"norme_label", "nom_du_patron", "photo_du_patron", "mot_du_patron", "image_bandeau", "mots_cles"};
	private static final String[] STORE_NUMBER_KEYS = {"id_categorie", "cb", "wifi", "relais_colis", "especes", "cheques", "ticketRestau", "chequeVac"};

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Map<String, Function<FormRequest, JsonObject>> requests = new HashMap<>();
	private final HttpServer server;
	private final Path avatarFolder;

	private final List<String> categories = new ArrayList<>();
	private final Map<Integer, JsonObject> stores = new LinkedHashMap<>();
	private final Map<Integer, JsonObject> tips = new LinkedHashMap<>();
	private final List<JsonObject> comments = new ArrayList<>();
	private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
	/** Tip id to the ids of the users who like it. */
	private final Map<Integer, Set<Integer>> likes = new HashMap<>();
	/** {user id, tip id}, oldest first. */
	private final List<int[]> enjoys = new ArrayList<>();
	/** Session token to user id. */
	private final Map<String, Integer> tokens = new HashMap<>();
	/** Push registration id of a device to what it registered: project, platform, lang, model, channels. */
	private final Map<String, JsonObject> devices = new HashMap<>();
	/** Photo name, as the seed gives it ("/pain-dore-1.jpg"), to its placeholder image in the seed's photos folder. */
	private final Map<String, Path> photos = new HashMap<>();

	private WebServiceStub(int port, Path seed) throws IOException {
		loadSeed(seed);
		avatarFolder = Files.createTempDirectory("lys-avatars");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} finally {
				exchange.close();
			}
		});

		requests.put("login", this::login);
		requests.put("createAccount", this::createAccount);
		requests.put("newPassword", this::newPassword);
		requests.put("updateUserInfos", this::updateUserInfos);
		requests.put("lastFiveComments", this::lastFiveComments);
		requests.put("lastFiveTips", this::lastFiveTips);
		requests.put("fiveBestTips", this::fiveBestTips);
		requests.put("tipsWithDistance", this::tipsWithDistance);
		requests.put("commentsWithDistance", this::commentsWithDistance);
		requests.put("storesWithDistance", this::storesWithDistance);
		requests.put("storesWithCategories", this::storesWithCategories);
		requests.put("storesWithWords", this::storesWithWords);
		requests.put("storeWithId", this::storeWithId);
		requests.put("commentsWithStoreId", this::commentsWithStoreId);
		requests.put("tipsWithStoreId", this::tipsWithStoreId);
		requests.put("sendComment", this::sendComment);
		requests.put("likeTip", this::likeTip);
		requests.put("enjoyTip", this::enjoyTip);
		requests.put("shareTip", this::shareTip);
		requests.put("nbTipsEnjoyed", this::nbTipsEnjoyed);
		requests.put("nbCommentsPosted", this::nbCommentsPosted);
		requests.put("lastTipEnjoyed", this::lastTipEnjoyed);
		requests.put("lastCommentPosted", this::lastCommentPosted);
		requests.put("addToken", this::addToken);
		requests.put("updateChannel", this::updateChannel);
	}

	/** Starts a server on 127.0.0.1; port 0 takes any free port. Each server has its own copy of the seed data. */
	public static WebServiceStub start(int port) throws IOException {
		WebServiceStub stub = new WebServiceStub(port, Paths.get(System.getProperty("lys.seed", "stubs/seed.json")));
		stub.server.start();
		return stub;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The base address, ending with "/", for OnlineRequestFactory.SERVER_URL. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	/** Stops at once and removes the uploaded avatars. */
	public void stop() {
		server.stop(0);
		try (var files = Files.list(avatarFolder)) {
			for (Path file : (Iterable<Path>) files::iterator)
				Files.delete(file);
			Files.delete(avatarFolder);
		} catch (IOException e) {
			System.err.println("WebServiceStub: " + e);
		}
	}

	public static void main(String[] args) throws IOException {
		WebServiceStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
		System.out.println("Stand-in web service at " + stub.getUrl() + " (seed " + System.getProperty("lys.seed", "stubs/seed.json") + "); Ctrl+C stops it.");
	}

	// HTTP

	private void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(1);
		if (exchange.getRequestMethod().equals("GET") && name.startsWith("avatars/")) {
			sendAvatar(exchange, name.substring("avatars/".length()));
			return;
		}
		if (exchange.getRequestMethod().equals("GET") && name.startsWith("photos/")) {
			sendFile(exchange, photos.get(name.substring("photos".length())));
			return;
		}
		Function<FormRequest, JsonObject> request = requests.get(name);
		if (!exchange.getRequestMethod().equals("POST") || request == null) {
			send(exchange, 404, result("UNKNOWN_REQUEST"));
			return;
		}
		FormRequest form = FormRequest.read(exchange);
		JsonObject reply;
		try {
			synchronized (this) {
				reply = request.apply(form);
			}
		} catch (RuntimeException e) {
			send(exchange, 400, result("BAD_REQUEST"));
			return;
		}
		send(exchange, 200, reply);
	}

	private void send(HttpExchange exchange, int status, JsonObject reply) throws IOException {
		byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private void sendAvatar(HttpExchange exchange, String fileName) throws IOException {
		Path file = avatarFolder.resolve(fileName).normalize();
		sendFile(exchange, file.getParent().equals(avatarFolder) ? file : null);
	}

	/** The file, typed by its name; 404 for null or a missing file. */
	private static void sendFile(HttpExchange exchange, Path file) throws IOException {
		if (file == null || !Files.isRegularFile(file)) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		byte[] body = Files.readAllBytes(file);
		String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
		exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	// Accounts

	/** A known Facebook id, or a matching e-mail and password (neither empty), signs in. */
	private JsonObject login(FormRequest f) {
		JsonObject user = null;
		if (!f.get("facebook_id").isEmpty())
			user = userWith("facebook_id", f.get("facebook_id"));
		if (user == null && !f.get("email").isEmpty() && !f.get("pass").isEmpty()) {
			JsonObject candidate = userWith("email", f.get("email"));
			if (candidate != null && text(candidate, "pass").equals(f.get("pass")))
				user = candidate;
		}
		return user == null ? result("ERROR_LOGIN") : loginOk(user);
	}

	/**
	 * A known Facebook id signs in to its account. Otherwise a new account needs a Facebook id or an
	 * e-mail and password, and an e-mail that no account has.
	 */
	private JsonObject createAccount(FormRequest f) {
		String facebookId = f.get("facebook_id");
		if (!facebookId.isEmpty() && userWith("facebook_id", facebookId) != null)
			return loginOk(userWith("facebook_id", facebookId));
		String email = f.get("email");
		if (facebookId.isEmpty() && (email.isEmpty() || f.get("pass").isEmpty()))
			return result("ERROR_LOGIN");
		if (!email.isEmpty() && userWith("email", email) != null)
			return result("ERROR_LOGIN");

		JsonObject user = new JsonObject();
		int id = users.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
		user.addProperty("id", id);
		for (String key : USER_KEYS)
			user.addProperty(key, f.get(key));
		user.addProperty("dateOfBirth", birthDate(f.get("dateOfBirth")));
		user.addProperty("facebook_id", facebookId);
		users.put(id, user);
		return loginOk(user);
	}

	/** Gives the account a new password and "mails" it: written to the console. */
	private JsonObject newPassword(FormRequest f) {
		JsonObject user = f.get("email").isEmpty() ? null : userWith("email", f.get("email"));
		if (user == null)
			return result("ERROR_EMAIL");
		String password = UUID.randomUUID().toString().substring(0, 8);
		user.addProperty("pass", password);
		System.out.println("WebServiceStub: new password for " + text(user, "email") + ": " + password);
		return result("PASSWORD_SENT");
	}

	/**
	 * Saves the fields sent. An uploaded avatar is kept in the server's temporary folder and the
	 * account's avatar becomes its address here.
	 */
	private JsonObject updateUserInfos(FormRequest f) {
		JsonObject user = userOf(f);
		if (user == null)
			return result("ERROR_TOKEN");
		JsonObject owner = f.get("email").isEmpty() ? null : userWith("email", f.get("email"));
		if (owner != null && owner != user)
			return result("ERROR_EMAIL");
		for (String key : USER_KEYS)
			if (f.has(key))
				user.addProperty(key, f.get(key));
		if (f.has("dateOfBirth"))
			user.addProperty("dateOfBirth", birthDate(f.get("dateOfBirth")));
		FormRequest.Upload avatar = f.files.get("avatar");
		if (avatar != null) {
			String fileName = user.get("id").getAsInt() + "-" + avatar.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
			try {
				Files.write(avatarFolder.resolve(fileName), avatar.content);
			} catch (IOException e) {
				return result("ERROR_AVATAR");
			}
			user.addProperty("avatar", getUrl() + "avatars/" + fileName);
		}
		return result("PROFILE_MODIFY");
	}

	private JsonObject loginOk(JsonObject user) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, user.get("id").getAsInt());
		JsonObject data = new JsonObject();
		data.addProperty("id", user.get("id").getAsInt());
		for (String key : USER_KEYS)
			data.addProperty(key, text(user, key));
		JsonObject reply = result("LOGIN_OK");
		reply.addProperty("TOKEN", token);
		reply.add("USER_DATA", data);
		return reply;
	}

	// Lists

	/** The five latest comments, newest first. */
	private JsonObject lastFiveComments(FormRequest f) {
		List<JsonObject> list = newestFirst(comments);
		return rows(list.subList(0, Math.min(5, list.size())), c -> commentRow(c, null));
	}

	/** Every tip valid today, nearest first (the app keeps the five nearest with distinct titles). */
	private JsonObject lastFiveTips(FormRequest f) {
		double[] position = position(f);
		List<JsonObject> list = filter(tips.values(), this::isValid);
		list.sort(Comparator.comparingInt(t -> distance(store(t), position)));
		return rows(list, t -> tipRow(t, position, null));
	}

	/** The five tips valid today with the highest total (likes + enjoys + shares), nearer first on a tie. */
	private JsonObject fiveBestTips(FormRequest f) {
		double[] position = position(f);
		List<JsonObject> list = filter(tips.values(), this::isValid);
		list.sort(Comparator.comparingInt((JsonObject t) -> -total(t)).thenComparingInt(t -> distance(store(t), position)));
		return rows(list.subList(0, Math.min(5, list.size())), t -> tipRow(t, position, null));
	}

	/**
	 * Tips (valid or not, with "valid") of the stores in the town sent, or in the user's home or work
	 * town (home_work=1), else within the radius; nearest first.
	 */
	private JsonObject tipsWithDistance(FormRequest f) {
		double[] position = position(f);
		Predicate<JsonObject> place = place(f, position);
		if (place == null)
			return result("ERROR_TOKEN");
		List<JsonObject> list = filter(tips.values(), t -> place.test(store(t)));
		list.sort(Comparator.comparingInt(t -> distance(store(t), position)));
		return rows(list, t -> tipRow(t, position, null));
	}

	/** Comments on the stores within the radius, nearest store first, then newest. */
	private JsonObject commentsWithDistance(FormRequest f) {
		double[] position = position(f);
		int radius = Integer.parseInt(f.get("distance"));
		List<JsonObject> list = filter(newestFirst(comments), c -> within(store(c), position, radius));
		list.sort(Comparator.comparingInt(c -> distance(store(c), position)));
		return rows(list, c -> commentRow(c, position));
	}

	private JsonObject storesWithDistance(FormRequest f) {
		double[] position = position(f);
		int radius = Integer.parseInt(f.get("distance"));
		return storeRows(filter(stores.values(), s -> within(s, position, radius)), position, null);
	}

	/** Stores of the categories in the mask, placed as tips are (town, home_work or radius). */
	private JsonObject storesWithCategories(FormRequest f) {
		double[] position = position(f);
		int mask = Integer.parseInt(f.get("categories"));
		Predicate<JsonObject> place = place(f, position);
		if (place == null)
			return result("ERROR_TOKEN");
		return storeRows(filter(stores.values(), s -> inMask(s, mask) && place.test(s)), position, "STORE_BY_CATEGORIE");
	}

	/** Stores within the radius whose name, keywords or description hold every word sent (mask 0: any category). */
	private JsonObject storesWithWords(FormRequest f) {
		double[] position = position(f);
		int mask = Integer.parseInt(f.get("categories"));
		int radius = Integer.parseInt(f.get("distance"));
		String[] words = plain(f.get("mots")).split(" ");
		return storeRows(filter(stores.values(), s -> (mask == 0 || inMask(s, mask)) && within(s, position, radius) && hasWords(s, words)),
				position, "STORE_BY_WORDS");
	}

	// A store

	/** "0": the store, "1": its photo names. */
	private JsonObject storeWithId(FormRequest f) {
		JsonObject store = stores.get(Integer.parseInt(f.get("id_magasin")));
		if (store == null)
			return result("ERROR_STORE");
		JsonObject reply = result("NO_ERROR");
		reply.add("0", storeRow(store, null));
		reply.add("1", store.has("photos") ? store.get("photos").deepCopy() : new JsonArray());
		return reply;
	}

	private JsonObject commentsWithStoreId(FormRequest f) {
		int storeId = Integer.parseInt(f.get("id_magasin"));
		return rows(filter(newestFirst(comments), c -> c.get("id_magasin").getAsInt() == storeId), c -> commentRow(c, null));
	}

	/** The store's tips valid today, with user_like / user_enjoy for the token's user ("0" without one). */
	private JsonObject tipsWithStoreId(FormRequest f) {
		int storeId = Integer.parseInt(f.get("id_magasin"));
		JsonObject user = userOf(f);
		return rows(filter(tips.values(), t -> t.get("id_magasin").getAsInt() == storeId && isValid(t)), t -> tipRow(t, null, user));
	}

	/** The comment is kept with the user's name and the time; the store's comments list it first. */
	private JsonObject sendComment(FormRequest f) {
		JsonObject user = userOf(f);
		if (user == null)
			return result("ERROR_TOKEN");
		int storeId = Integer.parseInt(f.get("id_magasin"));
		if (!stores.containsKey(storeId))
			return result("ERROR_STORE");
		JsonObject comment = new JsonObject();
		int id = comments.stream().mapToInt(c -> c.get("id").getAsInt()).max().orElse(0) + 1;
		comment.addProperty("id", id);
		comment.addProperty("id_magasin", storeId);
		comment.addProperty("id_user", user.get("id").getAsInt());
		String author = text(user, "prenom") + (text(user, "nom").isEmpty() ? "" : " " + text(user, "nom").charAt(0) + ".");
		comment.addProperty("author", author.trim());
		comment.addProperty("vote", Integer.parseInt(f.get("vote")));
		comment.addProperty("message", f.get("message"));
		comment.addProperty("date_creation", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		comments.add(comment);
		JsonObject reply = result("NO_ERROR");
		reply.addProperty("id_comment", id);
		return reply;
	}

	// Tips

	private JsonObject likeTip(FormRequest f) {
		JsonObject user = userOf(f);
		JsonObject tip = tips.get(Integer.parseInt(f.get("id_bon_plan")));
		if (user == null || tip == null)
			return result(user == null ? "ERROR_TOKEN" : "ERROR_TIP");
		Set<Integer> likers = likes.computeIfAbsent(tip.get("id").getAsInt(), k -> new HashSet<>());
		int userId = user.get("id").getAsInt();
		if (!likers.remove(userId))
			likers.add(userId);
		JsonObject reply = result("NO_ERROR");
		reply.addProperty("nb_likes", likers.size());
		reply.addProperty("user_like", likers.contains(userId) ? "1" : "0");
		return reply;
	}

	private JsonObject enjoyTip(FormRequest f) {
		JsonObject user = userOf(f);
		JsonObject tip = tips.get(Integer.parseInt(f.get("id_bon_plan")));
		if (user == null || tip == null)
			return result(user == null ? "ERROR_TOKEN" : "ERROR_TIP");
		int userId = user.get("id").getAsInt();
		int tipId = tip.get("id").getAsInt();
		boolean enjoyed = enjoys.removeIf(e -> e[0] == userId && e[1] == tipId);
		if (!enjoyed)
			enjoys.add(new int[] {userId, tipId});
		JsonObject reply = result("NO_ERROR");
		reply.addProperty("user_enjoy", enjoyed ? "0" : "1");
		return reply;
	}

	private JsonObject shareTip(FormRequest f) {
		JsonObject tip = tips.get(Integer.parseInt(f.get("id_bon_plan")));
		if (tip == null)
			return result("ERROR_TIP");
		tip.addProperty("shares", number(tip, "shares") + 1);
		JsonObject reply = result("NO_ERROR");
		reply.addProperty("nb_shares", number(tip, "shares"));
		return reply;
	}

	// The user's profile

	private JsonObject nbTipsEnjoyed(FormRequest f) {
		JsonObject user = userOf(f);
		if (user == null)
			return result("ERROR_TOKEN");
		JsonObject reply = result("USER_PROFILE_GET");
		reply.addProperty("nb_of_enjoys", enjoys.stream().filter(e -> e[0] == user.get("id").getAsInt()).count());
		return reply;
	}

	private JsonObject nbCommentsPosted(FormRequest f) {
		JsonObject user = userOf(f);
		if (user == null)
			return result("ERROR_TOKEN");
		JsonObject reply = result("USER_PROFILE_GET");
		reply.addProperty("nb_of_comments", filter(comments, c -> c.get("id_user").getAsInt() == user.get("id").getAsInt()).size());
		return reply;
	}

	/** idMagasin: the store of the tip the user enjoyed last; absent when there is none. */
	private JsonObject lastTipEnjoyed(FormRequest f) {
		JsonObject user = userOf(f);
		if (user == null)
			return result("ERROR_TOKEN");
		JsonObject reply = result("USER_PROFILE_GET");
		for (int[] e : enjoys)
			if (e[0] == user.get("id").getAsInt()) {
				reply.addProperty("id_bon_plan", e[1]);
				reply.addProperty("idMagasin", tips.get(e[1]).get("id_magasin").getAsInt());
			}
		return reply;
	}

	/** id_magasin: the store of the user's latest comment; absent when there is none. */
	private JsonObject lastCommentPosted(FormRequest f) {
		JsonObject user = userOf(f);
		if (user == null)
			return result("ERROR_TOKEN");
		JsonObject reply = result("USER_PROFILE_GET");
		for (JsonObject c : newestFirst(comments))
			if (c.get("id_user").getAsInt() == user.get("id").getAsInt()) {
				reply.addProperty("id_comment", c.get("id").getAsInt());
				reply.addProperty("id_magasin", c.get("id_magasin").getAsInt());
				break;
			}
		return reply;
	}

	// Push registration

	/** Keeps the device's registration; a new one listens to channel 1. */
	private JsonObject addToken(FormRequest f) {
		String token = f.get("device_token");
		if (token.isEmpty())
			return result("ERROR_TOKEN");
		JsonObject device = devices.get(token);
		JsonObject reply = result(device == null ? "TOKEN_ADDED" : "TOKEN_UPDATED");
		if (device == null) {
			device = new JsonObject();
			device.addProperty("channels", "1");
			devices.put(token, device);
		}
		for (String key : new String[] {"project", "platform", "lang", "model"})
			device.addProperty(key, f.get(key));
		reply.addProperty("channels", text(device, "channels"));
		return reply;
	}

	/** Sets the channels ("1,2") of a registered device. */
	private JsonObject updateChannel(FormRequest f) {
		JsonObject device = devices.get(f.get("device_token"));
		if (device == null)
			return result("ERROR_TOKEN");
		device.addProperty("channels", f.get("channels"));
		JsonObject reply = result("CHANNEL_UPDATED");
		reply.addProperty("channels", text(device, "channels"));
		return reply;
	}

	// Rows

	private JsonObject storeRow(JsonObject store, double[] position) {
		JsonObject row = store.deepCopy();
		row.remove("id");
		row.remove("photos");
		row.addProperty("id_magasin", store.get("id").getAsInt());
		int category = store.get("id_categorie").getAsInt();
		row.addProperty("categorie_nom", category >= 1 && category <= categories.size() ? categories.get(category - 1) : "");
		row.addProperty("latitude", text(store, "latitude"));
		row.addProperty("longitude", text(store, "longitude"));
		if (position != null)
			row.addProperty("mag_distance", distance(store, position));
		return row;
	}

	private JsonObject tipRow(JsonObject tip, double[] position, JsonObject user) {
		JsonObject store = store(tip);
		int id = tip.get("id").getAsInt();
		JsonObject row = new JsonObject();
		row.addProperty("id_bon_plan", id);
		row.addProperty("titre", text(tip, "titre"));
		row.addProperty("desc", text(tip, "desc"));
		row.addProperty("picto", number(tip, "picto"));
		row.addProperty("id_picto", number(tip, "picto"));
		row.addProperty("debut", text(tip, "debut"));
		row.addProperty("fin", text(tip, "fin"));
		row.addProperty("valid", isValid(tip) ? "1" : "0");
		row.addProperty("id_magasin", store.get("id").getAsInt());
		row.addProperty("magasin_nom", text(store, "magasin_nom"));
		row.addProperty("image_bandeau", text(store, "image_bandeau"));
		row.addProperty("latitude", text(store, "latitude"));
		row.addProperty("longitude", text(store, "longitude"));
		row.addProperty("nb_likes", likes.getOrDefault(id, Set.of()).size());
		row.addProperty("nb_shares", number(tip, "shares"));
		row.addProperty("total", total(tip));
		int userId = user == null ? -1 : user.get("id").getAsInt();
		row.addProperty("user_like", likes.getOrDefault(id, Set.of()).contains(userId) ? "1" : "0");
		row.addProperty("user_enjoy", enjoys.stream().anyMatch(e -> e[0] == userId && e[1] == id) ? "1" : "0");
		if (position != null)
			row.addProperty("mag_distance", distance(store, position));
		return row;
	}

	private JsonObject commentRow(JsonObject comment, double[] position) {
		JsonObject row = comment.deepCopy();
		row.remove("id");
		row.addProperty("id_comment", comment.get("id").getAsInt());
		row.addProperty("magasin_nom", text(store(comment), "magasin_nom"));
		if (position != null)
			row.addProperty("mag_distance", distance(store(comment), position));
		return row;
	}

	/** RESULT NO_ERROR and the rows under "0", "1", ... */
	private JsonObject rows(List<JsonObject> list, Function<JsonObject, JsonObject> row) {
		JsonObject reply = result("NO_ERROR");
		for (int i = 0; i < list.size(); i++)
			reply.add(String.valueOf(i), row.apply(list.get(i)));
		return reply;
	}

	/** Stores nearest first, with TYPE when the app is to cache them. */
	private JsonObject storeRows(List<JsonObject> list, double[] position, String type) {
		list.sort(Comparator.comparingInt(s -> distance(s, position)));
		JsonObject reply = rows(list, s -> storeRow(s, position));
		if (type != null)
			reply.addProperty("TYPE", type);
		return reply;
	}

	private static JsonObject result(String result) {
		JsonObject reply = new JsonObject();
		reply.addProperty("RESULT", result);
		return reply;
	}

	// Rules

	/** Valid from its start day to its end day, both included. */
	private boolean isValid(JsonObject tip) {
		LocalDate today = LocalDate.now();
		return !today.isBefore(LocalDate.parse(text(tip, "debut"))) && !today.isAfter(LocalDate.parse(text(tip, "fin")));
	}

	private int total(JsonObject tip) {
		int id = tip.get("id").getAsInt();
		return likes.getOrDefault(id, Set.of()).size() + (int) enjoys.stream().filter(e -> e[1] == id).count() + number(tip, "shares");
	}

	/** Bit b of the mask is category id b + 1. */
	private static boolean inMask(JsonObject store, int mask) {
		return ((mask >> (store.get("id_categorie").getAsInt() - 1)) & 1) == 1;
	}

	/** Radius 0 (or less) means no limit. */
	private static boolean within(JsonObject store, double[] position, int radius) {
		return radius <= 0 || distance(store, position) <= radius;
	}

	private static boolean hasWords(JsonObject store, String[] words) {
		String text = " " + plain(text(store, "magasin_nom") + " " + text(store, "mots_cles") + " " + text(store, "description")) + " ";
		for (String word : words)
			if (!text.contains(word))
				return false;
		return true;
	}

	/**
	 * Where tips and stores are looked for: the town sent, or with home_work=1 the user's home and
	 * work towns (null for an unknown token), else the radius around the position.
	 */
	private Predicate<JsonObject> place(FormRequest f, double[] position) {
		List<String> towns = new ArrayList<>();
		if (f.get("home_work").equals("1")) {
			JsonObject user = userOf(f);
			if (user == null)
				return null;
			towns.add(plain(text(user, "ville")));
			towns.add(plain(text(user, "ville_pro")));
			towns.removeIf(String::isEmpty);
		} else if (!f.get("ville").isEmpty()) {
			towns.add(plain(f.get("ville")));
		} else {
			int radius = Integer.parseInt(f.get("distance"));
			return s -> within(s, position, radius);
		}
		return s -> towns.contains(plain(text(s, "ville")));
	}

	/** Haversine distance in whole metres between a store and a position. */
	private static int distance(JsonObject store, double[] position) {
		double lat1 = Math.toRadians(store.get("latitude").getAsDouble());
		double lat2 = Math.toRadians(position[0]);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(position[1] - store.get("longitude").getAsDouble());
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return (int) Math.round(2 * EARTH_RADIUS * Math.asin(Math.sqrt(a)));
	}

	private static double[] position(FormRequest f) {
		return new double[] {Double.parseDouble(f.get("latitude")), Double.parseDouble(f.get("longitude"))};
	}

	/** "1985-6-14 00:00:00" (User.dateOfBirthToString) as "1985-06-14"; no date stays "0000-00-00". */
	private static String birthDate(String sent) {
		String[] parts = sent.trim().split(" ")[0].split("-");
		if (parts.length != 3)
			return "0000-00-00";
		return String.format("%04d-%02d-%02d", Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
	}

	/** Lower case, no accents, words separated by one space: "Saint-Géry" gives "saint gery". */
	private static String plain(String s) {
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", " ").trim();
	}

	// Data

	private JsonObject userOf(FormRequest f) {
		Integer id = tokens.get(f.get("token"));
		return id == null ? null : users.get(id);
	}

	/** The account whose e-mail (any case) or Facebook id is the value. */
	private JsonObject userWith(String key, String value) {
		for (JsonObject user : users.values())
			if (key.equals("email") ? text(user, key).equalsIgnoreCase(value) : text(user, key).equals(value))
				return user;
		return null;
	}

	/** The store of a tip or comment, or the store itself. */
	private JsonObject store(JsonObject item) {
		return item.has("id_magasin") ? stores.get(item.get("id_magasin").getAsInt()) : item;
	}

	private static List<JsonObject> newestFirst(List<JsonObject> list) {
		List<JsonObject> sorted = new ArrayList<>(list);
		sorted.sort(Comparator.comparing((JsonObject c) -> text(c, "date_creation")).thenComparingInt(c -> c.get("id").getAsInt()).reversed());
		return sorted;
	}

	private static List<JsonObject> filter(Iterable<JsonObject> items, Predicate<JsonObject> keep) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject item : items)
			if (keep.test(item))
				list.add(item);
		return list;
	}

	private static String text(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int number(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	private void loadSeed(Path seed) throws IOException {
		JsonObject data;
		try (Reader reader = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		}
		for (JsonElement e : data.getAsJsonArray("categories"))
			categories.add(e.getAsString());
		for (JsonElement e : data.getAsJsonArray("stores")) {
			JsonObject store = e.getAsJsonObject();
			for (String key : STORE_TEXT_KEYS)
				if (!store.has(key))
					store.addProperty(key, "");
			for (String key : STORE_NUMBER_KEYS)
				if (!store.has(key))
					store.addProperty(key, 0);
			stores.put(store.get("id").getAsInt(), store);
			for (String key : new String[] {"image_bandeau", "photo_du_patron"})
				if (!text(store, key).isEmpty())
					photos.put(text(store, key), seed.resolveSibling("photos").resolve(key + ".png"));
			for (JsonElement photo : store.getAsJsonArray("photos"))
				photos.put(photo.getAsString(), seed.resolveSibling("photos").resolve("photos.png"));
		}
		for (JsonElement e : data.getAsJsonArray("tips"))
			tips.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
		for (JsonElement e : data.getAsJsonArray("comments"))
			comments.add(e.getAsJsonObject());
		for (JsonElement e : data.getAsJsonArray("users")) {
			JsonObject user = e.getAsJsonObject();
			for (String key : USER_KEYS)
				if (!user.has(key))
					user.addProperty(key, "");
			user.addProperty("dateOfBirth", birthDate(text(user, "dateOfBirth")));
			users.put(user.get("id").getAsInt(), user);
		}
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("likes").entrySet()) {
			Set<Integer> likers = new HashSet<>();
			for (JsonElement user : e.getValue().getAsJsonArray())
				likers.add(user.getAsInt());
			likes.put(Integer.parseInt(e.getKey()), likers);
		}
		for (JsonElement e : data.getAsJsonArray("enjoys"))
			enjoys.add(new int[] {e.getAsJsonArray().get(0).getAsInt(), e.getAsJsonArray().get(1).getAsInt()});
	}
}
