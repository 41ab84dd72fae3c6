// Stand-in for the app's backend, which can't be had: one small HTTP server on 127.0.0.1:80 that
// answers every path the app asks under all its backend host names (stubs/hosts points them here),
// plus the connectivity check on www.google.com / www.google.co.in, a LinkedIn sign-in stand-in page
// and a places autocomplete stand-in. It keeps everything in memory and computes each reply from it.
// Tests call BackendStub.start(); `java backend.BackendStub` runs it alone until killed.
package backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendStub {

	static final String NO_FLAGS = "0,0,0,0,0,0,0,0,0,0,0,0,0";
	static final double DEGREES_PER_MILE = 0.01449275362; // as Group_details_fragment reckons
	static final int FEED_PAGE = 10;
	static final String[] MONTHS = { "jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec" };
	static final String[] PLACES = { "Bangalore, Karnataka, India", "Bandra, Mumbai, India", "Chennai, Tamil Nadu, India",
			"Connaught Place, New Delhi, India", "Hyderabad, Telangana, India", "Koramangala, Bangalore, India",
			"London, United Kingdom", "New York, NY, United States", "Paris, France", "Pune, Maharashtra, India",
			"San Francisco, CA, United States", "Singapore" };
	static final DateTimeFormatter GMT_TEXT = DateTimeFormatter.ofPattern("d MMM yyyy HH:mm:ss 'GMT'", Locale.US);

	static final class User {
		String email, pass, name = "", position = "", location = "", oneline = "", mobile = "", address = "",
				skills = "", groups = "", seeking = NO_FLAGS, providing = NO_FLAGS, lat = "0.0", lon = "0.0",
				qbId = "0", vault = "no";
		boolean willingSaved;
	}

	static final class Message {
		String from, to, text;
		long time;
		boolean handed;
	}

	static final class Event {
		String by, name, from, to, date, month, year, description, place, type, fromtime, totime;
		final Set<String> invited = new LinkedHashSet<>(), accepted = new HashSet<>(), answered = new HashSet<>();
	}

	static final class FeedRow {
		String who, whom, text;
		long time;
	}

	static final class Reply {
		final int code;
		final String type;
		final byte[] body;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	static final Map<String, User> users = new LinkedHashMap<>();
	static final Map<String, String> sessions = new HashMap<>(); // session id -> email
	static final Set<String> requests = new LinkedHashSet<>(); // "from\nto", pending
	static final Set<String> connections = new HashSet<>(); // "a\nb", stored both ways
	static final Map<String, Integer> newConnections = new HashMap<>(); // "viewer\nother" -> count
	static final Map<String, byte[]> pictures = new HashMap<>();
	static final List<Message> messages = new ArrayList<>();
	static final List<Event> events = new ArrayList<>();
	static final List<FeedRow> feed = new ArrayList<>();
	static final List<String[]> feedback = new ArrayList<>();
	static long sessionCounter;

	private static ServerSocket server;

	private BackendStub() {
	}

	/** Starts the server once per JVM; if port 80 is taken, one is assumed to run already. */
	public static synchronized void start() {
		if (server != null)
			return;
		try {
			server = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"));
		} catch (BindException e) {
			return; // another server already answers on port 80
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stub");
			t.setDaemon(true);
			return t;
		});
		pool.execute(() -> {
			while (true) {
				try {
					Socket socket = server.accept();
					pool.execute(() -> serve(socket));
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	public static void main(String[] a) throws InterruptedException {
		start();
		System.out.println("backend stand-in on http://127.0.0.1:80");
		Thread.currentThread().join();
	}

	/**
	 * One request per connection, answered with "Connection: close". A plain socket rather than
	 * com.sun.net.httpserver: that one refuses targets like "//save_settings" (read as a host name)
	 * before any handler runs, and the app asks such paths.
	 */
	static void serve(Socket socket) {
		try (Socket s = socket; InputStream in = new BufferedInputStream(s.getInputStream());
				OutputStream out = s.getOutputStream()) {
			s.setSoTimeout(10000);
			String[] line = readLine(in).split(" ");
			if (line.length < 2)
				return;
			Map<String, String> headers = new HashMap<>();
			for (String h = readLine(in); !h.isEmpty(); h = readLine(in))
				if (h.indexOf(':') > 0)
					headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(Locale.ROOT),
							h.substring(h.indexOf(':') + 1).trim());
			if ("100-continue".equalsIgnoreCase(headers.get("expect")))
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			byte[] body = readBody(in, headers);
			String target = line[1].replaceFirst("#.*", ""), host = headers.getOrDefault("host", "");
			int mark = target.indexOf('?');
			String path = (mark < 0 ? target : target.substring(0, mark)).replaceAll("/+", "/");
			Map<String, String> q = query(mark < 0 ? null : target.substring(mark + 1));
			host = host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
			Reply r;
			try {
				if (host.equals("www.google.com") || host.equals("www.google.co.in"))
					r = text("ok");
				else
					synchronized (BackendStub.class) {
						r = answer(path, q, body);
					}
			} catch (RuntimeException e) {
				r = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
			String head = "HTTP/1.1 " + r.code + (r.code == 200 ? " OK" : r.code == 404 ? " Not Found" : " Error")
					+ "\r\nContent-Type: " + r.type + "\r\nContent-Length: " + r.body.length
					+ "\r\nConnection: close\r\n\r\n";
			out.write(head.getBytes(StandardCharsets.ISO_8859_1));
			if (!"HEAD".equals(line[0]))
				out.write(r.body);
			out.flush();
		} catch (IOException | RuntimeException e) {
			// the client went away or sent no HTTP
		}
	}

	static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read())
			if (c != '\r')
				sb.append((char) c);
		return sb.toString();
	}

	static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int n; (n = Integer.parseInt(readLine(in).replaceFirst(";.*", "").trim(), 16)) > 0; readLine(in))
				body.write(in.readNBytes(n));
			while (!readLine(in).isEmpty())
				; // trailers
			return body.toByteArray();
		}
		return in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0").trim()));
	}

	static Reply answer(String path, Map<String, String> q, byte[] body) {
		String email = q.getOrDefault("email", "");
		User me = users.get(email);
		switch (path) {
		case "/":
			return text("ok");
		// ---- accounts
		case "/Signup":
			if (users.containsKey(email))
				return text("Email already Registered");
			register(email, q.getOrDefault("pass", ""));
			return text("yes");
		case "/Login_check":
			if (me == null || me.pass == null || !me.pass.equals(q.getOrDefault("pass", "")))
				return text("no,no");
			return text(loginReply(me));
		case "/Linkedin_login":
			if (email.isEmpty())
				return text("no,no");
			if (me == null) {
				me = register(email, null);
				me.name = email.replaceFirst("@.*", "");
			}
			return text(loginReply(me));
		case "/Forgot_password":
			return text(me != null ? "Password sent to " + email : "No account for " + email);
		case "/linkedin/auth":
			return html("<h3>Sign in (stand-in)</h3>"
					+ "<form method=\"get\" action=\"http://login-backend.example/linkedin/callback\">"
					+ "<input type=\"email\" name=\"email\" id=\"email\" placeholder=\"Email\">"
					+ "<input type=\"submit\" value=\"Sign in\"></form>");
		case "/linkedin/callback":
			return html("<p>Signed in as " + email.replace("&", "&amp;").replace("<", "&lt;") + "</p>");
		// ---- profile
		case "/Profile_info_after_signup":
			if (me == null)
				return text("no");
			me.name = pick(q, "name", me.name);
			me.position = pick(q, "position", me.position);
			me.location = pick(q, "location", me.location);
			me.oneline = pick(q, "oneline", me.oneline);
			me.skills = pick(q, "skills", me.skills);
			me.mobile = pick(q, "mobile", me.mobile);
			me.address = pick(q, "address", me.address);
			me.groups = pick(q, "groups", me.groups);
			return text("yes");
		case "/Save_seeking_providing":
			if (me == null)
				return text("no");
			me.providing = pick(q, "provide", me.providing);
			me.seeking = pick(q, "seek", me.seeking);
			me.lat = pick(q, "lati", me.lat);
			me.lon = pick(q, "longi", me.lon);
			me.willingSaved = true;
			return text("yes");
		case "/save_qb_credentials":
			if (me == null)
				return text("no");
			me.qbId = pick(q, "userid", me.qbId);
			return text("yes");
		case "/save_settings":
			if (me == null)
				return text("no");
			me.vault = pick(q, "vault", me.vault);
			return text("yes");
		case "/Save_feedback":
			feedback.add(new String[] { email, q.getOrDefault("text", "") });
			return text("yes");
		case "/Upload_image":
			if (q.getOrDefault("name", "").isEmpty() || body.length == 0)
				return text("no");
			pictures.put(q.get("name"), body);
			return text("yes");
		case "/Retrieve_image": {
			byte[] pic = pictures.get(q.getOrDefault("name", ""));
			return pic == null ? notFound() : new Reply(200, "image/jpeg", pic);
		}
		case "/retrieve_self_profile": {
			if (me == null)
				return notFound();
			String viewer = q.getOrDefault("otheremail", "");
			String status = connected(viewer, email) ? "connected"
					: requests.contains(email + "\n" + viewer) ? "recieved"
							: requests.contains(viewer + "\n" + email) ? "sent" : "none";
			return text(json("name", me.name, "email", me.email, "status", status, "position", me.position,
					"location", me.location, "oneline", me.oneline, "mobile", me.mobile, "address", me.address,
					"skills", me.skills, "seeking", me.seeking, "providing", me.providing, "latitude", me.lat,
					"longitude", me.lon, "groups", me.groups, "qb_id", me.qbId, "vault", me.vault));
		}
		// ---- connections
		case "/user_connections":
		case "/user_requests":
		case "/all_users_recommended": {
			StringBuilder sb = new StringBuilder();
			for (User u : users.values())
				if (!u.email.equals(email) && listed(path, email, me, u))
					sb.append(json("email", u.email, "name", u.name, "skills", u.skills, "qb_id", u.qbId, "number",
							String.valueOf(newConnections.getOrDefault(email + "\n" + u.email, 0)))).append('\n');
			return text(sb.toString());
		}
		case "/connect_request": {
			String self = q.getOrDefault("selfemail", ""), other = q.getOrDefault("otheremail", "");
			if (!users.containsKey(self) || !users.containsKey(other) || self.equals(other))
				return text("no");
			if (!connected(self, other))
				requests.add(self + "\n" + other);
			return text("yes");
		}
		case "/accept_request": {
			String self = q.getOrDefault("selfemail", ""), other = q.getOrDefault("otheremail", "");
			if (requests.remove(other + "\n" + self)) {
				requests.remove(self + "\n" + other);
				connections.add(self + "\n" + other);
				connections.add(other + "\n" + self);
				addFeed(self, other, name(self) + " and " + name(other) + " are now connected");
			}
			return text(connected(self, other) ? "yes" : "no");
		}
		case "/Reject_connect_request":
			requests.remove(q.getOrDefault("otheremail", "") + "\n" + q.getOrDefault("selfemail", ""));
			return text("yes");
		case "/Increase_new_connection_number":
			newConnections.merge(q.getOrDefault("otheremail", "") + "\n" + email, 1, Integer::sum);
			return text("yes");
		case "/search_in_all": {
			String data = q.getOrDefault("data", "").toLowerCase(Locale.ROOT).trim();
			StringBuilder sb = new StringBuilder();
			Set<String> groups = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
			for (User u : users.values()) {
				for (String g : u.groups.split(","))
					if (!g.trim().isEmpty() && g.toLowerCase(Locale.ROOT).contains(data))
						groups.add(g.trim());
				if (u.email.equals(email) || data.isEmpty())
					continue;
				if (u.name.toLowerCase(Locale.ROOT).contains(data) || u.skills.toLowerCase(Locale.ROOT).contains(data))
					sb.append(json("type", "user", "name", u.name, "email", u.email, "skill", u.skills, "connection",
							connected(email, u.email) ? "connected"
									: requests.contains(email + "\n" + u.email) ? "sent"
											: requests.contains(u.email + "\n" + email) ? "recieved" : "other",
							"latitude", u.lat, "longitude", u.lon)).append('\n');
			}
			if (!data.isEmpty())
				for (String g : groups)
					sb.append(json("type", "group", "name", g)).append('\n');
			return text(sb.toString());
		}
		case "/Get_group_details": {
			String group = q.getOrDefault("name", "").trim();
			StringBuilder sb = new StringBuilder();
			for (User u : users.values()) {
				if (u.email.equals(email) || !inGroup(u, group))
					continue;
				String type = connected(email, u.email) ? "connected"
						: "yes".equals(u.vault) ? "vaulted" : "not_connection_vault";
				String type2 = requests.contains(u.email + "\n" + email) ? "request_recieved"
						: requests.contains(email + "\n" + u.email) ? "request_sent" : "none";
				sb.append(json("name", u.name, "email", u.email, "skills", u.skills, "type", type, "type2", type2,
						"qb_id", u.qbId, "oneline", u.oneline, "latitude", u.lat, "longitude", u.lon)).append('\n');
			}
			return text(sb.toString());
		}
		// ---- messages
		case "/update_message": {
			Message m = new Message();
			m.from = q.getOrDefault("email_from", "");
			m.to = q.getOrDefault("email_to", "");
			m.text = q.getOrDefault("msg", "");
			m.time = System.currentTimeMillis();
			messages.add(m);
			return text("yes");
		}
		case "/get_msgs_new": {
			String self = q.getOrDefault("email_from", ""), other = q.getOrDefault("email_to", "");
			StringBuilder sb = new StringBuilder("[");
			for (Message m : messages) {
				if (m.handed || !m.to.equals(self) || !m.from.equals(other))
					continue;
				m.handed = true;
				ZonedDateTime t = Instant.ofEpochMilli(m.time).atZone(ZoneOffset.UTC);
				sb.append(sb.length() > 1 ? "," : "").append(json("type", "from", "msg", m.text, "time",
						String.format("%02d%02d%02d", t.getHour(), t.getMinute(), t.getSecond()), "year",
						String.valueOf(t.getYear() - 1900), "month", String.valueOf(t.getMonthValue() - 1), "date",
						String.valueOf(t.getDayOfMonth()), "gmt", GMT_TEXT.format(t)));
			}
			return text(sb.append("]").toString());
		}
		case "/Set_messages_as_read":
			return text("yes");
		// ---- events
		case "/update_calendar_event": {
			if (me == null)
				return text("no");
			Event e = new Event();
			e.by = email;
			e.name = q.getOrDefault("name", "");
			e.from = hhmm(q.getOrDefault("from", ""));
			e.to = hhmm(q.getOrDefault("to", ""));
			String[] d = q.getOrDefault("date", "").trim().split("-");
			e.date = d[0];
			e.month = d.length > 1 ? d[1] : "";
			e.year = d.length > 2 ? d[2] : "";
			e.description = q.getOrDefault("description", "");
			e.place = q.getOrDefault("place", "");
			e.type = q.getOrDefault("type", "");
			e.fromtime = q.getOrDefault("fromtime", "");
			e.totime = q.getOrDefault("totime", "");
			boolean nearOnly = "nearme".equals(q.get("invite_to"));
			double miles = num(q.getOrDefault("distance", "0"));
			for (User u : users.values())
				if (connected(email, u.email) && (!nearOnly || near(me, u, miles)))
					e.invited.add(u.email);
			events.add(e);
			addFeed(email, null, me.name + " added the event " + e.name + " on " + e.date + " " + e.month + " "
					+ e.year + " at " + e.place);
			return text("yes");
		}
		case "/Retrieve_event_requests": {
			StringBuilder sb = new StringBuilder();
			for (Event e : events)
				if (e.invited.contains(email) && !e.answered.contains(email))
					sb.append(eventJson(e)).append('\n');
			return text(sb.toString());
		}
		case "/Accept_event_request":
		case "/Reject_event_request": {
			boolean found = false;
			for (Event e : events)
				if (e.invited.contains(email) && !e.answered.contains(email) && e.by.equals(q.get("event_by"))
						&& e.name.equals(q.get("event_name")) && e.date.equals(q.get("date"))
						&& e.month.equals(q.get("month")) && e.year.equals(q.get("year"))
						&& e.from.equals(hhmm(q.getOrDefault("from", ""))) && e.to.equals(hhmm(q.getOrDefault("to", "")))) {
					e.answered.add(email);
					if (path.startsWith("/Accept"))
						e.accepted.add(email);
					found = true;
				}
			return text(found ? "yes" : "no");
		}
		case "/retrieve_events_month": {
			String[] my = q.getOrDefault("date", "").split(",");
			StringBuilder sb = new StringBuilder();
			for (Event e : events)
				if ((e.by.equals(email) || e.accepted.contains(email)) && my.length == 2
						&& monthNumber(e.month) == (int) num(my[0]) && e.year.trim().equals(my[1].trim()))
					sb.append(eventJson(e)).append('\n');
			return text(sb.toString());
		}
		// ---- feed
		case "/home_feed": {
			List<FeedRow> seen = new ArrayList<>();
			for (int i = feed.size() - 1; i >= 0; i--) {
				FeedRow f = feed.get(i);
				if (email.equals(f.who) || email.equals(f.whom) || connected(email, f.who)
						|| (f.whom != null && connected(email, f.whom)))
					seen.add(f);
			}
			int first = (int) num(q.getOrDefault("number", "0")) * FEED_PAGE;
			StringBuilder sb = new StringBuilder();
			for (int i = Math.max(first, 0); i < Math.min(first + FEED_PAGE, seen.size()); i++) {
				FeedRow f = seen.get(i);
				sb.append(json("who_email", f.who, "whom_time",
						GMT_TEXT.format(Instant.ofEpochMilli(f.time).atZone(ZoneOffset.UTC)), "description", f.text))
						.append('\n');
			}
			return text(sb.toString());
		}
		// ---- places
		case "/place_autocomplete": {
			String input = q.getOrDefault("input", "").toLowerCase(Locale.ROOT);
			// Unlike Google's Places Autocomplete, whose reply also carries a status such as "OK"
			// or "ZERO_RESULTS" and gives each prediction a place_id and more, this returns only
			// the descriptions from the fixed PLACES list that contain the input,
			// case-insensitively. It ignores any key or other parameter.
			StringBuilder sb = new StringBuilder("{\"predictions\":[");
			boolean first = true;
			for (String p : PLACES)
				if (p.toLowerCase(Locale.ROOT).contains(input)) {
					sb.append(first ? "" : ",").append(json("description", p));
					first = false;
				}
			return new Reply(200, "application/json; charset=utf-8",
					sb.append("]}").toString().getBytes(StandardCharsets.UTF_8));
		}
		default:
			return notFound();
		}
	}

	// ---- helpers over the stored data

	static User register(String email, String pass) {
		User u = new User();
		u.email = email;
		u.pass = pass;
		users.put(email, u);
		return u;
	}

	/** "a,b,sid": a "yes" for a good pair, b "yes" while seeking/providing were never saved. */
	static String loginReply(User u) {
		String sid = "s" + (++sessionCounter) + Long.toHexString(System.nanoTime());
		sessions.put(sid, u.email);
		return "yes," + (u.willingSaved ? "no" : "yes") + "," + sid;
	}

	static boolean connected(String a, String b) {
		return connections.contains(a + "\n" + b);
	}

	static boolean listed(String path, String email, User me, User u) {
		if (path.equals("/user_connections"))
			return connected(email, u.email);
		if (path.equals("/user_requests"))
			return requests.contains(u.email + "\n" + email);
		if (me == null || connected(email, u.email) || requests.contains(email + "\n" + u.email))
			return false;
		String[] seek = me.seeking.split(","), give = u.providing.split(",");
		for (int i = 0; i < Math.min(seek.length, give.length); i++)
			if (seek[i].contains("1") && give[i].contains("1"))
				return true;
		return false;
	}

	static boolean inGroup(User u, String group) {
		for (String g : u.groups.split(","))
			if (!group.isEmpty() && g.trim().equalsIgnoreCase(group))
				return true;
		return false;
	}

	static boolean near(User a, User b, double miles) {
		double reach = miles * DEGREES_PER_MILE;
		return Math.abs(num(a.lat) - num(b.lat)) <= reach && Math.abs(num(a.lon) - num(b.lon)) <= reach;
	}

	static String name(String email) {
		User u = users.get(email);
		return u == null || u.name.isEmpty() ? email : u.name;
	}

	static void addFeed(String who, String whom, String text) {
		FeedRow f = new FeedRow();
		f.who = who;
		f.whom = whom;
		f.text = text;
		f.time = System.currentTimeMillis();
		feed.add(f);
	}

	static String eventJson(Event e) {
		User by = users.get(e.by);
		return json("name", e.name, "time", e.from + " - " + e.to, "email", e.by, "date", e.date, "month", e.month,
				"year", e.year, "description", e.description, "place", e.place, "type", e.type, "fromtime",
				e.fromtime, "totime", e.totime, "event_by", by == null ? e.by : name(e.by), "designation",
				by == null ? "" : by.position);
	}

	/** "9:5" -> "09:05"; anything else as given. */
	static String hhmm(String t) {
		String[] p = t.trim().split(":");
		if (p.length != 2 || !p[0].matches("\\d{1,2}") || !p[1].matches("\\d{1,2}"))
			return t.trim();
		return String.format("%02d:%02d", Integer.parseInt(p[0]), Integer.parseInt(p[1]));
	}

	/** Month name ("March", "mar") -> 1..12, or -1. */
	static int monthNumber(String month) {
		String m = month.trim().toLowerCase(Locale.ROOT);
		for (int i = 0; i < MONTHS.length; i++)
			if (m.startsWith(MONTHS[i]))
				return i + 1;
		return -1;
	}

	// ---- plain helpers

	static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The parameter's value when given and not empty, else the old value. */
	static String pick(Map<String, String> q, String key, String old) {
		String v = q.get(key);
		return v == null || v.isEmpty() ? old : v;
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null)
			return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			q.putIfAbsent(decode(k), decode(v));
		}
		return q;
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) { // a stray '%' in a raw value
			return s;
		}
	}

	/** One JSON object of string values from key, value pairs. */
	static String json(String... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2)
			sb.append(i == 0 ? "" : ",").append(quote(kv[i])).append(':').append(quote(kv[i + 1]));
		return sb.append('}').toString();
	}

	static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : (s == null ? "" : s).toCharArray()) {
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c == '\n')
				sb.append("\\n");
			else if (c < 0x20 || c == '\u2028' || c == '\u2029')
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.append('"').toString();
	}

	static Reply text(String s) {
		return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static Reply html(String inner) {
		return new Reply(200, "text/html; charset=utf-8",
				("<!DOCTYPE html><html><body>" + inner + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	static Reply notFound() {
		return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
	}
}
