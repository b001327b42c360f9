// Stand-in for the CACS service that contexcacssdk calls to command conference bridges: user
// sessions, bridges, conferences and their parties, all held in memory.
package com.elvalix.android.stubs;

import com.elvalix.android.contexcacssdk.models.Bridge;
import com.elvalix.android.contexcacssdk.models.CASConference;
import com.elvalix.android.contexcacssdk.models.CASParty;
import com.elvalix.android.contexcacssdk.models.ConfUpdateInfo;
import com.elvalix.android.stubs.StubServers.Seed;
import com.elvalix.android.stubs.StubServers.SeedConference;
import com.elvalix.android.stubs.StubServers.SeedLogin;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static com.elvalix.android.stubs.StubServers.GSON;

class CacsServer {

	/** A refused request: HTTP status and the CACS error code and message of its body. */
	private static class CacsError extends Exception {
		final int status;
		final int code;

		CacsError(int status, int code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	/** A status with a body, or with none when body is null. */
	private static class Reply {
		final int status;
		final Object body;

		Reply(int status, Object body) {
			this.status = status;
			this.body = body;
		}
	}

	private static class Session {
		String userId;
		String billingCode;
		final Set<String> associated = new HashSet<>();
	}

	/** A conference, its parties (Removed ones kept for updates) and the sequence numbers of its changes. */
	private static class Conf {
		CASConference c;
		final Map<String, CASParty> parties = new LinkedHashMap<>();
		final Map<String, Integer> partySeq = new HashMap<>();
		/** Parties the operator dialled one by one: they answer talking with the operator. */
		final Set<String> called = new HashSet<>();
		int csn = 1;
		int psn;
		String operatorId;
	}

	private static final Set<String> CONNECTING = new HashSet<>(Arrays.asList("NotConnected", "Connecting", "Disconnecting", "Removed"));

	private final Seed mSeed;
	private final Map<String, Session> mSessions = new HashMap<>();
	private final Map<String, Conf> mConfs = new LinkedHashMap<>();
	private int mNextId = 100;

	CacsServer(HttpServer server, Seed seed) {
		mSeed = seed;
		for (SeedConference sc : seed.Conferences) {
			Conf conf = new Conf();
			conf.c = sc.Conference;
			mConfs.put(conf.c.id, conf);
			for (CASParty p : sc.Parties) {
				p.conferenceId = conf.c.id;
				conf.parties.put(p.id, blanks(p));
				touch(conf, p);
			}
		}
		server.createContext("/cacs/", this::handle);
	}

	private void handle(HttpExchange ex) throws IOException {
		String[] p = ex.getRequestURI().getPath().substring("/cacs/".length()).split("/");
		Map<String, String> q = StubServers.query(ex.getRequestURI().getRawQuery());
		String body = StubServers.body(ex);
		synchronized (mSeed) {
			try {
				Reply r = route(ex.getRequestMethod(), p, q, body);
				if (r == null) {
					StubServers.send(ex, 404, null, null);
				} else if (r.body == null) {
					StubServers.send(ex, r.status, null, null);
				} else {
					StubServers.sendJson(ex, r.status, r.body);
				}
			} catch (CacsError e) {
				error(ex, e.status, e.code, e.getMessage());
			} catch (RuntimeException e) {
				error(ex, 500, 50001, e.toString());
			}
		}
	}

	private static void error(HttpExchange ex, int status, int code, String message) throws IOException {
		JsonObject err = new JsonObject();
		err.addProperty("code", code);
		err.addProperty("message", message);
		err.addProperty("status", status);
		StubServers.sendJson(ex, status, err);
	}

	private Reply route(String method, String[] p, Map<String, String> q, String body) throws CacsError {
		boolean post = method.equals("POST");
		String action = q.get("action");
		if (p[0].equals("users")) {
			if (post && p.length == 1) return logIn(GSON.fromJson(body, JsonObject.class));
			if (post && p.length == 2 && "delete".equals(action)) {
				session(p[1]);
				mSessions.remove(p[1]);
				return new Reply(200, null);
			}
			return null;
		}
		if (p[0].equals("bridges") && p.length == 1 && !post) {
			session(q.get("ui"));
			return new Reply(200, mSeed.Bridges);
		}
		if (!p[0].equals("conferences")) return null;
		Session s = session(q.get("ui"));
		if (p.length == 1) {
			if (post) return new Reply(201, activate(s, GSON.fromJson(body, CASConference.class)));
			String bill = q.get("q");
			if (bill == null || !bill.startsWith("bill=")) throw new CacsError(400, 40001, "Missing parameter q=bill=");
			List<CASConference> confs = new ArrayList<>();
			for (Conf c : mConfs.values()) {
				if (bill.substring(5).equals(c.c.billingCode)) confs.add(c.c);
			}
			return new Reply(200, confs);
		}
		Conf conf = mConfs.get(p[1]);
		if (conf == null) throw new CacsError(404, 40401, "Conference not found");
		if (post && p.length == 2 && "associate".equals(action)) {
			s.associated.add(conf.c.id);
			return new Reply(200, null);
		}
		if (!s.associated.contains(conf.c.id)) throw new CacsError(401, 40105, "User not associated with the conference");
		if (p.length == 2) return post ? conference(conf, action, body) : view(conf, q);
		String what = p[2];
		if (what.equals("operator")) {
			if (!post) {
				CASParty op = conf.parties.get(conf.operatorId);
				return new Reply(200, op == null || op.connectState.equals("Removed") ? null : op);
			}
			CASParty in = GSON.fromJson(body, CASParty.class);
			CASParty op = in.id == null ? null : conf.parties.get(in.id);
			if (op == null) op = add(conf, in, "WOC_Operator");
			conf.operatorId = op.id;
			if (op.connectState.equals("NotConnected")) op.connectState = "Connecting";
			touch(conf, op);
			return new Reply(201, op);
		}
		if (p.length == 3 && !post && (what.equals("parties") || what.equals("hosts") || what.equals("guests"))) {
			List<CASParty> list = new ArrayList<>();
			for (CASParty party : conf.parties.values()) {
				boolean host = party.moderator.equals("Moderator");
				if (!party.connectState.equals("Removed") && (what.equals("parties") || host == what.equals("hosts"))) list.add(party);
			}
			return new Reply(200, list);
		}
		if (p.length == 3 && post && what.equals("parties") && "identify".equals(action)) return new Reply(202, null);
		if (p.length == 3 && post && what.equals("party_list")) {
			if (action == null) {
				CASParty[] in = GSON.fromJson(body, CASParty[].class);
				if (in == null || in.length == 0) throw new CacsError(400, 40001, "No parties given");
				List<CASParty> added = new ArrayList<>();
				for (CASParty party : in) added.add(add(conf, party, "Participant"));
				return new Reply(200, added);
			}
			String[] ids = GSON.fromJson(body, String[].class);
			if (ids == null || ids.length == 0) throw new CacsError(400, 40001, "No party ids given");
			for (String id : ids) partyAction(conf, id, action, q, false);
			for (String id : ids) partyAction(conf, id, action, q, true);
			return new Reply(202, null);
		}
		if (p.length == 4 && post && what.equals("parties")) {
			if (action != null) {
				partyAction(conf, p[3], action, q, false);
				partyAction(conf, p[3], action, q, true);
				if (action.equals("call")) conf.called.add(p[3]);
				return new Reply(202, null);
			}
			CASParty party = party(conf, p[3]);
			CASParty in = GSON.fromJson(body, CASParty.class);
			if (in.name != null) party.name = in.name;
			if (in.phoneNumber != null) party.phoneNumber = in.phoneNumber;
			party.hostCtrlLevel = in.hostCtrlLevel;
			touch(conf, party);
			return new Reply(200, party);
		}
		return null;
	}

	private Reply logIn(JsonObject user) throws CacsError {
		if (user == null || !user.has("username") || !user.has("password")) throw new CacsError(400, 40001, "Missing user name or password");
		SeedLogin l = mSeed.login(user.get("username").getAsString());
		if (l == null || !l.Login.Password.equals(user.get("password").getAsString())) throw new CacsError(401, 40101, "Invalid login credentials");
		Session s = new Session();
		s.userId = UUID.randomUUID().toString();
		s.billingCode = user.has("billingCode") ? user.get("billingCode").getAsString() : null;
		mSessions.put(s.userId, s);
		user.remove("password");
		user.addProperty("userId", s.userId);
		user.addProperty("connected", true);
		user.addProperty("key", mSessions.size());
		return new Reply(201, user);
	}

	private Session session(String userId) throws CacsError {
		Session s = userId == null ? null : mSessions.get(userId);
		if (s == null) throw new CacsError(401, 40102, "Invalid user id");
		return s;
	}

	/** Starts a conference on the bridge with the host code under the user's billing code, or finds the one running. */
	private CASConference activate(Session s, CASConference in) throws CacsError {
		if (in == null || in.bridgeId == null || in.hostCode == null) throw new CacsError(400, 40001, "Missing bridgeId or hostCode");
		boolean known = false;
		for (Bridge b : mSeed.Bridges) known |= b.id.equals(in.bridgeId);
		if (!known) throw new CacsError(400, 40002, "Unknown bridge " + in.bridgeId);
		for (Conf c : mConfs.values()) {
			if (c.c.bridgeId.equals(in.bridgeId) && c.c.hostCode.equals(in.hostCode)) {
				s.associated.add(c.c.id);
				return c.c;
			}
		}
		Conf conf = new Conf();
		conf.c = in;
		in.id = "CF-" + (mNextId++);
		in.billingCode = s.billingCode;
		in.active = true;
		mConfs.put(in.id, conf);
		s.associated.add(in.id);
		return in;
	}

	/** The conference and the parties changed since the sequence numbers the client holds. */
	private Reply view(Conf conf, Map<String, String> q) throws CacsError {
		if (!"view".equals(q.get("action"))) return null;
		int csn, psn;
		try {
			csn = Integer.parseInt(q.get("csn"));
			psn = Integer.parseInt(q.get("psn"));
		} catch (NumberFormatException e) {
			throw new CacsError(400, 40002, "csn and psn must be numbers");
		}
		// calls placed since the last look have been answered, disconnects have completed
		for (CASParty party : conf.parties.values()) {
			if (party.connectState.equals("Connecting")) {
				party.connectState = conf.called.remove(party.id) ? "TalkOperator" : "TalkListen";
				party.location = 1;
				touch(conf, party);
			} else if (party.connectState.equals("Disconnecting")) {
				party.connectState = "NotConnected";
				touch(conf, party);
			}
		}
		ConfUpdateInfo info = new ConfUpdateInfo();
		info.conference = conf.csn > csn ? conf.c : null;
		info.parties = new ArrayList<>();
		for (CASParty party : conf.parties.values()) {
			if (conf.partySeq.get(party.id) > psn) info.parties.add(party);
		}
		info.csn = conf.csn;
		info.psn = conf.psn;
		return new Reply(200, info);
	}

	private Reply conference(Conf conf, String action, String body) throws CacsError {
		CASConference c = conf.c;
		if (action == null) {
			CASConference in = GSON.fromJson(body, CASConference.class);
			// Fields the request leaves out stay; the client's Gson always writes the int, so 0 counts as left out.
			if (in.name != null) c.name = in.name;
			if (in.guestCode != null) c.guestCode = in.guestCode;
			if (in.projectCode != null) c.projectCode = in.projectCode;
			if (in.userField1 != null) c.userField1 = in.userField1;
			if (in.accountNumber != null) c.accountNumber = in.accountNumber;
			if (in.allowProjectCode != 0) c.allowProjectCode = in.allowProjectCode;
			conf.csn++;
			return new Reply(200, c);
		}
		switch (action) {
		case "destroy":
			mConfs.remove(c.id);
			for (Session s : mSessions.values()) s.associated.remove(c.id);
			return new Reply(202, null);
		case "start_recording":
			c.recordState = record(c, c.recordState != 1, 1);
			break;
		case "pause_recording":
			c.recordState = record(c, c.recordState == 1, 2);
			break;
		case "stop_recording":
			c.recordState = record(c, c.recordState == 1 || c.recordState == 2, 0);
			break;
		case "lock":
		case "unlock":
			c.secure = action.equals("lock");
			break;
		case "enable_talker_updates":
		case "disable_talker_updates":
			c.talkersEnabled = action.startsWith("enable");
			break;
		default:
			throw new CacsError(400, 40002, "Unknown action " + action);
		}
		conf.csn++;
		return new Reply(202, null);
	}

	private static int record(CASConference c, boolean allowed, int newState) throws CacsError {
		if (!allowed) throw new CacsError(412, 41201, "Recording is in state " + c.recordState);
		return newState;
	}

	/** Checks (apply false) or carries out (apply true) one party action, so a list changes all or nothing. */
	private void partyAction(Conf conf, String id, String action, Map<String, String> q, boolean apply) throws CacsError {
		CASParty party = party(conf, id);
		String st = party.connectState;
		boolean connected = !CONNECTING.contains(st);
		String to;
		switch (action) {
		case "call":
			to = st.equals("NotConnected") ? "Connecting" : null;
			break;
		case "mute":
			to = st.equals("TalkListen") ? "Monitor" : null;
			break;
		case "unmute":
			to = st.equals("Monitor") ? "TalkListen" : null;
			break;
		case "hold":
			to = connected && !st.equals("OnHold") ? "OnHold" : null;
			break;
		case "join":
			to = connected ? "TalkListen" : null;
			break;
		case "remove":
			to = "Removed";
			break;
		case "disconnect":
			to = connected || st.equals("Connecting") ? "Disconnecting" : null;
			break;
		case "identify":
			to = connected ? st : null;
			break;
		case "raise_signal":
		case "cancel_signal":
			to = st;
			if (apply) party.operatorSignal = action.equals("raise_signal");
			break;
		default:
			throw new CacsError(400, 40002, "Unknown action " + action);
		}
		if (to == null) throw new CacsError(412, 41201, "Party " + id + " is " + st);
		if (apply) {
			if (action.equals("hold")) party.location = 1025;
			if (action.equals("join")) party.location = 1;
			party.connectState = to;
			touch(conf, party);
		}
	}

	private CASParty party(Conf conf, String id) throws CacsError {
		CASParty party = conf.parties.get(id);
		if (party == null || party.connectState.equals("Removed")) throw new CacsError(404, 40401, "Party not found");
		return party;
	}

	private CASParty add(Conf conf, CASParty party, String moderator) {
		party.id = "PT-" + (mNextId++);
		party.conferenceId = conf.c.id;
		party.connectState = "NotConnected";
		if (party.moderator == null) party.moderator = moderator;
		if (party.location == 0) party.location = moderator.equals("WOC_Operator") ? 3072 : 1;
		conf.parties.put(party.id, blanks(party));
		touch(conf, party);
		return party;
	}

	/** Stamps a changed party with the next party sequence number and keeps the party count. */
	private static void touch(Conf conf, CASParty party) {
		conf.partySeq.put(party.id, ++conf.psn);
		int count = 0;
		for (CASParty p : conf.parties.values()) count += p.connectState.equals("Removed") ? 0 : 1;
		if (count != conf.c.partiesCount) {
			conf.c.partiesCount = count;
			conf.csn++;
		}
	}

	/** The client copies every CASParty string with new String(x), so none may be null. */
	private static CASParty blanks(CASParty party) {
		try {
			for (Field f : CASParty.class.getFields()) {
				if (f.getType() == String.class && !Modifier.isStatic(f.getModifiers()) && f.get(party) == null) f.set(party, "");
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return party;
	}
}
