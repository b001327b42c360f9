package com.elvalix.android.contexcacssdk;

import android.util.Log;
import com.elvalix.android.contexcacssdk.models.CASParty;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

/**
 * Implements IClient over the Apache HttpClient. Each call builds its own DefaultHttpClient and
 * shuts its connection manager down in finally, so no connection state is shared between calls.
 */
class StdClient implements IClient {

	private static final String LOG_TAG = StdClient.class.getName();
	
	/**
	 * Path segments are appended straight after this value with no separator, so it must end in
	 * '/'. For example, a base ending in '/' gives '<base>conferences/42/parties?ui=7'.
	 */
	private String _cacsServiceUrl;
	
	/********************************************************************************
	 * Getting party information
	 */
	
	@Override
	public List<CASParty> getParties(String userId, String confId, boolean isForAll,
			boolean isForHost)
			throws ContexCacsException {
		if (userId == null || userId.length() <= 0)
        {
            throw new ContexCacsException("userId cannot be null or blank.");
        }
        if (confId == null || confId.length() <= 0)
        {
            throw new ContexCacsException("confId cannot be null or blank.");
        }
        Log.i(LOG_TAG, "Retrieving active calls for conf '" + confId + "' by userId '" + userId + "'");

        List<CASParty> ret = new ArrayList<CASParty>();
        StringBuilder sb = new StringBuilder();
        sb.append(_cacsServiceUrl);
        sb.append("conferences").append("/").append(confId).append("/");
        // isForAll wins over isForHost. isForHost is read only when isForAll is false.
        if (isForAll)
        {
            sb.append("parties");
        }
        else
        {
        	if (isForHost)
        		sb.append("hosts");
        	else
        		sb.append("guests");
        }
        sb.append("?ui=").append(userId);

        HttpClient client = new DefaultHttpClient();
        HttpGet httpRequest = new HttpGet(sb.toString());
        Log.d(LOG_TAG, "GET '" + httpRequest.getURI().toString() + "'");
        try {
            HttpResponse httpResponse = client.execute(httpRequest);
            BufferedReader reader = null;
            // Only 200 counts as success here. Any other status, including other 2xx codes, takes
            // the error branch.
            if (httpResponse.getStatusLine().getStatusCode() == 200)
            {
            	String retData = null;
                InputStream stream = httpResponse.getEntity().getContent(); 
                reader = new BufferedReader(new InputStreamReader(stream));
            	StringBuilder builder = new StringBuilder();
                String line = null;
                // readLine drops line breaks. The joined text still parses as JSON because line
                // breaks are only whitespace between tokens.
                while ((line  = reader.readLine()) != null) {
                        builder.append(line);
                }
                retData = builder.toString();
                if (reader!= null)
                	reader.close();
                if (stream != null)
                    stream.close();
                Gson gson = new Gson();
                // Gson returns null for an empty body. The null check below turns that into an
                // empty list.
                CASParty[] parties = gson.fromJson(retData, CASParty[].class);
                
                if (parties != null)
	                for (CASParty p : parties)
	                {
	                	ret.add(p);
	                }
            }
            else
            {
	            // 401 or 500
            	String retData = null;
                InputStream stream = null;
	                // Only 401 and 500 bodies are read as an Error payload. Every other status
	                // throws with just the status code and reason phrase.
	                switch (httpResponse.getStatusLine().getStatusCode()) {
	                case HttpURLConnection.HTTP_UNAUTHORIZED:
	                case HttpURLConnection.HTTP_INTERNAL_ERROR:
	                    stream = httpResponse.getEntity().getContent(); 
	                    reader = new BufferedReader(new InputStreamReader(stream));
	                    break;
	                default:
	                    throw new ContexCacsException(httpResponse.getStatusLine().getStatusCode() + " " +
	                    		httpResponse.getStatusLine().getReasonPhrase());
	                }
	                StringBuilder builder = new StringBuilder();
	                String line = null;
	                while ((line  = reader.readLine()) != null) 
	                        builder.append(line);
	                retData = builder.toString();

	                if (reader!= null)
	                	reader.close();
	                if (stream != null)
	                    stream.close();
	            	Gson gson = new Gson();
	                // If the body is empty, error is null. The dereference below then throws a
	                // NullPointerException, which the final catch wraps in a ContexCacsException.
	                Error error = gson.fromJson(retData, Error.class);
	                throw new ContexCacsException(error,
	                		httpResponse.getStatusLine().getStatusCode() + " " + error.code + " " + error.message);
            }
        }
        catch (ContexCacsException e) {
            throw e;
        } catch (ClientProtocolException e) {
            throw new ContexCacsException(e.getMessage(), e);
        } catch (IOException e) {
            throw new ContexCacsException(e.getMessage(), e);
        } catch (JsonSyntaxException e) {
            throw new ContexCacsException(e.getMessage(), e);
		} catch (Exception e) {
            throw new ContexCacsException(e.getMessage(), e);
        }
        finally
        {
            // Runs on every path, including thrown exceptions. After this the client cannot be
            // reused.
            client.getConnectionManager().shutdown();
        }
        // Reached only after a 200 response. Every other path has already thrown.
        return ret;
	}

