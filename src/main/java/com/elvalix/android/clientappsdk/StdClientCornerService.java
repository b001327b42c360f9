/*
 * Calls the remote ApiAccess endpoint over HTTP and turns its JSON reply into an ApiAccess.
 * getApiAccess sends login credentials as a GET query, and ensureApiAccess sends a participant as
 * a JSON POST body. Both build the URL from the base class's service URL, read the whole reply
 * into one string, parse it with Gson into GetApiAccessResponse, and return Api only when
 * ResultCode equals the text of eResultCode.Success. Each call makes its own HttpClient and shuts
 * it down in finally, so calls share no connection state. Every failure inside the request block
 * reaches the caller as ServiceAccessException.
 */
package com.elvalix.android.clientappsdk;

import android.net.Uri;

import com.elvalix.android.clientappsdk.models.ApiAccess;
import com.elvalix.android.clientappsdk.models.EventParticipant;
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
import org.apache.http.protocol.HTTP;

class StdClientCornerService extends ClientAppServiceBase implements IClientCornerService {

    /**
     * The three values go as URL-encoded query parameters, so a value such as "a b&c" cannot split
     * into extra parameters.
     */
    @Override
    public ApiAccess getApiAccess(String userName,
            String passcode,
            String clientAppId )
            throws ServiceAccessException {

        String serviceUrl = getServiceUrl();

        String urlData = "UserName=" + Uri.encode(userName) + "&" +
                "Passcode=" + Uri.encode(passcode) + "&" +
                "ClientAppId=" + Uri.encode(clientAppId);

        HttpClient client = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(serviceUrl + "ApiAccess/?" + urlData);
        httpGet.addHeader("accept", "application/json");
        try {
            HttpResponse response = client.execute(httpGet);
            InputStream content = response.getEntity().getContent();
            BufferedReader br = new BufferedReader(new InputStreamReader(content));

            StringBuilder retJsonValues = new StringBuilder();
            String rin = "";
            // readLine drops line breaks and the lines are joined with nothing between them. Valid
            // JSON still parses, because it never needs whitespace between tokens.
            while ((rin = br.readLine()) != null) {
                retJsonValues.append(rin);
            }

            String retData = retJsonValues.toString();

            if (br != null) br.close();

            if (content != null) content.close();

            GetApiAccessResponse resp;
            Gson gson = new Gson();

            // An empty body makes fromJson return null. Reading resp.ResultCode then throws
            // NullPointerException, which the last catch wraps. A reply without ResultCode fails
            // the same way.
            resp = gson.fromJson(retData, GetApiAccessResponse.class);

            // The comparison is on text. Success is 0, so only the exact string "0" succeeds, and
            // any other code, such as "52", goes to the error branch.
            if (resp.ResultCode.equals(Integer.toString(eResultCode.Success.get_value()))) {

                return resp.Api;
            } else {
                // The message is the service text followed by the code in parentheses. The last
                // catch below catches this exception and throws a new ServiceAccessException with
                // the same message, keeping this one as its cause.
                String errMsg = resp.Message + " (" + resp.ResultCode + ")";
                throw new ServiceAccessException(errMsg);
            }
        } catch (ClientProtocolException ex) {
            // ClientProtocolException must be caught before IOException, its supertype, or Java
            // would reject the catch. All four catches wrap the error the same way.
            throw new ServiceAccessException(ex.getMessage(), ex);
        } catch (IOException ex) {
            throw new ServiceAccessException(ex.getMessage(), ex);
        } catch (JsonSyntaxException ex) {
            throw new ServiceAccessException(ex.getMessage(), ex);
        } catch (Exception ex) {
            throw new ServiceAccessException(ex.getMessage(), ex);
        } finally {
            // When HttpClient instance is no longer needed,
            // shut down the connection manager to ensure
            // immediate deallocation of all system resources
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Bad arguments are rejected before any network use. They are thrown as
     * IllegalArgumentException outside the try block, so they are not wrapped in
     * ServiceAccessException. An empty clientAppId is rejected as well as null.
     */
    @Override
    public ApiAccess ensureApiAccess(EventParticipant participant, String clientAppId) throws ServiceAccessException {

        if (participant == null) {
            throw new IllegalArgumentException("participant");
        }

        if (clientAppId == null || clientAppId.length() <= 0) {
            throw new IllegalArgumentException("clientAppId cannot be null or empty");
        }

        EnsureApiAccessRequest authReq = new EnsureApiAccessRequest();
        authReq.Participant = participant;
        authReq.ClientAppId = clientAppId;

        String serviceUrl = getServiceUrl();
        HttpClient client = new DefaultHttpClient();
        // The data goes in the JSON body, so the URL carries no query after "?".
        HttpPost httpPost = new HttpPost(serviceUrl + "ApiAccess/?");

        try {
            String json = new Gson().toJson(authReq);

            StringEntity se;

            // The JSON string is encoded as UTF-8 bytes for the body.
            se = new StringEntity(json, HTTP.UTF_8);

            httpPost.setEntity(se);
            httpPost.setHeader("Content-Type", "application/json");
            httpPost.setHeader("Accept", "application/json");

            HttpResponse response = client.execute(httpPost);
            InputStream content = response.getEntity().getContent();
            BufferedReader br = new BufferedReader(new InputStreamReader(content));

            StringBuilder retJsonValues = new StringBuilder();
            String rin = "";
            while ((rin = br.readLine()) != null) {
                retJsonValues.append(rin);
            }

            String retData = retJsonValues.toString();

            if (br != null) br.close();

            if (content != null) content.close();

            GetApiAccessResponse resp;
            Gson gson = new Gson();

            // The reply is parsed and tested just as in getApiAccess, including the empty-body and
            // missing-ResultCode cases.
            resp = gson.fromJson(retData, GetApiAccessResponse.class);

            if (resp.ResultCode.equals(Integer.toString(eResultCode.Success.get_value()))) {

                return resp.Api;

            } else {

                String errMsg = resp.Message + " (" + resp.ResultCode + ")";
                throw new ServiceAccessException(errMsg);
            }
        } catch (ClientProtocolException ex) {
            throw new ServiceAccessException(ex.getMessage(), ex);
        } catch (IOException ex) {
            throw new ServiceAccessException(ex.getMessage(), ex);
        } catch (JsonSyntaxException ex) {
            throw new ServiceAccessException(ex.getMessage(), ex);
        } catch (Exception ex) {
            throw new ServiceAccessException(ex.getMessage(), ex);
        } finally {
            // When HttpClient instance is no longer needed,
            // shut down the connection manager to ensure
            // immediate deallocation of all system resources
            client.getConnectionManager().shutdown();
        }
    }
}
