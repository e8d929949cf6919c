/*
 * Replacement for the app's REST server, for tests and local runs. It keeps everything in memory
 * and answers every endpoint the classes in com.alsania.client call. Its only seeded data is the
 * sports list in sports.json, next to this class.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlsaniaServer implements HttpHandler {

	private static final String API = "/api/v1/";
	private static final String DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss";
	private static final double EARTH_RADIUS_KM = 6371;

	private static final String INVITATION_RECEIVED = "events_event_invitation_received";
	private static final String PLAYER_INVITATION_RECEIVED = "friends_player_invitation_received";
	private static final String EVENT_CANCELED = "events_event_canceled";
	private static final String EVENT_EDITED = "events_player_edited_event";
	private static final String EVENT_SCORE = "events_event_ended_with_score";
	private static final String EVENT_REMINDER = "events_event_reminder";

	private HttpServer httpServer;
	private ExecutorService executor;
	private String host;

	private JSONArray sports;
	private Map<Integer, JSONObject> players = new LinkedHashMap<Integer, JSONObject>();
	private Map<Integer, Set<Integer>> network = new HashMap<Integer, Set<Integer>>();
	/** Pending network requests, as "from:to". */
	private Set<String> networkRequests = new HashSet<String>();
	/** Player id to sport id to skill level. */
	private Map<Integer, Map<Integer, Integer>> sportProfiles = new HashMap<Integer, Map<Integer, Integer>>();
	private Map<Integer, Set<Integer>> favourites = new HashMap<Integer, Set<Integer>>();
	private Map<Integer, JSONObject> venues = new LinkedHashMap<Integer, JSONObject>();
	private Map<Integer, JSONObject> events = new LinkedHashMap<Integer, JSONObject>();
	/** Event id to player id to side. */
	private Map<Integer, Map<Integer, Integer>> participants = new HashMap<Integer, Map<Integer, Integer>>();
	private Map<Integer, List<JSONObject>> invitations = new HashMap<Integer, List<JSONObject>>();
	private Map<Integer, JSONObject> results = new HashMap<Integer, JSONObject>();
	private List<JSONObject> notifications = new ArrayList<JSONObject>();
	/** Reminders made, as "player:event". */
	private Set<String> reminded = new HashSet<String>();
	private int nextPlayerId = 1, nextVenueId = 1, nextEventId = 1, nextInvitationId = 1, nextNotificationId = 1;

	/** An error answered as {"message": [text]} with the given status. */
	static class Failure extends Exception {
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** One request: method, path segments after /api/v1/, query, body and the signed-in player. */
	static class Request {
		String method;
		String[] segments;
		String path;
		String query;
		Map<String, String> params = new HashMap<String, String>();
		JSONObject body;
		int me;
		int status = 200;

		boolean is(String m) {
			return method.equals(m);
		}

		String param(String name) {
			return params.get(name);
		}

		double number(String name, double fallback) {
			String value = params.get(name);
			return (value == null || value.length() == 0) ? fallback : Double.parseDouble(value);
		}
	}

	public static AlsaniaServer start(String host, int port) {
		AlsaniaServer server = new AlsaniaServer();
		try {
			InputStream in = AlsaniaServer.class.getResourceAsStream("sports.json");
			server.sports = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("objects");
			in.close();
			server.host = host;
			server.httpServer = HttpServer.create(new InetSocketAddress(host, port), 0);
			server.httpServer.createContext("/", server);
			server.executor = Executors.newCachedThreadPool();
			server.httpServer.setExecutor(server.executor);
			server.httpServer.start();
		} catch (Exception e) {
			throw new IllegalStateException("Could not start the server", e);
		}
		return server;
	}

	public String url() {
		return "http://" + host + ":" + httpServer.getAddress().getPort();
	}

	public void stop() {
		httpServer.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) {
		AlsaniaServer server = start("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(server.url());
	}

	/**********************************************************************************************/
	/*** HTTP ***/
	/**********************************************************************************************/

	public void handle(HttpExchange exchange) throws IOException {
		Request req = new Request();
		Object answer;
		try {
			try {
				req.method = exchange.getRequestMethod().toUpperCase(Locale.US);
				String text = new String(exchange.getRequestBody().readAllBytes(), "UTF-8").trim();
				req.body = text.length() == 0 ? new JSONObject() : new JSONObject(text);
				parsePath(req, exchange.getRequestURI().getRawPath(), exchange.getRequestURI().getRawQuery());
				synchronized (this) {
					answer = dispatch(req, exchange.getRequestHeaders().getFirst("Authorization"));
				}
			} catch (JSONException e) {
				throw new Failure(400, "Bad request: " + e.getMessage());
			} catch (NumberFormatException e) {
				throw new Failure(400, "Bad number: " + e.getMessage());
			}
		} catch (Failure f) {
			req.status = f.status;
			answer = "{\"message\": [" + JSONObject.quote(f.getMessage()) + "]}";
		} catch (Exception e) {
			e.printStackTrace();
			req.status = 500;
			answer = "{\"message\": [" + JSONObject.quote("Server error: " + e) + "]}";
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		if (answer == null) {
			exchange.sendResponseHeaders(204, -1);
		} else {
			byte[] bytes = answer.toString().getBytes("UTF-8");
			exchange.sendResponseHeaders(req.status, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		}
		exchange.close();
	}

	/** Repeated slashes count as one and the trailing slash is optional. */
	private static void parsePath(Request req, String rawPath, String rawQuery) throws Exception {
		String path = rawPath.replaceAll("/+", "/");
		if (!path.startsWith(API) || path.length() == API.length()) {
			throw new Failure(404, "Not found.");
		}
		req.segments = path.substring(API.length()).split("/");
		req.path = path.endsWith("/") ? path : path + "/";
		req.query = rawQuery == null ? "" : rawQuery;
		for (String pair : req.query.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				req.params.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
	}

	private Object dispatch(Request req, String authorization) throws Exception {
		String[] s = req.segments;
		int n = s.length;
		if (n == 2 && s[0].equals("users") && s[1].equals("login")) {
			need(req, "POST");
			return login(req);
		}
		if (n == 1 && s[0].equals("players") && req.is("POST")) {
			return createAccount(req);
		}
		if (n == 1 && s[0].equals("sports")) {
			need(req, "GET");
			return new JSONObject().put("objects", sports);
		}
		req.me = authenticate(authorization);
		if (s[0].equals("players")) {
			return players(req, s);
		} else if (s[0].equals("venues")) {
			return venues(req, s);
		} else if (s[0].equals("events")) {
			return events(req, s);
		} else if (n == 1 && s[0].equals("notifications")) {
			need(req, "GET");
			return notifications(req);
		}
		throw new Failure(404, "Not found.");
	}

	private static void need(Request req, String method) throws Failure {
		if (!req.is(method)) {
			throw new Failure(405, "Method not allowed.");
		}
	}

	private Object players(Request req, String[] s) throws Exception {
		int n = s.length;
		if (n == 2 && s[1].equals("search")) {
			need(req, "GET");
			return searchPlayers(req);
		} else if (n == 2 && s[1].equals("invited")) {
			need(req, "POST");
			return inviteToNetwork(req);
		} else if (n == 2 && s[1].equals("invitations")) {
			if (req.is("POST")) {
				return acceptNetworkInvitation(req);
			}
			need(req, "DELETE");
			return ignoreNetworkInvitation(req);
		}
		if (n == 1) {
			throw new Failure(405, "Method not allowed.");
		}
		int id = player(s[1]);
		if (n == 2) {
			if (req.is("GET")) {
				return playerJSON(id, req.me);
			}
			need(req, "PATCH");
			return playsIn(req, id);
		} else if (n == 3 && s[2].equals("sport-profiles")) {
			if (req.is("GET")) {
				return sportProfilesJSON(id);
			}
			need(req, "PATCH");
			return changeSportProfiles(req, id);
		} else if (n == 4 && s[2].equals("events") && (s[3].equals("upcoming") || s[3].equals("past"))) {
			need(req, "GET");
			return playerEvents(req, id, s[3].equals("upcoming"));
		} else if (n == 3 && s[2].equals("players")) {
			need(req, "GET");
			return playerNetwork(req, id);
		} else if (n == 4 && s[2].equals("players")) {
			need(req, "DELETE");
			return leaveNetwork(req, id, player(s[3]));
		} else if (n == 3 && s[2].equals("venues")) {
			if (req.is("GET")) {
				return favouriteVenues(req, id);
			}
			need(req, "POST");
			return addFavourite(req, id);
		} else if (n == 4 && s[2].equals("venues")) {
			need(req, "DELETE");
			return removeFavourite(req, id, venue(s[3]));
		}
		throw new Failure(404, "Not found.");
	}

	private Object venues(Request req, String[] s) throws Exception {
		int n = s.length;
		if (n == 2 && s[1].equals("search")) {
			need(req, "GET");
			return searchVenues(req);
		} else if (n == 1) {
			need(req, "POST");
			return createVenue(req);
		} else if (n == 2) {
			need(req, "GET");
			return venueJSON(venue(s[1]), req.me);
		}
		throw new Failure(404, "Not found.");
	}

	private Object events(Request req, String[] s) throws Exception {
		int n = s.length;
		if (n == 2 && s[1].equals("search")) {
			need(req, "GET");
			return searchEvents(req);
		} else if (n == 2 && s[1].equals("suggested")) {
			need(req, "GET");
			return suggestedEvents(req);
		} else if (n == 1) {
			need(req, "POST");
			return createEvent(req);
		}
		int id = event(s[1]);
		if (n == 2) {
			if (req.is("GET")) {
				return eventJSON(id, req.me);
			} else if (req.is("PATCH")) {
				return editEvent(req, id);
			}
			need(req, "DELETE");
			return deleteEvent(req, id);
		} else if (n == 3 && s[2].equals("players")) {
			if (req.is("GET")) {
				return participantsJSON(id);
			} else if (req.is("POST")) {
				return joinEvent(req, id);
			}
			need(req, "DELETE");
			return leaveEvent(req, id);
		} else if (n == 3 && s[2].equals("invitations")) {
			if (req.is("GET")) {
				return invitationsJSON(id);
			} else if (req.is("POST")) {
				return inviteToEvent(req, id);
			}
			need(req, "DELETE");
			return refuseInvitation(req, id);
		} else if (n == 3 && s[2].equals("result")) {
			if (req.is("GET")) {
				JSONObject result = results.get(id);
				if (result == null) {
					throw new Failure(404, "This event has no result.");
				}
				return result;
			}
			need(req, "POST");
			return postResult(req, id);
		}
		throw new Failure(404, "Not found.");
	}

	/**********************************************************************************************/
	/*** Accounts ***/
	/**********************************************************************************************/

	private JSONObject login(Request req) throws Exception {
		String email = req.body.optString("email", null);
		String password = req.body.optString("password", null);
		String token = req.body.optString("access_token", null);
		JSONObject player = null;
		if (email != null && password != null) {
			JSONObject candidate = playerByEmail(email);
			if (candidate != null && password.equals(candidate.optString("password", null))) {
				player = candidate;
			}
		}
		if (player == null && token != null) {
			for (JSONObject candidate : players.values()) {
				if (token.equals(candidate.optString("facebook_tokens", null))
						&& (email == null || email.equalsIgnoreCase(candidate.getString("email")))) {
					player = candidate;
				}
			}
		}
		if (player == null) {
			throw new Failure(401, "Wrong e-mail address or password.");
		}
		return new JSONObject().put("api_key", player.getString("api_key")).put("user_id", player.getInt("id"));
	}

	private JSONObject createAccount(Request req) throws Exception {
		JSONObject body = req.body;
		String email = body.optString("email").trim();
		if (email.indexOf('@') < 1) {
			throw new Failure(400, "A valid e-mail address is required.");
		}
		if (playerByEmail(email) != null) {
			throw new Failure(400, "An account with this e-mail address already exists.");
		}
		if (body.optString("password").length() == 0 && body.optString("facebook_tokens").length() == 0) {
			throw new Failure(400, "A password is required.");
		}
		if (body.has("birthdate")) {
			parseDate(body.getString("birthdate"), "yyyy-MM-dd");
		}
		int id = nextPlayerId++;
		JSONObject player = new JSONObject();
		player.put("id", id);
		player.put("email", email);
		player.put("api_key", UUID.randomUUID().toString().replace("-", ""));
		player.put("first_name", body.optString("first_name"));
		player.put("last_name", body.optString("last_name"));
		player.put("location", location(body.optJSONObject("location")));
		for (String key : new String[] {"password", "facebook_tokens", "gender", "birthdate", "nationality"}) {
			if (body.has(key)) {
				player.put(key, body.getString(key));
			}
		}
		players.put(id, player);
		req.status = 201;
		return playerJSON(id, id).put("api_key", player.getString("api_key")).put("user_id", id);
	}

	private int authenticate(String authorization) throws Failure, JSONException {
		if (authorization != null && authorization.startsWith("ApiKey ")) {
			String credentials = authorization.substring("ApiKey ".length());
			int colon = credentials.lastIndexOf(':');
			if (colon > 0) {
				String email = credentials.substring(0, colon);
				String key = credentials.substring(colon + 1);
				for (JSONObject player : players.values()) {
					if (key.equals(player.getString("api_key")) && email.equalsIgnoreCase(player.getString("email"))) {
						return player.getInt("id");
					}
				}
			}
		}
		throw new Failure(401, "Please log in.");
	}

	/**********************************************************************************************/
	/*** Players ***/
	/**********************************************************************************************/

	private JSONObject playerJSON(int id, int viewer) throws JSONException {
		JSONObject player = players.get(id);
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("resource_uri", playerUri(id));
		for (String key : new String[] {"gender", "birthdate", "nationality", "location"}) {
			if (player.has(key)) {
				json.put(key, player.get(key));
			}
		}
		JSONObject meta = new JSONObject();
		meta.put("user", new JSONObject().put("first_name", player.getString("first_name"))
				.put("last_name", player.getString("last_name")));
		meta.put("counters", new JSONObject().put("players", friends(id).size())
				.put("events", eventsOf(id).size()).put("venues", favouritesOf(id).size()));
		meta.put("network", friends(viewer).contains(id));
		json.put("meta", meta);
		return json;
	}

	private JSONObject playsIn(Request req, int id) throws Exception {
		self(req, id);
		players.get(id).put("location", location(req.body.optJSONObject("location")));
		return playerJSON(id, req.me);
	}

	private JSONObject sportProfilesJSON(int id) throws JSONException {
		JSONArray objects = new JSONArray();
		for (Map.Entry<Integer, Integer> profile : profilesOf(id).entrySet()) {
			objects.put(new JSONObject().put("sport", sport(profile.getKey()).getString("resource_uri"))
					.put("skill_level", profile.getValue()));
		}
		return new JSONObject().put("objects", objects);
	}

	/** Adding a sport the player has already is no change. */
	private JSONObject changeSportProfiles(Request req, int id) throws Exception {
		self(req, id);
		Map<Integer, Integer> profiles = profilesOf(id);
		JSONArray added = req.body.optJSONArray("sports");
		for (int i = 0; added != null && i < added.length(); i++) {
			JSONObject profile = added.getJSONObject(i);
			int sportId = profile.getInt("sport");
			if (sport(sportId) == null) {
				throw new Failure(400, "Unknown sport " + sportId + ".");
			}
			if (!profiles.containsKey(sportId)) {
				profiles.put(sportId, profile.optInt("skill_level", 0));
			}
		}
		JSONArray deleted = req.body.optJSONArray("deleted_sports");
		for (int i = 0; deleted != null && i < deleted.length(); i++) {
			profiles.remove(deleted.getInt(i));
		}
		return sportProfilesJSON(id);
	}

	/** Upcoming: starting now or later; past: started before now. */
	private JSONObject playerEvents(Request req, int id, boolean upcoming) throws JSONException {
		String now = now();
		JSONArray objects = new JSONArray();
		for (JSONObject event : sortedByStart(eventsOf(id))) {
			if ((event.getString("start_date").compareTo(now) >= 0) == upcoming) {
				objects.put(eventJSON(event.getInt("id"), req.me));
			}
		}
		return new JSONObject().put("objects", objects);
	}

	private JSONObject playerNetwork(Request req, int id) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int friend : friends(id)) {
			list.add(players.get(friend));
		}
		return page(req, playersJSON(list, req.me), 20);
	}

	private JSONObject leaveNetwork(Request req, int id, int other) throws Failure {
		self(req, id);
		if (!friends(id).remove(other)) {
			throw new Failure(404, "This player is not in your network.");
		}
		friends(other).remove(id);
		return null;
	}

	private JSONObject inviteToNetwork(Request req) throws Exception {
		int target = playerId(req.body.getString("player"));
		if (target == req.me) {
			throw new Failure(400, "You cannot invite yourself.");
		}
		if (friends(req.me).contains(target)) {
			throw new Failure(400, "This player is already in your network.");
		}
		if (networkRequests.add(req.me + ":" + target)) {
			notify(target, PLAYER_INVITATION_RECEIVED, req.me, 0);
		}
		req.status = 201;
		return new JSONObject();
	}

	private JSONObject acceptNetworkInvitation(Request req) throws Exception {
		int inviter = playerId(req.body.getString("player"));
		if (!networkRequests.remove(inviter + ":" + req.me)) {
			throw new Failure(404, "This player has not invited you.");
		}
		networkRequests.remove(req.me + ":" + inviter);
		friends(req.me).add(inviter);
		friends(inviter).add(req.me);
		req.status = 201;
		return playerJSON(inviter, req.me);
	}

	private JSONObject ignoreNetworkInvitation(Request req) throws Exception {
		int inviter = playerId(req.body.getString("player"));
		if (!networkRequests.remove(inviter + ":" + req.me)) {
			throw new Failure(404, "This player has not invited you.");
		}
		return null;
	}

	private JSONObject favouriteVenues(Request req, int id) throws JSONException {
		JSONArray objects = new JSONArray();
		for (int venue : favouritesOf(id)) {
			objects.put(venueJSON(venue, req.me));
		}
		return new JSONObject().put("objects", objects);
	}

	private JSONObject addFavourite(Request req, int id) throws Exception {
		self(req, id);
		int venue = venueId(req.body.getString("venue"));
		favouritesOf(id).add(venue);
		req.status = 201;
		return venueJSON(venue, req.me);
	}

	private JSONObject removeFavourite(Request req, int id, int venue) throws Failure {
		self(req, id);
		if (!favouritesOf(id).remove(venue)) {
			throw new Failure(404, "This venue is not one of your venues.");
		}
		return null;
	}

	private JSONObject searchPlayers(Request req) throws Exception {
		String keywords = req.param("keywords");
		int sport = (int) req.number("sport", 0);
		boolean myNetwork = "1".equals(req.param("match_my_network"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject player : players.values()) {
			int id = player.getInt("id");
			if (id != req.me
					&& matches(player.getString("first_name") + " " + player.getString("last_name"), keywords)
					&& (sport == 0 || profilesOf(id).containsKey(sport))
					&& (!myNetwork || friends(req.me).contains(id))
					&& near(req, player.optJSONObject("location"))) {
				found.add(player);
			}
		}
		return page(req, playersJSON(found, req.me), 20);
	}

	/** Sorted by first name, then last name. */
	private List<JSONObject> playersJSON(List<JSONObject> list, int viewer) throws JSONException {
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return (a.optString("first_name") + " " + a.optString("last_name"))
						.compareToIgnoreCase(b.optString("first_name") + " " + b.optString("last_name"));
			}
		});
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject player : list) {
			result.add(playerJSON(player.getInt("id"), viewer));
		}
		return result;
	}

	/**********************************************************************************************/
	/*** Venues ***/
	/**********************************************************************************************/

	private JSONObject venueJSON(int id, int viewer) throws JSONException {
		JSONObject venue = venues.get(id);
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("resource_uri", venueUri(id));
		json.put("name", venue.getString("name"));
		json.put("address", venue.getString("address"));
		json.put("location", venue.getJSONObject("location"));
		json.put("sports", venue.getJSONArray("sports"));
		json.put("meta", new JSONObject().put("favourite", favouritesOf(viewer).contains(id)));
		return json;
	}

	private JSONObject createVenue(Request req) throws Exception {
		String name = req.body.optString("name").trim();
		if (name.length() == 0) {
			throw new Failure(400, "The venue needs a name.");
		}
		JSONObject location = location(req.body.optJSONObject("location"));
		if (location.optJSONObject("coordinates") == null) {
			throw new Failure(400, "The venue needs a place on the map.");
		}
		JSONArray sportUris = req.body.optJSONArray("sports");
		JSONArray sportsList = new JSONArray();
		for (int i = 0; sportUris != null && i < sportUris.length(); i++) {
			sportsList.put(sport(sportId(sportUris.getString(i))).getString("resource_uri"));
		}
		int id = nextVenueId++;
		JSONObject venue = new JSONObject();
		venue.put("id", id);
		venue.put("name", name);
		venue.put("address", location.optString("address"));
		venue.put("location", location);
		venue.put("sports", sportsList);
		venues.put(id, venue);
		req.status = 201;
		return venueJSON(id, req.me);
	}

	private JSONObject searchVenues(Request req) throws Exception {
		String keywords = req.param("keywords");
		int sport = (int) req.number("sport", 0);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject venue : venues.values()) {
			JSONObject location = venue.getJSONObject("location");
			if (matches(venue.getString("name") + " " + venue.getString("address") + " " + location.getString("name"), keywords)
					&& (sport == 0 || hasSport(venue.getJSONArray("sports"), sportUri(sport)))
					&& near(req, location)) {
				found.add(venue);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return a.optString("name").compareToIgnoreCase(b.optString("name"));
			}
		});
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject venue : found) {
			list.add(venueJSON(venue.getInt("id"), req.me));
		}
		return page(req, list, 100);
	}

	private static boolean hasSport(JSONArray sportUris, String uri) {
		for (int i = 0; i < sportUris.length(); i++) {
			if (uri.equals(sportUris.optString(i))) {
				return true;
			}
		}
		return false;
	}

	/**********************************************************************************************/
	/*** Events ***/
	/**********************************************************************************************/

	private JSONObject eventJSON(int id, int viewer) throws JSONException {
		JSONObject event = events.get(id);
		JSONObject sport = sport(event.getInt("sport"));
		int owner = event.getInt("owner");
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("resource_uri", eventUri(id));
		json.put("name", event.getString("name"));
		if (event.optString("comments").length() > 0) {
			json.put("comments", event.getString("comments"));
		}
		json.put("start_date", event.getString("start_date"));
		if (event.has("end_date")) {
			json.put("end_date", event.getString("end_date"));
		}
		json.put("owner", playerUri(owner));
		if (event.has("venue")) {
			json.put("venue", venueUri(event.getInt("venue")));
		}
		json.put("sport", sport.getString("resource_uri"));
		json.put("private", false);
		json.put("slots", event.getInt("slots"));
		json.put("invitation_type", event.getInt("invitation_type"));
		json.put("status", event.getInt("status"));

		JSONObject meta = new JSONObject();
		meta.put("actions", new JSONObject().put("join", canJoin(id, viewer)));
		meta.put("counters", new JSONObject().put("invitations", invitationsOf(id).size())
				.put("participants", participantsOf(id).size()));
		JSONObject ownerPlayer = players.get(owner);
		meta.put("owner", new JSONObject().put("name", ownerPlayer.getString("first_name") + " " + ownerPlayer.getString("last_name"))
				.put("network", friends(viewer).contains(owner)));
		JSONObject location = new JSONObject().put("name", "");
		if (event.has("venue")) {
			JSONObject venue = venues.get(event.getInt("venue"));
			JSONObject coordinates = venue.getJSONObject("location").getJSONObject("coordinates");
			location.put("name", venue.getString("name")).put("address", venue.getString("address"))
					.put("latitude", coordinates.get("latitude")).put("longitude", coordinates.get("longitude"));
		}
		meta.put("location", location);
		meta.put("sport", new JSONObject(sport.toString()).put("single_sided", sport.getBoolean("is_single_sided")));
		json.put("meta", meta);
		return json;
	}

	/** Fields of a create or edit body; only the keys present are changed. */
	private void applyEvent(JSONObject event, JSONObject body) throws Exception {
		if (body.has("name")) {
			if (body.getString("name").trim().length() == 0) {
				throw new Failure(400, "The event needs a name.");
			}
			event.put("name", body.getString("name").trim());
		}
		if (body.has("comments")) {
			event.put("comments", body.getString("comments"));
		}
		if (body.has("start_date")) {
			event.put("start_date", dateTime(body.getString("start_date")));
		}
		if (body.has("end_date")) {
			event.put("end_date", dateTime(body.getString("end_date")));
		}
		if (body.has("sport")) {
			event.put("sport", sportId(body.getString("sport")));
		}
		if (body.has("venue")) {
			event.put("venue", venueId(body.getString("venue")));
		}
		if (body.has("invitation_type")) {
			int mode = body.getInt("invitation_type");
			if (mode < 0 || mode > 3) {
				throw new Failure(400, "Unknown invitation type " + mode + ".");
			}
			event.put("invitation_type", mode);
		}
		if (!event.has("name") || !event.has("start_date") || !event.has("sport")) {
			throw new Failure(400, "An event needs a name, a start date and a sport.");
		}
		if (event.has("end_date") && event.getString("end_date").compareTo(event.getString("start_date")) < 0) {
			throw new Failure(400, "The event ends before it starts.");
		}
	}

	/** The owner is created, scheduled, on side 1. */
	private JSONObject createEvent(Request req) throws Exception {
		JSONObject event = new JSONObject();
		event.put("invitation_type", 3);
		applyEvent(event, req.body);
		int id = nextEventId++;
		int resultType = sport(event.getInt("sport")).getInt("result_type");
		event.put("id", id);
		event.put("owner", req.me);
		event.put("status", 1);
		event.put("slots", (resultType == 1 || resultType == 3) ? 4 : (resultType == 2 ? 22 : 20));
		events.put(id, event);
		participantsOf(id).put(req.me, 1);
		req.status = 201;
		return eventJSON(id, req.me);
	}

	private JSONObject editEvent(Request req, int id) throws Exception {
		JSONObject event = owned(req, id);
		int status = event.getInt("status");
		if (status == 5 || status == 6) {
			throw new Failure(400, "This event is closed and cannot be edited.");
		}
		JSONObject changed = new JSONObject(event.toString());
		applyEvent(changed, req.body);
		events.put(id, changed);
		for (int player : participantsOf(id).keySet()) {
			if (player != req.me) {
				notify(player, EVENT_EDITED, req.me, id);
			}
		}
		return eventJSON(id, req.me);
	}

	/** Notifications about the event keep a copy of it; its players and invitees are told. */
	private JSONObject deleteEvent(Request req, int id) throws Exception {
		owned(req, id);
		Set<Integer> told = new LinkedHashSet<Integer>(participantsOf(id).keySet());
		for (JSONObject invitation : invitationsOf(id)) {
			if (invitation.has("guest_player") && invitation.getInt("status") == 1) {
				told.add(invitation.getInt("guest_player"));
			}
		}
		told.remove(req.me);
		for (int player : told) {
			notify(player, EVENT_CANCELED, req.me, id);
		}
		for (JSONObject notification : notifications) {
			if (notification.optInt("event") == id) {
				notification.put("snapshot", eventJSON(id, notification.getInt("recipient")));
				notification.remove("event");
			}
		}
		events.remove(id);
		participants.remove(id);
		invitations.remove(id);
		results.remove(id);
		return null;
	}

	private JSONObject participantsJSON(int id) throws JSONException {
		JSONArray objects = new JSONArray();
		for (Map.Entry<Integer, Integer> participant : participantsOf(id).entrySet()) {
			JSONObject player = players.get(participant.getKey());
			objects.put(new JSONObject().put("player", playerUri(participant.getKey())).put("side", participant.getValue())
					.put("meta", new JSONObject().put("player", new JSONObject().put("first_name", player.getString("first_name"))
							.put("last_name", player.getString("last_name")))));
		}
		return new JSONObject().put("objects", objects);
	}

	/** A player on the other side moves; a pending invitation is used up (status 3). */
	private JSONObject joinEvent(Request req, int id) throws Exception {
		JSONObject event = events.get(id);
		int side = req.body.getInt("side");
		Map<Integer, Integer> sides = participantsOf(id);
		if (event.getInt("status") != 1) {
			throw new Failure(400, "This event is closed.");
		}
		if (side != 1 && (side != 2 || sport(event.getInt("sport")).getBoolean("is_single_sided"))) {
			throw new Failure(400, "This event has no side " + side + ".");
		}
		if (!sides.containsKey(req.me)) {
			if (!mayJoin(id, req.me)) {
				throw new Failure(403, "You may not join this event.");
			}
			if (sides.size() >= event.getInt("slots")) {
				throw new Failure(400, "This event is full.");
			}
		}
		sides.put(req.me, side);
		JSONObject invitation = invitationFor(id, req.me);
		if (invitation != null && invitation.getInt("status") == 1) {
			invitation.put("status", 3);
		}
		req.status = 201;
		return new JSONObject().put("player", playerUri(req.me)).put("side", side);
	}

	private JSONObject leaveEvent(Request req, int id) throws Failure, JSONException {
		if (events.get(id).getInt("status") != 1) {
			throw new Failure(400, "This event is closed.");
		}
		if (participantsOf(id).remove(req.me) == null) {
			throw new Failure(400, "You are not taking part in this event.");
		}
		return null;
	}

	private JSONObject invitationsJSON(int id) throws JSONException {
		JSONArray objects = new JSONArray();
		for (JSONObject invitation : invitationsOf(id)) {
			JSONObject json = new JSONObject();
			json.put("id", invitation.getInt("id"));
			json.put("event", eventUri(id));
			json.put("invitation_type", invitation.getInt("invitation_type"));
			json.put("status", invitation.getInt("status"));
			if (invitation.has("guest_player")) {
				json.put("guest_player", playerUri(invitation.getInt("guest_player")));
			}
			if (invitation.has("email")) {
				json.put("email", invitation.getString("email"));
			}
			if (invitation.has("facebook_user_id")) {
				json.put("facebook_user_id", invitation.getString("facebook_user_id")).put("facebook_name", invitation.getString("facebook_name"));
			}
			objects.put(json);
		}
		return new JSONObject().put("objects", objects);
	}

	/**
	 * Owner or participants may invite; in OwnerOnly mode (1) only the owner. Inviting someone
	 * again makes the invitation pending again instead of adding one.
	 */
	private JSONObject inviteToEvent(Request req, int id) throws Exception {
		JSONObject event = events.get(id);
		if (event.getInt("status") != 1) {
			throw new Failure(400, "This event is closed.");
		}
		if (event.getInt("owner") != req.me
				&& (event.getInt("invitation_type") == 1 || !participantsOf(id).containsKey(req.me))) {
			throw new Failure(403, "You may not invite players to this event.");
		}
		JSONObject body = req.body;
		JSONObject invitation;
		if (body.has("player")) {
			int guest = playerId(body.getString("player"));
			if (participantsOf(id).containsKey(guest)) {
				throw new Failure(400, "This player already takes part in this event.");
			}
			invitation = invitationFor(id, guest);
			if (invitation == null) {
				invitation = addInvitation(id, 1).put("guest_player", guest);
			}
			if (invitation.getInt("status") != 1 || invitation.optBoolean("new")) {
				invitation.put("status", 1);
				notify(guest, INVITATION_RECEIVED, req.me, id);
			}
		} else if (body.optString("email").indexOf('@') > 0) {
			invitation = invitationWith(id, "email", body.getString("email"));
			if (invitation == null) {
				invitation = addInvitation(id, 2).put("email", body.getString("email"));
			}
		} else if (body.optString("facebook_user_id").length() > 0) {
			invitation = invitationWith(id, "facebook_user_id", body.getString("facebook_user_id"));
			if (invitation == null) {
				invitation = addInvitation(id, 3).put("facebook_user_id", body.getString("facebook_user_id"))
						.put("facebook_name", body.optString("facebook_name"));
			}
		} else {
			throw new Failure(400, "Nobody to invite.");
		}
		invitation.remove("new");
		req.status = 201;
		return new JSONObject().put("id", invitation.getInt("id")).put("status", invitation.getInt("status"));
	}

	private JSONObject addInvitation(int event, int type) throws JSONException {
		JSONObject invitation = new JSONObject().put("id", nextInvitationId++).put("invitation_type", type)
				.put("status", 1).put("new", true);
		invitationsOf(event).add(invitation);
		return invitation;
	}

	/** The refused invitation stays in the list with status 2. */
	private JSONObject refuseInvitation(Request req, int id) throws Failure, JSONException {
		JSONObject invitation = invitationFor(id, req.me);
		if (invitation == null) {
			throw new Failure(404, "You have no invitation to this event.");
		}
		invitation.put("status", 2);
		return null;
	}

	/**
	 * A workout sets status 6 (Workout); a score, two integers or two lists of set scores, is
	 * stored and sets status 5 (Closed).
	 */
	private JSONObject postResult(Request req, int id) throws Exception {
		JSONObject event = events.get(id);
		int status = event.getInt("status");
		if (!participantsOf(id).containsKey(req.me) && event.getInt("owner") != req.me) {
			throw new Failure(403, "Only the players of this event may post its result.");
		}
		if (status != 1 && status != 2) {
			throw new Failure(400, "This event already has a result.");
		}
		if (event.getString("start_date").compareTo(now()) > 0) {
			throw new Failure(400, "This event has not started yet.");
		}
		JSONObject body = req.body;
		if (body.optBoolean("workout")) {
			event.put("status", 6);
			req.status = 201;
			return new JSONObject().put("workout", true);
		}
		Object a = body.opt("side_a");
		Object b = body.opt("side_b");
		if (!(a instanceof Integer && b instanceof Integer && (Integer) a >= 0 && (Integer) b >= 0)
				&& !(a instanceof JSONArray && b instanceof JSONArray && sets((JSONArray) a, (JSONArray) b))) {
			throw new Failure(400, "A result needs side_a and side_b: two scores or two lists of set scores.");
		}
		JSONObject result = new JSONObject().put("side_a", a).put("side_b", b);
		results.put(id, result);
		event.put("status", 5);
		for (int player : participantsOf(id).keySet()) {
			if (player != req.me) {
				notify(player, EVENT_SCORE, req.me, id);
			}
		}
		req.status = 201;
		return result;
	}

	/** One to five sets, the same number on both sides, each a score of 0 or more. */
	private static boolean sets(JSONArray a, JSONArray b) {
		if (a.length() == 0 || a.length() > 5 || a.length() != b.length()) {
			return false;
		}
		for (int i = 0; i < a.length(); i++) {
			if (!(a.opt(i) instanceof Integer) || !(b.opt(i) instanceof Integer) || a.optInt(i) < 0 || b.optInt(i) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * From start_date (yyyy-MM-dd) on, matching keywords (name and comments), sport, venue, the
	 * owner in my network, and the venue within radius km; only events I may see.
	 */
	private JSONObject searchEvents(Request req) throws Exception {
		String from = req.param("start_date") == null ? "" : format(parseDate(req.param("start_date"), "yyyy-MM-dd"));
		String keywords = req.param("keywords");
		int sport = (int) req.number("sport", 0);
		int venue = (int) req.number("venue", 0);
		boolean myNetwork = "1".equals(req.param("only_my_network"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject event : sortedByStart(events.values())) {
			int id = event.getInt("id");
			if (event.getString("start_date").compareTo(from) >= 0
					&& matches(event.getString("name") + " " + event.optString("comments"), keywords)
					&& (sport == 0 || event.getInt("sport") == sport)
					&& (venue == 0 || event.optInt("venue") == venue)
					&& (!myNetwork || friends(req.me).contains(event.getInt("owner")))
					&& near(req, event.has("venue") ? venues.get(event.getInt("venue")).getJSONObject("location") : null)
					&& (mayJoin(id, req.me) || participantsOf(id).containsKey(req.me))) {
				found.add(eventJSON(id, req.me));
			}
		}
		return page(req, found, 20);
	}

	/** Upcoming events of others I can join, in one of my sports or within 50 km of me. */
	private JSONObject suggestedEvents(Request req) throws Exception {
		String now = now();
		Request around = new Request();
		JSONObject myLocation = players.get(req.me).getJSONObject("location");
		JSONObject coordinates = myLocation.optJSONObject("coordinates");
		if (coordinates != null) {
			around.params.put("latitude", coordinates.getString("latitude"));
			around.params.put("longitude", coordinates.getString("longitude"));
			around.params.put("radius", "50");
		}
		JSONArray objects = new JSONArray();
		for (JSONObject event : sortedByStart(events.values())) {
			int id = event.getInt("id");
			if (event.getString("start_date").compareTo(now) >= 0 && event.getInt("owner") != req.me && canJoin(id, req.me)
					&& (profilesOf(req.me).containsKey(event.getInt("sport"))
							|| (coordinates != null && event.has("venue") && near(around, venues.get(event.getInt("venue")).getJSONObject("location"))))) {
				objects.put(eventJSON(id, req.me));
			}
		}
		return new JSONObject().put("objects", objects);
	}

	/** Owner, invited, a Public event (3), or a Network event (2) of someone in my network. */
	private boolean mayJoin(int id, int player) throws JSONException {
		JSONObject event = events.get(id);
		int owner = event.getInt("owner");
		int mode = event.getInt("invitation_type");
		return owner == player || mode == 3 || (mode == 2 && friends(owner).contains(player)) || invitationFor(id, player) != null;
	}

	/** Not yet playing, the event scheduled (1) and not full, and allowed to join. */
	private boolean canJoin(int id, int player) throws JSONException {
		JSONObject event = events.get(id);
		Map<Integer, Integer> sides = participantsOf(id);
		return !sides.containsKey(player) && event.getInt("status") == 1 && sides.size() < event.getInt("slots")
				&& mayJoin(id, player);
	}

	/**********************************************************************************************/
	/*** Notifications ***/
	/**********************************************************************************************/

	private void notify(int recipient, String label, int actor, int event) throws JSONException {
		JSONObject notification = new JSONObject();
		notification.put("id", nextNotificationId++);
		notification.put("recipient", recipient);
		notification.put("label", label);
		notification.put("actor", actor);
		notification.put("timestamp", now());
		notification.put("seen", false);
		if (event > 0) {
			notification.put("event", event);
		}
		notifications.add(notification);
	}

	/**
	 * Newest first. A notification counts as seen once it has been listed: this answer still shows
	 * it unseen, the next ones seen.
	 */
	private JSONObject notifications(Request req) throws JSONException {
		// The player's events starting within a day are reminded once, from their owner.
		String dayAhead = format(new Date(System.currentTimeMillis() + 86400000L));
		for (JSONObject event : eventsOf(req.me)) {
			String start = event.getString("start_date");
			if (start.compareTo(now()) >= 0 && start.compareTo(dayAhead) <= 0 && reminded.add(req.me + ":" + event.getInt("id"))) {
				notify(req.me, EVENT_REMINDER, event.getInt("owner"), event.getInt("id"));
			}
		}
		JSONArray objects = new JSONArray();
		for (int i = notifications.size() - 1; i >= 0; i--) {
			JSONObject notification = notifications.get(i);
			if (notification.getInt("recipient") != req.me) {
				continue;
			}
			int id = notification.getInt("id");
			int actor = notification.getInt("actor");
			JSONObject player = players.get(actor);
			JSONObject json = new JSONObject();
			json.put("id", id);
			json.put("resource_uri", API + "notifications/" + id + "/");
			json.put("label", notification.getString("label"));
			json.put("seen", notification.getBoolean("seen"));
			json.put("timestamp", notification.getString("timestamp"));
			JSONObject meta = new JSONObject();
			meta.put("player", new JSONObject().put("resource_uri", playerUri(actor))
					.put("first_name", player.getString("first_name")).put("last_name", player.getString("last_name")));
			if (notification.has("event")) {
				int event = notification.getInt("event");
				JSONObject invitation = invitationFor(event, req.me);
				meta.put("event", eventJSON(event, req.me));
				meta.put("sport", new JSONObject().put("resource_uri", sportUri(events.get(event).getInt("sport"))));
				meta.put("is_invited", invitation != null && invitation.getInt("status") == 1);
				meta.put("is_participant", participantsOf(event).containsKey(req.me));
			} else if (notification.has("snapshot")) {
				meta.put("event", notification.getJSONObject("snapshot"));
				meta.put("is_invited", false);
				meta.put("is_participant", false);
			}
			if (notification.getString("label").equals(PLAYER_INVITATION_RECEIVED)) {
				String status = "none";
				if (friends(req.me).contains(actor)) {
					status = "friends";
				} else if (networkRequests.contains(actor + ":" + req.me)) {
					status = "awaiting_for_response";
				}
				meta.put("invitation_status", status);
			}
			json.put("meta", meta);
			objects.put(json);
			notification.put("seen", true);
		}
		return new JSONObject().put("objects", objects);
	}

	/**********************************************************************************************/
	/*** Helpers ***/
	/**********************************************************************************************/

	/**
	 * One page of a list: limit and offset from the query, and meta.next the same path and query
	 * with the next offset, or null on the last page.
	 */
	private static JSONObject page(Request req, List<JSONObject> items, int defaultLimit) throws JSONException {
		int limit = (int) req.number("limit", defaultLimit);
		if (limit <= 0) {
			limit = defaultLimit;
		}
		int offset = Math.max(0, (int) req.number("offset", 0));
		JSONArray objects = new JSONArray();
		for (int i = offset; i < items.size() && i < offset + limit; i++) {
			objects.put(items.get(i));
		}
		Object next = JSONObject.NULL;
		if (offset + limit < items.size()) {
			StringBuilder query = new StringBuilder();
			for (String pair : req.query.split("&")) {
				if (pair.length() > 0 && !pair.startsWith("offset=")) {
					query.append(pair).append('&');
				}
			}
			next = req.path + "?" + query + "offset=" + (offset + limit);
		}
		JSONObject meta = new JSONObject().put("limit", limit).put("offset", offset).put("total_count", items.size())
				.put("next", next);
		return new JSONObject().put("meta", meta).put("objects", objects);
	}

	/** Every word of the keywords appears in the text, ignoring case; no keywords match all. */
	private static boolean matches(String text, String keywords) {
		if (keywords == null) {
			return true;
		}
		for (String word : keywords.trim().toLowerCase(Locale.US).split("\\s+")) {
			if (!text.toLowerCase(Locale.US).contains(word)) {
				return false;
			}
		}
		return true;
	}

	/** With a radius (km) in the query, the location's coordinates lie within it (haversine). */
	private static boolean near(Request req, JSONObject location) {
		double radius = req.number("radius", 0);
		if (radius <= 0) {
			return true;
		}
		JSONObject coordinates = location == null ? null : location.optJSONObject("coordinates");
		if (coordinates == null) {
			return false;
		}
		double lat1 = Math.toRadians(req.number("latitude", 0));
		double lat2 = Math.toRadians(coordinates.optDouble("latitude"));
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(coordinates.optDouble("longitude") - req.number("longitude", 0));
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS_KM * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h)) <= radius;
	}

	/** A location as the client sends it: name (required), address, coordinates. */
	private static JSONObject location(JSONObject body) throws Exception {
		if (body == null || !body.has("name")) {
			throw new Failure(400, "A location with a name is required.");
		}
		JSONObject location = new JSONObject().put("name", body.getString("name")).put("address", body.optString("address"));
		JSONObject coordinates = body.optJSONObject("coordinates");
		if (coordinates != null && coordinates.has("latitude") && coordinates.has("longitude")) {
			location.put("coordinates", new JSONObject().put("latitude", coordinates.getDouble("latitude"))
					.put("longitude", coordinates.getDouble("longitude")));
		}
		return location;
	}

	private static String now() {
		return format(new Date());
	}

	private static String format(Date date) {
		return new SimpleDateFormat(DATE_TIME, Locale.US).format(date);
	}

	private static Date parseDate(String text, String pattern) throws Failure {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setLenient(false);
		try {
			return format.parse(text);
		} catch (ParseException e) {
			throw new Failure(400, "Bad date: " + text);
		}
	}

	/** Local wall time with or without seconds, stored as yyyy-MM-ddTHH:mm:ss. */
	private static String dateTime(String text) throws Failure {
		return format(parseDate(text, text.length() > 16 ? DATE_TIME : "yyyy-MM-dd'T'HH:mm"));
	}

	private static List<JSONObject> sortedByStart(Iterable<JSONObject> list) {
		List<JSONObject> sorted = new ArrayList<JSONObject>();
		for (JSONObject item : list) {
			sorted.add(item);
		}
		Collections.sort(sorted, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return a.optString("start_date").compareTo(b.optString("start_date"));
			}
		});
		return sorted;
	}

	/** Events the player owns or plays in. */
	private List<JSONObject> eventsOf(int player) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject event : events.values()) {
			if (event.getInt("owner") == player || participantsOf(event.getInt("id")).containsKey(player)) {
				list.add(event);
			}
		}
		return list;
	}

	private void self(Request req, int id) throws Failure {
		if (id != req.me) {
			throw new Failure(403, "You may only change your own profile.");
		}
	}

	private JSONObject owned(Request req, int id) throws Failure, JSONException {
		JSONObject event = events.get(id);
		if (event.getInt("owner") != req.me) {
			throw new Failure(403, "Only the owner may change this event.");
		}
		return event;
	}

	private JSONObject playerByEmail(String email) throws JSONException {
		for (JSONObject player : players.values()) {
			if (player.getString("email").equalsIgnoreCase(email.trim())) {
				return player;
			}
		}
		return null;
	}

	private Set<Integer> friends(int player) {
		return network.computeIfAbsent(player, k -> new LinkedHashSet<Integer>());
	}

	private Map<Integer, Integer> profilesOf(int player) {
		return sportProfiles.computeIfAbsent(player, k -> new LinkedHashMap<Integer, Integer>());
	}

	private Set<Integer> favouritesOf(int player) {
		return favourites.computeIfAbsent(player, k -> new LinkedHashSet<Integer>());
	}

	private Map<Integer, Integer> participantsOf(int event) {
		return participants.computeIfAbsent(event, k -> new LinkedHashMap<Integer, Integer>());
	}

	private List<JSONObject> invitationsOf(int event) {
		return invitations.computeIfAbsent(event, k -> new ArrayList<JSONObject>());
	}

	private JSONObject invitationFor(int event, int player) {
		for (JSONObject invitation : invitationsOf(event)) {
			if (invitation.optInt("guest_player") == player) {
				return invitation;
			}
		}
		return null;
	}

	private JSONObject invitationWith(int event, String key, String value) {
		for (JSONObject invitation : invitationsOf(event)) {
			if (value.equalsIgnoreCase(invitation.optString(key))) {
				return invitation;
			}
		}
		return null;
	}

	private JSONObject sport(int id) {
		for (int i = 0; i < sports.length(); i++) {
			if (sports.optJSONObject(i).optInt("id") == id) {
				return sports.optJSONObject(i);
			}
		}
		return null;
	}

	private static String playerUri(int id) {
		return API + "players/" + id + "/";
	}

	private static String venueUri(int id) {
		return API + "venues/" + id + "/";
	}

	private static String eventUri(int id) {
		return API + "events/" + id + "/";
	}

	private static String sportUri(int id) {
		return API + "sports/" + id + "/";
	}

	/** The id in a resource URI of the given kind, e.g. /api/v1/players/7/. */
	private static int idIn(String uri, String kind) throws Failure {
		Matcher matcher = Pattern.compile(API + kind + "/(\\d+)/?").matcher(uri);
		if (!matcher.matches()) {
			throw new Failure(400, "Not a " + kind + " URI: " + uri);
		}
		return Integer.parseInt(matcher.group(1));
	}

	private int playerId(String uri) throws Failure {
		return player(String.valueOf(idIn(uri, "players")));
	}

	private int venueId(String uri) throws Failure {
		return venue(String.valueOf(idIn(uri, "venues")));
	}

	private int sportId(String uri) throws Failure {
		int id = idIn(uri, "sports");
		if (sport(id) == null) {
			throw new Failure(400, "Unknown sport: " + uri);
		}
		return id;
	}

	/** A path id of an existing player, venue or event, or 404. */
	private int player(String id) throws Failure {
		return existing(players, id, "player");
	}

	private int venue(String id) throws Failure {
		return existing(venues, id, "venue");
	}

	private int event(String id) throws Failure {
		return existing(events, id, "event");
	}

	private static int existing(Map<Integer, JSONObject> map, String id, String kind) throws Failure {
		try {
			if (map.containsKey(Integer.parseInt(id))) {
				return Integer.parseInt(id);
			}
		} catch (NumberFormatException e) {
		}
		throw new Failure(404, "No such " + kind + ": " + id);
	}
}