	/********************************************************************************
	 * Calling and muting parties
	 */
	
	@Override
	public void callParties(String userId, String confId, List<String> partyIds,
			int msg, boolean confirm) throws ContexCacsException {
		if (userId == null || userId.length() <= 0)
        {
            throw new ContexCacsException("userId cannot be null or blank.");
        }
        if (confId == null || confId.length() <= 0)
        {
            throw new ContexCacsException("confId cannot be null or blank.");
        }
        if (partyIds == null)
        {
            throw new ContexCacsException("partyIds cannot be null.");
        }
        if (partyIds.size() <= 0)
        {
            throw new ContexCacsException("partyIds cannot be empty.");
        }
        // Every id is checked before any request is sent. One null or blank id rejects the whole
        // batch and nothing is called.
        for (int i = 0; i < partyIds.size(); i++)
        {
            String pid = partyIds.get(i);
            if (pid == null || pid.length() <= 0)
            {
                throw new ContexCacsException("partyIds cannot contain null or blank element.");
            }
        }

    	Log.i(LOG_TAG, "Calling added parties '" + toLoggingString(partyIds)
                + "' for call '" + confId + "' by userId '" + userId + "'");

        StringBuilder sb = new StringBuilder();
        sb.append(_cacsServiceUrl);
        sb.append("conferences").append("/").append(confId).append("/").append("party_list");
        sb.append("?ui=").append(userId);
        // msg and confirm go in the query string, not the body. The boolean is written as 'true'
        // or 'false'.
        sb.append("&action=").append("call")
        	.append("&msg=").append(msg)
        	.append("&confirm=").append(confirm);

        HttpClient client = new DefaultHttpClient();
        HttpPost httpRequest = new HttpPost(sb.toString());
        Log.d(LOG_TAG, "POST '" + httpRequest.getURI().toString() + "' with body '" 
        		+ toLoggingString(partyIds) + "'");
        try {
            // toArray makes Gson write a JSON array of the ids, e.g. ["a","b"], encoded as UTF-8.
            StringEntity se = new StringEntity(new Gson().toJson(partyIds.toArray()), HTTP.UTF_8);
            httpRequest.setEntity(se);
        	// Set on the request itself so the server sees JSON rather than the plain-text type
        	// StringEntity carries by default.
        	httpRequest.setHeader("Content-Type", "application/json");  
        	httpRequest.addHeader("Accept", "application/json");
            HttpResponse httpResponse = client.execute(httpRequest);
            // Only 202 counts as success. A 200 or 204 still goes to the error switch and ends in
            // the default throw.
            if (httpResponse.getStatusLine().getStatusCode() == 202)
            {
	            // accepted (202)
            	return;
            }
            else
            {
	            // 400, 401, 404, 412, 500 usually
            	String retData = null;
                InputStream stream = null;
                BufferedReader reader = null;
	                // These statuses are expected to carry an Error JSON body. Any other status
	                // throws with only the code and reason phrase.
	                switch (httpResponse.getStatusLine().getStatusCode()) {
	                case HttpURLConnection.HTTP_BAD_REQUEST:
	                case HttpURLConnection.HTTP_UNAUTHORIZED:
	                case HttpURLConnection.HTTP_NOT_FOUND:
	                case HttpURLConnection.HTTP_PRECON_FAILED:
	                case HttpURLConnection.HTTP_INTERNAL_ERROR:
	                    stream = httpResponse.getEntity().getContent(); 
	                    reader = new BufferedReader(new InputStreamReader(stream));
	                    break;
	                default:
	                    throw new ContexCacsException(httpResponse.getStatusLine().getStatusCode() + " " +
	                    		httpResponse.getStatusLine().getReasonPhrase());
	                }
	                StringBuilder builder = new StringBuilder();
	                String line = null;
	                while ((line  = reader.readLine()) != null) 
	                        builder.append(line);
	                retData = builder.toString();

	                if (reader!= null)
	                	reader.close();
	                if (stream != null)
	                    stream.close();
	            	Gson gson = new Gson();
	                // An empty error body leaves error null. The message built below then throws a
	                // NullPointerException, which the final catch wraps.
	                Error error = gson.fromJson(retData, Error.class);
	                throw new ContexCacsException(error,
	                		httpResponse.getStatusLine().getStatusCode() + " " + error.code + " " + error.message);
            }
        }
        catch (ContexCacsException e) {
            throw e;
        } catch (ClientProtocolException e) {
            throw new ContexCacsException(e.getMessage(), e);
        } catch (IOException e) {
            throw new ContexCacsException(e.getMessage(), e);
        } catch (JsonSyntaxException e) {
            throw new ContexCacsException(e.getMessage(), e);
		} catch (Exception e) {
            throw new ContexCacsException(e.getMessage(), e);
        }
        finally
        {
            client.getConnectionManager().shutdown();
        }
	}

