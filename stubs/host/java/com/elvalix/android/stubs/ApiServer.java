// Stand-in for the web API service that apisdk calls (logins, applications, event leaders, events,
// reminders, call records, client application versions), plus plain pages for the account web screens.
package com.elvalix.android.stubs;

import com.elvalix.android.apisdk.models.ClientApplication;
import com.elvalix.android.apisdk.models.EventCDR;
import com.elvalix.android.apisdk.models.EventLeader;
import com.elvalix.android.apisdk.models.EventParticipant;
import com.elvalix.android.apisdk.models.EventReminder;
import com.elvalix.android.apisdk.models.EventTransItem;
import com.elvalix.android.apisdk.models.EventTransaction;
import com.elvalix.android.apisdk.models.WPAppAccount;
import com.elvalix.android.apisdk.models.WPApplication;
import com.elvalix.android.apisdk.models.WPLogin;
import com.elvalix.android.apisdk.models.eEventFrequency;
import com.elvalix.android.apisdk.models.eEventReminderStatus;
import com.elvalix.android.apisdk.models.eEventType;
import com.elvalix.android.stubs.StubServers.Seed;
import com.elvalix.android.stubs.StubServers.SeedEvent;
import com.elvalix.android.stubs.StubServers.SeedLogin;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static com.elvalix.android.stubs.StubServers.GSON;
import static com.elvalix.android.stubs.StubServers.copy;

class ApiServer {

	private static final Set<String> ROUTES = new HashSet<>(Arrays.asList("GET Login/", "GET Applications/", "GET ClientApp/",
			"GET Event/", "POST Event", "PUT Event", "GET EventLeader/", "POST EventParticipant", "GET EventReminderMethod/",
			"POST Events", "GET Events/", "GET EventCDR/", "GET EventReminder/", "POST EventReminder", "PUT EventReminder/update",
			"PUT EventReminder/remove"));

	/** A failed call: its eResultCode value and message. */
	private static class ApiError extends Exception {
		final int code;

		ApiError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final Seed mSeed;
	private int mNextId = 5000;

	ApiServer(HttpServer server, Seed seed) {
		mSeed = seed;
		for (SeedEvent e : seed.Events) fill(e.Event);
		server.createContext("/api/", this::handle);
	}

	private void handle(HttpExchange ex) throws IOException {
		synchronized (mSeed) {
			respond(ex);
		}
	}

	private void respond(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath().substring("/api/".length());
		if (method.equals("GET") && path.startsWith("web/")) {
			webScreen(ex, path);
			return;
		}
		if (!ROUTES.contains(method + " " + path)) {
			StubServers.send(ex, 404, null, null);
			return;
		}
		JsonObject out = new JsonObject();
		try {
			if (method.equals("GET")) {
				get(path, checkQuery(ex.getRequestURI().getRawQuery()), out);
			} else {
				JsonObject body = StubServers.obj(StubServers.body(ex));
				checkBody(body);
				send(method + " " + path, body, out);
			}
			out.addProperty("ResultCode", "0");
			out.addProperty("Message", "Success");
		} catch (ApiError e) {
			out = result(e.code, e.getMessage());
		} catch (RuntimeException e) {
			out = result(50, "Failure: " + e);
		}
		out.addProperty("Version", "1.0");
		StubServers.sendJson(ex, 200, out);
	}

	private static JsonObject result(int code, String message) {
		JsonObject out = new JsonObject();
		out.addProperty("ResultCode", String.valueOf(code));
		out.addProperty("Message", message);
		return out;
	}

	// ---------- signing: QueryHash = md5(query before &QueryHash=), Signature = md5(QueryHash + AccessKey) ----------

	private Map<String, String> checkQuery(String rawQuery) throws ApiError {
		int i = rawQuery == null ? -1 : rawQuery.indexOf("&QueryHash=");
		if (i < 0) throw new ApiError(51, "Invalid request");
		Map<String, String> q = StubServers.query(rawQuery);
		if (!StubServers.md5(rawQuery.substring(0, i)).equals(q.get("QueryHash"))) throw new ApiError(54, "Invalid query hash");
		checkSignature(q.get("AccessId"), q.get("QueryHash"), q.get("Signature"));
		return q;
	}

