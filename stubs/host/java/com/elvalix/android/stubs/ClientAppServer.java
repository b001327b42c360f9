// Stand-in for the client-app service that clientappsdk calls: it checks a login (GET) or a
// participant (POST) and hands out the API server's URL with an access id and key.
package com.elvalix.android.stubs;

import com.elvalix.android.apisdk.models.EventParticipant;
import com.elvalix.android.stubs.StubServers.Seed;
import com.elvalix.android.stubs.StubServers.SeedLogin;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

/**
 * Answers only /clientapp/ApiAccess/. A GET checks UserName and Passcode against the seeded
 * logins, and any other method checks the posted Participant by id or by e-mail plus PIN. A match
 * returns the API URL, access id and key; anything else returns ResultCode 100.
 */
class ClientAppServer {

	private final Seed mSeed;
	private final String mApiUrl;

	ClientAppServer(HttpServer server, String apiUrl, Seed seed) {
		mSeed = seed;
		mApiUrl = apiUrl;
		server.createContext("/clientapp/", this::handle);
	}

	private void handle(HttpExchange ex) throws IOException {
		if (!ex.getRequestURI().getPath().equals("/clientapp/ApiAccess/")) {
			StubServers.send(ex, 404, null, null);
			return;
		}
		JsonObject out = new JsonObject();
		synchronized (mSeed) {
			String accessId = null;
			if (ex.getRequestMethod().equals("GET")) {
				Map<String, String> q = StubServers.query(ex.getRequestURI().getRawQuery());
				SeedLogin l = mSeed.login(q.get("UserName"));
				if (l != null && l.Login.Password.equals(q.get("Passcode"))) accessId = l.AccessId;
			} else {
				EventParticipant p = StubServers.GSON.fromJson(StubServers.obj(StubServers.body(ex)).get("Participant"), EventParticipant.class);
				for (EventParticipant k : mSeed.Participants) {
					if (p != null && (k.ParticipantId.equals(p.ParticipantId) || (p.Email != null && p.Email.equalsIgnoreCase(k.Email) && p.PIN != null && p.PIN.equals(k.PIN)))) {
						accessId = "PA-" + k.ParticipantId;
						if (!mSeed.accessKeys.containsKey(accessId)) mSeed.accessKeys.put(accessId, UUID.randomUUID().toString().substring(0, 12));
					}
				}
			}
			if (accessId == null) {
				out.addProperty("ResultCode", "100");
				out.addProperty("Message", "Invalid login information");
			} else {
				JsonObject api = new JsonObject();
				api.addProperty("AccessUrl", mApiUrl);
				api.addProperty("AccessId", accessId);
				api.addProperty("AccessKey", mSeed.accessKeys.get(accessId));
				out.add("Api", api);
				out.addProperty("ResultCode", "0");
				out.addProperty("Message", "Success");
			}
		}
		out.addProperty("Version", "1.0");
		StubServers.sendJson(ex, 200, out);
	}
}