	@Override
	public void muteUnmuteParties(String userId, String confId,
			List<String> partyIds, boolean isMute)
			throws ContexCacsException {
        if (userId == null || userId.length() <= 0)
        {
            throw new ContexCacsException("userId cannot be null or blank.");
        }
        if (confId == null || confId.length() <= 0)
        {
            throw new ContexCacsException("confId cannot be null or blank.");
        }
        if (partyIds == null)
        {
            throw new ContexCacsException("partyIds cannot be null");
        }
        if (partyIds.size() <= 0)
        {
            throw new ContexCacsException("partyIds cannot be empty");
        }
        
        // As in callParties, all ids are checked before any request is sent.
        for (int i = 0; i < partyIds.size(); i++)
        {
            String pid = partyIds.get(i);
            if (pid == null || pid.length() <= 0)
            {
                throw new ContexCacsException("partyIds cannot contain null or blank element.");
            }
        }

        Log.i(LOG_TAG, (isMute ? "Muting" : "Unmuting") + " parties '" + toLoggingString(partyIds)
                + "' for call '" + confId + "' by userId '" + userId + "'");

        StringBuilder sb = new StringBuilder();
        sb.append(_cacsServiceUrl);
        sb.append("conferences").append("/").append(confId).append("/").append("party_list");
        sb.append("?ui=").append(userId);
        // The same endpoint and body format as callParties. Only the action value differs.
        sb.append("&action=").append(isMute ? "mute" : "unmute");

        HttpClient client = new DefaultHttpClient();
        HttpPost httpRequest = new HttpPost(sb.toString());
        Log.d(LOG_TAG, "POST '" + httpRequest.getURI().toString() + "' with body '" 
        		+ toLoggingString(partyIds) + "'");
        try {
            StringEntity se = new StringEntity(new Gson().toJson(partyIds.toArray()), HTTP.UTF_8);
            httpRequest.setEntity(se);
        	httpRequest.setHeader("Content-Type", "application/json");  
        	httpRequest.addHeader("Accept", "application/json");
            HttpResponse httpResponse = client.execute(httpRequest);
            // Only 202 counts as success, as in callParties.
            if (httpResponse.getStatusLine().getStatusCode() == 202)
            {
	            // accepted (202)
            	return;
            }
            else
            {
	            // 400, 401, 404, 412, 500 usually
            	String retData = null;
                InputStream stream = null;
                BufferedReader reader = null;
	                switch (httpResponse.getStatusLine().getStatusCode()) {
	                case HttpURLConnection.HTTP_BAD_REQUEST:
	                case HttpURLConnection.HTTP_UNAUTHORIZED:
	                case HttpURLConnection.HTTP_NOT_FOUND:
	                case HttpURLConnection.HTTP_PRECON_FAILED:
	                case HttpURLConnection.HTTP_INTERNAL_ERROR:
	                    stream = httpResponse.getEntity().getContent(); 
	                    reader = new BufferedReader(new InputStreamReader(stream));
	                    break;
	                default:
	                    throw new ContexCacsException(httpResponse.getStatusLine().getStatusCode() + " " +
	                    		httpResponse.getStatusLine().getReasonPhrase());
	                }
	                StringBuilder builder = new StringBuilder();
	                String line = null;
	                while ((line  = reader.readLine()) != null) 
	                        builder.append(line);
	                retData = builder.toString();

	                if (reader!= null)
	                	reader.close();
	                if (stream != null)
	                    stream.close();
	            	Gson gson = new Gson();
	                Error error = gson.fromJson(retData, Error.class);
	                throw new ContexCacsException(error,
	                		httpResponse.getStatusLine().getStatusCode() + " " + error.code + " " + error.message);
            }
        }
        catch (ContexCacsException e) {
            throw e;
        } catch (ClientProtocolException e) {
            throw new ContexCacsException(e.getMessage(), e);
        } catch (IOException e) {
            throw new ContexCacsException(e.getMessage(), e);
        } catch (JsonSyntaxException e) {
            throw new ContexCacsException(e.getMessage(), e);
		} catch (Exception e) {
            throw new ContexCacsException(e.getMessage(), e);
        }
        finally
        {
            client.getConnectionManager().shutdown();
        }
	}
}