	/** The signed text of a POST or PUT is not sent, so only the signature over its hash can be checked. */
	private void checkBody(JsonObject body) throws ApiError {
		String accessId = str(body, "AccessId");
		checkSignature(accessId == null ? null : StubServers.decode(accessId), str(body, "QueryHash"), str(body, "Signature"));
	}

	private void checkSignature(String accessId, String queryHash, String signature) throws ApiError {
		String key = accessId == null ? null : mSeed.accessKeys.get(accessId);
		if (key == null) throw new ApiError(52, "Invalid access id");
		if (!StubServers.md5(queryHash + key).equals(signature)) throw new ApiError(55, "Invalid signature");
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	// ---------- GET calls ----------

	private void get(String path, Map<String, String> q, JsonObject out) throws ApiError {
		switch (path) {
		case "Login/": {
			SeedLogin l = mSeed.login(q.get("UserName"));
			if (l == null || !l.Login.Password.equals(q.get("Passcode"))) throw new ApiError(100, "Invalid login information");
			WPLogin login = copy(l.Login, WPLogin.class);
			login.Password = null;
			out.add("Login", GSON.toJsonTree(login));
			break;
		}
		case "Applications/":
			out.add("Applications", GSON.toJsonTree(applications(login(q.get("LoginName")))));
			break;
		case "ClientApp/": {
			ClientApplication app = null;
			for (ClientApplication a : mSeed.ClientApplications) {
				if (String.valueOf(a.ApplicationID).equals(q.get("ApplicationID"))) app = a;
			}
			if (app == null) throw new ApiError(200, "Invalid client application type");
			out.add("Application", GSON.toJsonTree(app));
			break;
		}
		case "Event/":
			out.add("Event", GSON.toJsonTree(view(event(q.get("EventId")))));
			break;
		case "EventLeader/": {
			String leaderId = q.get("LeaderId");
			if ("true".equals(q.get("ByWpAppAccountId"))) {
				WPAppAccount a = account(q.get("WpAccountId"));
				leaderId = a == null ? null : a.LeaderId;
			}
			out.add("Leader", GSON.toJsonTree(leader(leaderId)));
			break;
		}
		case "EventReminderMethod/":
			out.add("Methods", GSON.toJsonTree(mSeed.ReminderMethods));
			break;
		case "Events/": {
			List<EventTransItem> items = eventItems(login(q.get("LoginName")), StubServers.parseDate(q.get("StartDT")), StubServers.parseDate(q.get("EndDT")));
			out.addProperty("Total", items.size());
			out.add("EventItems", GSON.toJsonTree(items));
			break;
		}
		case "EventCDR/": {
			String id = event(q.get("EventId")).Event.EventId;
			for (EventCDR c : mSeed.CallRecords) {
				if (c.EventId.equals(id)) out.add("Details", GSON.toJsonTree(c));
			}
			break;
		}
		case "EventReminder/": {
			String id = event(q.get("EventId")).Event.EventId, participantId = q.get("ParticipantId");
			List<EventReminder> rs = new ArrayList<>();
			for (EventReminder r : reminders(id)) {
				if (participantId == null || participantId.isEmpty() || participantId.equals(r.ParticipantId)) rs.add(r);
			}
			out.add("Reminders", GSON.toJsonTree(rs));
			break;
		}
		default:
			throw new ApiError(51, "Invalid request");
		}
	}

	private SeedLogin login(String loginName) throws ApiError {
		SeedLogin l = mSeed.login(loginName);
		if (l == null) throw new ApiError(100, "Invalid login information");
		return l;
	}

	/** The login's applications in catalogue order, each with the login's accounts. */
	private List<WPApplication> applications(SeedLogin l) throws ApiError {
		List<WPApplication> apps = new ArrayList<>();
		for (WPApplication a : mSeed.Applications) {
			WPAppAccount[] accounts = l.Accounts.get(String.valueOf(a.ApplicationID));
			if (accounts != null && accounts.length > 0) {
				WPApplication app = copy(a, WPApplication.class);
				app.Accounts = accounts;
				apps.add(app);
			}
		}
		if (apps.isEmpty()) throw new ApiError(101, "No application account found for login");
		return apps;
	}

	private WPAppAccount account(String accountId) {
		for (SeedLogin l : mSeed.Logins) {
			for (WPAppAccount[] accounts : l.Accounts.values()) {
				for (WPAppAccount a : accounts) {
					if (a.AccountId.equals(accountId)) return a;
				}
			}
		}
		return null;
	}

	private EventLeader leader(String leaderId) throws ApiError {
		for (EventLeader ld : mSeed.Leaders) {
			if (ld.LeaderId.equals(leaderId)) return ld;
		}
		throw new ApiError(59, "Record cannot be found");
	}

	private SeedEvent event(String eventId) throws ApiError {
		for (SeedEvent e : mSeed.Events) {
			if (e.Event.EventId.equals(eventId)) return e;
		}
		throw new ApiError(59, "Record cannot be found");
	}

	private List<EventReminder> reminders(String eventId) {
		List<EventReminder> rs = new ArrayList<>();
		for (EventReminder r : mSeed.Reminders) {
			if (r.EventId.equals(eventId)) rs.add(r);
		}
		return rs;
	}

	/** The full event: its leader, the leader's numbers where the event has none, reminders and call records. */
	private EventTransaction view(SeedEvent e) throws ApiError {
		EventTransaction t = copy(e.Event, EventTransaction.class);
		t.Leader = leader(e.LeaderId);
		if (t.TollfreeNbr == null) t.TollfreeNbr = t.Leader.TollFreeNbr;
		if (t.LeaderDialInNbr == null) t.LeaderDialInNbr = t.Leader.MeetMeNbr;
		t.Reminders = reminders(t.EventId).toArray(new EventReminder[0]);
		for (EventCDR c : mSeed.CallRecords) {
			if (c.EventId.equals(t.EventId)) t.CDRInfo = c;
		}
		return t;
	}

	/** Events of the login's MyEvents leaders in the range; a recurring master lists each occurrence not yet built. */
	private List<EventTransItem> eventItems(SeedLogin l, Date start, Date end) throws ApiError {
		if (start == null || end == null) throw new ApiError(51, "Invalid request");
		Set<String> leaderIds = new HashSet<>();
		for (WPAppAccount a : l.Accounts.getOrDefault("12", new WPAppAccount[0])) leaderIds.add(a.LeaderId);
		List<EventTransItem> items = new ArrayList<>();
		for (SeedEvent e : mSeed.Events) {
			if (!leaderIds.contains(e.LeaderId)) continue;
			if (e.PeriodDays > 0) {
				for (int seq = 1; seq <= e.Occurrences; seq++) {
					Date d = occurrence(e, seq);
					if (!d.before(start) && !d.after(end) && built(e, seq) == null) items.add(item(e, d, seq, ""));
				}
			} else if (!e.Event.ConferenceDate.before(start) && !e.Event.ConferenceDate.after(end)) {
				items.add(item(e, e.Event.ConferenceDate, e.Event.SeqNum, e.Event.EventId));
			}
		}
		items.sort((a, b) -> StubServers.parseDate(a.ConferenceDate).compareTo(StubServers.parseDate(b.ConferenceDate)));
		return items;
	}

	private EventTransItem item(SeedEvent e, Date date, int seq, String eventId) throws ApiError {
		EventLeader ld = leader(e.LeaderId);
		EventTransItem i = new EventTransItem();
		i.EventId = eventId;
		i.ConferenceDate = StubServers.formatDate(date);
		i.ConfDuration = e.Event.ConfDuration;
		i.ConfFrequency = e.ConfFrequency;
		i.ConferenceNumber = ld.ConferenceNumber;
		i.ConferenceSubject = e.Event.ConferenceSubject;
		i.LeaderFName = ld.getFirstName();
		i.LeaderLName = ld.getLastName();
		i.Organization = ld.Organization;
		i.RequiresPasscode = e.Event.RequiresPasscode;
		i.RunID = e.Event.RunID;
		i.SeqNum = seq;
		i.StatusID = e.Event.StatusID;
		i.TimezoneName = e.Event.TimezoneName;
		return i;
	}

	private static Date occurrence(SeedEvent master, int seq) {
		Calendar c = Calendar.getInstance();
		c.setTime(master.Event.ConferenceDate);
		c.add(Calendar.DAY_OF_MONTH, (seq - 1) * master.PeriodDays);
		return c.getTime();
	}

	private SeedEvent built(SeedEvent master, int seq) {
		for (SeedEvent e : mSeed.Events) {
			if (e.PeriodDays == 0 && e.Event.RunID == master.Event.RunID && e.Event.SeqNum == seq) return e;
		}
		return null;
	}

	// ---------- POST and PUT calls ----------

	private void send(String route, JsonObject b, JsonObject out) throws ApiError {
		switch (route) {
		case "POST Event": {
			EventTransaction t = GSON.fromJson(b, EventTransaction.class);
			if (t.ConferenceDate == null || t.CreateDate == null) throw new ApiError(51, "Invalid request");
			SeedEvent e = new SeedEvent();
			e.LeaderId = leader(str(b, "LeaderId")).LeaderId;
			e.ConfFrequency = t.ConfType == eEventType.AlwaysOn ? eEventFrequency.OnDemand : eEventFrequency.OneTime;
			e.Event = t;
			t.EventId = newId("EV-");
			t.iCalendarID = UUID.randomUUID();
			t.LastModified = t.CreateDate;
			t.LastModifiedBy = t.CreateBy;
			if (t.RequiresPasscode) t.LeaderPasscode = String.valueOf(mNextId++);
			for (EventReminder r : t.Reminders == null ? new EventReminder[0] : t.Reminders) {
				r.EventId = t.EventId;
				addReminder(r);
			}
			t.Reminders = null;
			fill(t);
			mSeed.Events.add(e);
			out.addProperty("EventId", t.EventId);
			out.addProperty("iCalendarId", t.iCalendarID.toString());
			break;
		}
		case "PUT Event": {
			EventTransaction u = GSON.fromJson(b, EventTransaction.class);
			EventTransaction t = event(u.EventId).Event;
			t.ConferenceDate = u.ConferenceDate;
			t.ConfDuration = u.ConfDuration;
			t.ConferenceSubject = u.ConferenceSubject;
			t.ConferenceDetails = u.ConferenceDetails;
			t.OwnerName = u.OwnerName;
			t.OwnerPhone = u.OwnerPhone;
			t.OwnerEmail = u.OwnerEmail;
			t.StatusID = u.StatusID;
			t.TimezoneName = u.TimezoneName;
			t.LastModified = u.LastModified;
			t.LastModifiedBy = u.LastModifiedBy;
			t.HasWebEcho = u.HasWebEcho;
			t.GuestPasscode = u.GuestPasscode;
			t.RegRequired = u.RegRequired;
			if (u.RequiresPasscode && t.LeaderPasscode == null) t.LeaderPasscode = String.valueOf(mNextId++);
			t.RequiresPasscode = u.RequiresPasscode;
			fill(t);
			break;
		}
		case "POST EventParticipant": {
			JsonObject in = b.getAsJsonObject("Participant");
			EventParticipant p = GSON.fromJson(in, EventParticipant.class);
			EventParticipant known = null;
			for (EventParticipant k : mSeed.Participants) {
				if (k.ParticipantId.equals(p.ParticipantId) || (p.Email != null && p.Email.equalsIgnoreCase(k.Email))) known = k;
			}
			if (known == null) {
				p.ParticipantId = newId("P-");
				if (p.PIN == null) p.PIN = String.valueOf(mNextId++);
				mSeed.Participants.add(p);
				known = p;
			} else {
				JsonObject merged = GSON.toJsonTree(known).getAsJsonObject();
				for (Map.Entry<String, JsonElement> en : in.entrySet()) {
					if (!en.getKey().equals("ParticipantId")) merged.add(en.getKey(), en.getValue());
				}
				mSeed.Participants.set(mSeed.Participants.indexOf(known), known = GSON.fromJson(merged, EventParticipant.class));
			}
			out.add("Participant", GSON.toJsonTree(known));
			break;
		}
		case "POST Events": {
			EventTransItem item = GSON.fromJson(b.get("EventItem"), EventTransItem.class);
			if (item.EventId != null && !item.EventId.isEmpty()) {
				out.add("EventTran", GSON.toJsonTree(view(event(item.EventId))));
				break;
			}
			SeedEvent master = null;
			for (SeedEvent e : mSeed.Events) {
				if (e.PeriodDays > 0 && e.Event.RunID == item.RunID) master = e;
			}
			if (master == null || item.SeqNum < 1 || item.SeqNum > master.Occurrences) throw new ApiError(59, "Record cannot be found");
			SeedEvent e = built(master, item.SeqNum);
			if (e == null) {
				e = new SeedEvent();
				e.LeaderId = master.LeaderId;
				e.ConfFrequency = master.ConfFrequency;
				e.Event = copy(master.Event, EventTransaction.class);
				e.Event.EventId = newId("EV-");
				e.Event.iCalendarID = UUID.randomUUID();
				e.Event.SeqNum = item.SeqNum;
				e.Event.ConferenceDate = occurrence(master, item.SeqNum);
				mSeed.Events.add(e);
			}
			out.add("EventTran", GSON.toJsonTree(view(e)));
			break;
		}
		case "POST EventReminder": {
			EventReminder[] rs = GSON.fromJson(b.get("Reminders"), EventReminder[].class);
			for (EventReminder r : rs) {
				if (r.EventId == null || !exists(r.EventId)) throw new ApiError(58, "Record cannot be created");
			}
			JsonArray ids = new JsonArray();
			for (EventReminder r : rs) ids.add(addReminder(r));
			out.add("ReminderIds", ids);
			break;
		}
		case "PUT EventReminder/update": {
			EventReminder r = GSON.fromJson(b.get("Reminder"), EventReminder.class);
			EventReminder old = reminder(r.ReminderId);
			if (old == null) throw new ApiError(60, "Record cannot be updated");
			r.EventId = old.EventId;
			r.CreatedBy = old.CreatedBy;
			r.CreatedOn = old.CreatedOn;
			r.ModifiedOn = StubServers.formatDate(new Date());
			mSeed.Reminders.set(mSeed.Reminders.indexOf(old), r);
			break;
		}
		case "PUT EventReminder/remove": {
			String[] ids = GSON.fromJson(b.get("ReminderIds"), String[].class);
			for (String id : ids) {
				if (reminder(id) == null) throw new ApiError(61, "Record cannot be deleted");
			}
			for (Iterator<EventReminder> it = mSeed.Reminders.iterator(); it.hasNext();) {
				if (Arrays.asList(ids).contains(it.next().ReminderId)) it.remove();
			}
			break;
		}
		default:
			throw new ApiError(51, "Invalid request");
		}
	}

	private boolean exists(String eventId) {
		try {
			return event(eventId) != null;
		} catch (ApiError e) {
			return false;
		}
	}

	private EventReminder reminder(String id) {
		for (EventReminder r : mSeed.Reminders) {
			if (r.ReminderId.equals(id)) return r;
		}
		return null;
	}

	private String addReminder(EventReminder r) {
		r.ReminderId = newId("R-");
		r.Status = eEventReminderStatus.Scheduled;
		r.CreatedOn = StubServers.formatDate(new Date());
		mSeed.Reminders.add(r);
		return r.ReminderId;
	}

	private String newId(String prefix) {
		return prefix + (mNextId++);
	}

	/** Text fields the client runs through Html.fromHtml must not be null. */
	private static void fill(EventTransaction t) {
		if (t.ConferenceDetails == null) t.ConferenceDetails = "";
		if (t.ConferenceSubject == null) t.ConferenceSubject = "";
		if (t.CreateBy == null) t.CreateBy = "";
		if (t.LastModifiedBy == null) t.LastModifiedBy = "";
		if (t.OwnerName == null) t.OwnerName = "";
		if (t.TimezoneName == null) t.TimezoneName = "";
		if (t.iCalendarID == null) t.iCalendarID = UUID.nameUUIDFromBytes(t.EventId.getBytes());
	}

	// ---------- account web screens ----------

	private void webScreen(HttpExchange ex, String path) throws IOException {
		Map<String, String> q = StubServers.query(ex.getRequestURI().getRawQuery());
		String title = path.substring("web/".length());
		for (WPApplication a : mSeed.Applications) {
			if (title.equals(String.valueOf(a.ApplicationID))) title = a.Title;
		}
		WPAppAccount a = account(q.get("AccountId"));
		String html = "<html><body><h1>" + title + "</h1>" + (a == null ? "" : "<p>" + a.Name + " [" + a.Organization + "]</p>") + "</body></html>";
		StubServers.send(ex, 200, "text/html", html);
	}
}
