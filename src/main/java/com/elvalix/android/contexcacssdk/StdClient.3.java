package com.elvalix.android.contexcacssdk;

import android.util.Log;
import com.elvalix.android.contexcacssdk.models.CASConference;
import com.elvalix.android.contexcacssdk.models.ConfUpdateInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Provides an implementation of Contex CACS API.
 */
class StdClient implements IClient {

    private static final String LOG_TAG = StdClient.class.getName();

    /**
     * Base address prefixed to every request path. Paths are appended directly as
     * "conferences/...", so this value must end with a path separator.
     */
    private String _cacsServiceUrl;

    /**
     * Retrieve the updates to the conference.
     */
    @Override
    public ConfUpdateInfo getConferenceUpdate(String userId, String confId, int csn, int psn) throws ContexCacsException {
        // All arguments are checked before any client or request is created, so bad input never
        // reaches the network. A csn or psn of zero is accepted; only negative values are
        // rejected.
        if (userId == null || userId.length() <= 0) {throw new ContexCacsException("userId cannot be null or blank.");}
        if (confId == null || confId.length() <= 0) {throw new ContexCacsException("confId cannot be null or blank.");}
        if (csn < 0) {throw new ContexCacsException("csn cannot be negative.");}
        if (psn < 0) {throw new ContexCacsException("psn cannot be negative.");}
        Log.i(LOG_TAG, "Retrieving update of call '" + confId + "' with userId '" + userId + ", csn " + csn + " and psn " + psn);
        ConfUpdateInfo ret = new ConfUpdateInfo();
        String url = _cacsServiceUrl;
        HttpClient client = new DefaultHttpClient();
        // The ids and counters go into the URL as given. For example, confId "42", userId "u1",
        // csn 3 and psn 0 give "<base>conferences/42?ui=u1&action=view&csn=3&psn=0".
        HttpGet request = new HttpGet(url + "conferences/" + confId + "?ui=" + userId + "&action=view&csn=" + csn + "&psn=" + psn);
        Log.d(LOG_TAG, "GET '" + request.getURI().toString() + "'");
        try {
            HttpResponse response = client.execute(request);
            // Only 200 yields a result. Every other status ends in a ContexCacsException, so the
            // instance created above is returned only if it is replaced by the parsed body.
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream stream = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                String line;
                StringBuilder builder = new StringBuilder();
                // Lines are joined with no separator. The result is only parsed as JSON, where
                // line breaks between tokens carry no meaning.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                String retData = builder.toString();
                if (reader != null) {reader.close();}
                if (stream != null) {stream.close();}
                Gson gson = new Gson();
                ret = gson.fromJson(retData, ConfUpdateInfo.class);
            } else {
                // For these statuses the body is read as a JSON error, and its code and message
                // are added to the exception text, e.g. "404 <code> <message>". Any other non-200
                // status is reported using only the status line.
                switch (response.getStatusLine().getStatusCode()) {
                    case 400:
                    case 401:
                    case 404:
                    case 500:
                        InputStream stream = response.getEntity().getContent();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                        String line;
                        StringBuilder builder = new StringBuilder();
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                        String retData = builder.toString();
                        if (reader != null) {reader.close();}
                        if (stream != null) {stream.close();}
                        Gson gson = new Gson();
                        Error error = gson.fromJson(retData, Error.class);
                        throw new ContexCacsException(error, response.getStatusLine().getStatusCode() + " " + error.code + " " + error.message);
                    default:
                        throw new ContexCacsException(response.getStatusLine().getStatusCode() + " " + response.getStatusLine().getReasonPhrase());
                }
            }
        } catch (ContexCacsException ex) {
            // Rethrow as-is so the general Exception handler below does not wrap the API errors
            // thrown from the status switch.
            throw ex;
        } catch (ClientProtocolException ex) {
            throw new ContexCacsException(ex.getMessage(), ex);
        } catch (IOException ex) {
            throw new ContexCacsException(ex.getMessage(), ex);
        } catch (JsonSyntaxException ex) {
            throw new ContexCacsException(ex.getMessage(), ex);
        } catch (Exception ex) {
            throw new ContexCacsException(ex.getMessage(), ex);
        } finally {
            // Every call builds its own client, so its connection manager is shut down here on
            // success and on every failure path alike.
            client.getConnectionManager().shutdown();
        }
        return ret;
    }

    /**
     * Update a conference call.
     */
    @Override
    public CASConference updateConference(String userId, CASConference conf) throws ContexCacsException {
        if (userId == null || userId.length() <= 0) {throw new ContexCacsException("userId cannot be null or blank.");}
        if (conf == null) {throw new ContexCacsException("conf cannot be null.");}
        if (conf.id == null || conf.id.length() <= 0) {throw new ContexCacsException("conf.id cannot be null or blank.");}
        Log.i(LOG_TAG, "Updating conf for call '" + conf.id + "' by userId '" + userId + "'");
        CASConference ret;
        String url = _cacsServiceUrl;
        // The conference's own id selects the resource path. It was checked to be non-blank above.
        String callId = conf.id;
        HttpClient client = new DefaultHttpClient();
        HttpPost request = new HttpPost(url + "conferences/" + callId + "?ui=" + userId);
        Log.d(LOG_TAG, "POST '" + request.getURI().toString() + "' with body '" + "'");
        try {
            // The conference is sent as UTF-8 JSON, matching the Content-Type header set below.
            StringEntity se = new StringEntity(new Gson().toJson(conf), "UTF-8");
            request.setEntity(se);
            request.setHeader("Content-Type", "application/json");
            request.addHeader("Accept", "application/json");
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream stream = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                String line;
                StringBuilder builder = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                String retData = builder.toString();
                if (reader != null) {reader.close();}
                if (stream != null) {stream.close();}
                Gson gson = new Gson();
                ret = gson.fromJson(retData, CASConference.class);
            } else {
                // Unlike the other calls, 400 is not listed here, so a 400 response is reported
                // from the status line only.
                switch (response.getStatusLine().getStatusCode()) {
                    case 401:
                    case 404:
                    case 500:
                        InputStream stream = response.getEntity().getContent();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                        String line;
                        StringBuilder builder = new StringBuilder();
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                        String retData = builder.toString();
                        if (reader != null) {reader.close();}
                        if (stream != null) {stream.close();}
                        Gson gson = new Gson();
                        Error error = gson.fromJson(retData, Error.class);
                        throw new ContexCacsException(error, response.getStatusLine().getStatusCode() + " " + error.code + " " + error.message);
                    default:
                        throw new ContexCacsException(response.getStatusLine().getStatusCode() + " " + response.getStatusLine().getReasonPhrase());
                }
            }
        } catch (ContexCacsException ex) {
            throw ex;
        } catch (ClientProtocolException ex) {
            throw new ContexCacsException(ex.getMessage(), ex);
        } catch (IOException ex) {
            throw new ContexCacsException(ex.getMessage(), ex);
        } catch (JsonSyntaxException ex) {
            throw new ContexCacsException(ex.getMessage(), ex);
        } catch (Exception ex) {
            throw new ContexCacsException(ex.getMessage(), ex);
        } finally {
            client.getConnectionManager().shutdown();
        }
        return ret;
    }

    /**
     * End a conference call.
     */
    @Override
    public void endConference(String userId, String confId) throws ContexCacsException {
        if (userId == null || userId.length() <= 0) {throw new ContexCacsException("userId cannot be null or blank.");}
        if (confId == null || confId.length() <= 0) {throw new ContexCacsException("confId cannot be null or blank.");}
        Log.i(LOG_TAG, "Destroying call '" + confId + "' with userId '" + userId + "'");
        String url = _cacsServiceUrl;
        HttpClient client = new DefaultHttpClient();
        // The destroy action is selected by the query parameter, and the POST is sent with no
        // body.
        HttpPost request = new HttpPost(url + "conferences/" + confId + "?ui=" + userId + "&action=destroy");
        Log.d(LOG_TAG, "POST '" + request.getURI().toString() + "'");
        try {
            HttpResponse response = client.execute(request);
            // Ending a call succeeds only on 202 Accepted. Any other status, including 200, falls
            // into the switch and throws.
            if (response.getStatusLine().getStatusCode() == 202) {
                // success
            } else {
                // Same error mapping as the other calls: 400, 401, 404 and 500 carry a JSON error
                // body.
                switch (response.getStatusLine().getStatusCode()) {
                    case 400:
                    case 401:
                    case 404:
                    case 500:
                        InputStream stream = response.getEntity().getContent();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                        String line;
                        StringBuilder builder = new StringBuilder();
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                        String retData = builder.toString();
                        if (reader != null) {reader.close();}
                        if (stream != null) {stream.close();}
                        Gson gson = new Gson();
                        Error error = gson.fromJson(retData, Error.class);
                        throw new ContexCacsException(error, response.getStatusLine().getStatusCode() + " " + error.code + " " + error.message);
                    default:
                        throw new ContexCacsException(response.getStatusLine().getStatusCode() + " " + response.getStatusLine().getReasonPhrase());
                }
            }
        } catch (ContexCacsException ex) {
            throw ex;
        } catch (ClientProtocolException ex) {
            throw new ContexCacsException(ex.getMessage(), ex);
        } catch (IOException ex) {
            throw new ContexCacsException(ex.getMessage(), ex);
        } catch (JsonSyntaxException ex) {
            throw new ContexCacsException(ex.getMessage(), ex);
        } catch (Exception ex) {
            throw new ContexCacsException(ex.getMessage(), ex);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
