package com.elvalix.android.contexcacssdk;

import android.util.Log;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Sends conference party commands as HTTP POSTs under the CACS service URL. The operating user
 * goes in the ui query parameter, and results are reported through ContexCacsException.
 */
class StdClient implements IClient
{
	/**
	 * The tag is the fully qualified class name.
	 */
	private static final String LOG_TAG = StdClient.class.getName();
	private String _cacsServiceUrl;

	/**
	 * Put particiapnts on hold or join particiapnts in the same conference
	 * @param userId Identify who is operating. REST API parameter: ui
	 * @param confId Identify which conference the particiapnts are in
	 * @param partyIds Identify who is operated, sent as JSON body
	 * @param isHold True: hold particiapants, false: join particiapants
	 * @throws ContexCacsException
	 */
	@Override
	public void holdJoinParties(String userId, String confId, List<String> partyIds, boolean isHold) throws ContexCacsException
	{
		// Blank means zero length only, so a whitespace-only id passes.
		if (userId == null || userId.length() <= 0)
			throw new ContexCacsException("userId cannot be null or blank.");

		if (confId == null || confId.length() <= 0)
			throw new ContexCacsException("confId cannot be null or blank.");

		if (partyIds == null)
			throw new ContexCacsException("partyIds cannot be null");

		if (partyIds.size() <= 0)
			throw new ContexCacsException("partyIds cannot be empty");

		// Every element is checked before anything is logged or sent. One bad id rejects the whole
		// request.
		for (int i = 0; i < partyIds.size(); i++)
		{
			String pid = partyIds.get(i);
			if (pid == null || pid.length() <= 0)
				throw new ContexCacsException("partyIds cannot contain null or blank element.");
		}
		
		Log.i(LOG_TAG, (isHold?"Holding":"Joining") + " parties '" + toLoggingString(partyIds) + "' for call '" + confId + "' by userId '" + userId + "'");
				
		StringBuilder sb = new StringBuilder();
		// The base URL is joined directly with "conferences/", so it must end with '/'. For
		// example, base B/ with conf 7, user u1 and isHold true gives
		// B/conferences/7/party_list?ui=u1&action=hold.
		sb.append(_cacsServiceUrl);
		sb.append("conferences/");
		// confId and userId are inserted as-is, so they must already be valid in a URI path and
		// query. HttpPost throws IllegalArgumentException for an invalid URI, and that happens
		// before the try, so it is not wrapped in ContexCacsException.
		sb.append(confId);
		sb.append("/party_list?ui=");
		sb.append(userId);
		sb.append("&action=" + (isHold?"hold":"join"));
		
		// A new client per call means no connection state is shared between calls.
		HttpClient client = new DefaultHttpClient();
		HttpPost httpRequest = new HttpPost(sb.toString());
    	
		Log.d(LOG_TAG, "POST '" + httpRequest.getURI().toString() + "' with body '" + toLoggingString(partyIds) + "'");
		
		try
		{
			// The array serialises as a JSON string array. For example, parties "a" and "b" give
			// ["a","b"], sent as UTF-8.
			StringEntity se = new StringEntity(new Gson().toJson(partyIds.toArray()), "UTF-8");
			httpRequest.setEntity(se);
	    	httpRequest.setHeader("Content-Type","application/json");
			httpRequest.addHeader("Accept", "application/json");
			
			HttpResponse httpResponse = client.execute(httpRequest);
			// 202 is the only status treated as success. Any other status ends in a
			// ContexCacsException.
			if (httpResponse.getStatusLine().getStatusCode() == 202)
				return;

			switch (httpResponse.getStatusLine().getStatusCode())
			{
				case 400:
				case 401:
				case 404:
				case 500:
				// Only these statuses are expected to carry an Error JSON body. Any other status
				// falls through to the reason-phrase exception below.
				case 412:
				{
					InputStream receiveStream = httpResponse.getEntity().getContent();
					// With no charset given, the reader decodes using the platform default
					// charset.
					BufferedReader readStream = new BufferedReader(new InputStreamReader(receiveStream));

					String retData;
					String line;
					StringBuilder input = new StringBuilder();
					// readLine strips line breaks. That leaves JSON parsing unaffected, but the
					// joined text no longer matches the body byte for byte.
					while ((line = readStream.readLine()) != null)
					{
						input.append(line);
					}
					retData = input.toString();

					if(readStream != null)
						readStream.close();
					if(receiveStream != null)
						receiveStream.close();

					// An empty body makes Gson return null. The NullPointerException from
					// error.code is then wrapped by the final catch clause.
					Error error = new Gson().fromJson(retData, Error.class);
					
					throw new ContexCacsException(error, 
						httpResponse.getStatusLine().getStatusCode() + " " + error.code + " " + error.message);
				}
			}
			
			throw new ContexCacsException(httpResponse.getStatusLine().getStatusCode() + " " + httpResponse.getStatusLine().getReasonPhrase());
		}
		catch (ContexCacsException ex)  { throw ex; }
		catch (ClientProtocolException ex) { throw new ContexCacsException(ex.getMessage(), ex); }
		catch (IOException ex) { throw new ContexCacsException(ex.getMessage(), ex); }
		catch (JsonSyntaxException ex) { throw new ContexCacsException(ex.getMessage(), ex); }
		catch (Exception ex) { throw new ContexCacsException(ex.getMessage(), ex); }
		finally { client.getConnectionManager().shutdown(); }
	}

	/**
	 * Remove particiapnts in the same conference 
	 * @param userId Identify who is operating. REST API parameter: ui
	 * @param confId Identify which conference the particiapnts are in
	 * @param partyIds Identify who will be removed, sent as JSON body
	 * @throws ContexCacsException
	 */
	@Override
	public void removeParties(String userId, String confId, List<String> partyIds) throws ContexCacsException
	{
		if (userId == null || userId.length() <= 0)
			throw new ContexCacsException("userId cannot be null or blank.");

		if (confId == null || confId.length() <= 0)
			throw new ContexCacsException("confId cannot be null or blank.");

		if (partyIds == null)
			throw new ContexCacsException("partyIds cannot be null");

		if (partyIds.size() <= 0)
			throw new ContexCacsException("partyIds cannot be empty.");

		for (int i = 0; i < partyIds.size(); i++)
		{
			String pid = partyIds.get(i);
			if (pid == null || pid.length() <= 0)
				throw new ContexCacsException("partyIds cannot contain null or blank element.");
		}
		
		Log.i(LOG_TAG, "Removing parites '" + toLoggingString(partyIds) + "' for call '" + confId + "' by userId '" + userId + "'");
				
		StringBuilder sb = new StringBuilder();
		sb.append(_cacsServiceUrl);
		sb.append("conferences/");
		sb.append(confId);
		sb.append("/party_list?ui=");
		sb.append(userId);
		sb.append("&action=remove");
		
		HttpClient client = new DefaultHttpClient();
		HttpPost httpRequest = new HttpPost(sb.toString());
    	
		Log.d(LOG_TAG, "POST '" + httpRequest.getURI().toString() + "' with body '" + toLoggingString(partyIds) + "'");
		
		try
		{
			StringEntity se = new StringEntity(new Gson().toJson(partyIds.toArray()), "UTF-8");
			httpRequest.setEntity(se);
	    	httpRequest.setHeader("Content-Type","application/json");
			httpRequest.addHeader("Accept", "application/json");
			
			HttpResponse httpResponse = client.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 202)
				return;

			// Unlike hold/join and disconnect, 412 is not listed here, so a 412 gets the status
			// and reason phrase rather than the parsed Error.
			switch (httpResponse.getStatusLine().getStatusCode())
			{
				case 400:
				case 401:
				case 404:
				case 500:
				{
					InputStream receiveStream = httpResponse.getEntity().getContent();
					BufferedReader readStream = new BufferedReader(new InputStreamReader(receiveStream));

					String retData;
					String line;
					StringBuilder input = new StringBuilder();
					while ((line = readStream.readLine()) != null)
					{
						input.append(line);
					}
					retData = input.toString();

					if(readStream != null)
						readStream.close();
					if(receiveStream != null)
						receiveStream.close();

					Error error = new Gson().fromJson(retData, Error.class);
					
					throw new ContexCacsException(error, 
						httpResponse.getStatusLine().getStatusCode() + " " + error.code + " " + error.message);
				}
			}
			
			throw new ContexCacsException(httpResponse.getStatusLine().getStatusCode() + " " + httpResponse.getStatusLine().getReasonPhrase());
		}
		catch (ContexCacsException ex)  { throw ex; }
		catch (ClientProtocolException ex) { throw new ContexCacsException(ex.getMessage(), ex); }
		catch (IOException ex) { throw new ContexCacsException(ex.getMessage(), ex); }
		catch (JsonSyntaxException ex) { throw new ContexCacsException(ex.getMessage(), ex); }
		catch (Exception ex) { throw new ContexCacsException(ex.getMessage(), ex); }
		finally { client.getConnectionManager().shutdown(); }	
	}

	/**
	 * Disconnect particiapnts in the same conference 
	 * @param userId Identify who is operating. REST API parameter: ui
	 * @param confId Identify which conference the particiapnts are in
	 * @param partyIds Identify who will be disconnected, sent as JSON body
	 * @throws ContexCacsException
	 */
	@Override
	public void disconnectParties(String userId, String confId, List<String> partyIds) throws ContexCacsException
	{
		if (userId == null || userId.length() <= 0)
			throw new ContexCacsException("userId cannot be null or blank.");

		if (confId == null || confId.length() <= 0)
			throw new ContexCacsException("confId cannot be null or blank.");

		if (partyIds == null)
			throw new ContexCacsException("partyIds cannot be null");

		if (partyIds.size() <= 0)
			throw new ContexCacsException("partyIds cannot be empty.");

		for (int i = 0; i < partyIds.size(); i++)
		{
			String pid = partyIds.get(i);
			if (pid == null || pid.length() <= 0)
				throw new ContexCacsException("partyIds cannot contain null or blank element.");
		}
		
		Log.i(LOG_TAG, "Disconnecting parites '" + toLoggingString(partyIds) + "' for call '" + confId + "' by userId '" + userId + "'");
				
		StringBuilder sb = new StringBuilder();
		sb.append(_cacsServiceUrl);
		sb.append("conferences/");
		sb.append(confId);
		sb.append("/party_list?ui=");
		sb.append(userId);
		// Same endpoint as hold/join and remove. Only the action value differs.
		sb.append("&action=disconnect");
		
		HttpClient client = new DefaultHttpClient();
		HttpPost httpRequest = new HttpPost(sb.toString());
    	
		Log.d(LOG_TAG, "POST '" + httpRequest.getURI().toString() + "' with body '" + toLoggingString(partyIds) + "'");
		
		try
		{
			StringEntity se = new StringEntity(new Gson().toJson(partyIds.toArray()), "UTF-8");
			httpRequest.setEntity(se);
	    	httpRequest.setHeader("Content-Type","application/json");
			httpRequest.addHeader("Accept", "application/json");
			
			HttpResponse httpResponse = client.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 202)
				return;

			switch (httpResponse.getStatusLine().getStatusCode())
			{
				case 400:
				case 401:
				case 404:
				case 412:
				case 500:
				{
					InputStream receiveStream = httpResponse.getEntity().getContent();
					BufferedReader readStream = new BufferedReader(new InputStreamReader(receiveStream));

					String retData;
					String line;
					StringBuilder input = new StringBuilder();
					while ((line = readStream.readLine()) != null)
					{
						input.append(line);
					}
					retData = input.toString();

					if(readStream != null)
						readStream.close();
					if(receiveStream != null)
						receiveStream.close();

					Error error = new Gson().fromJson(retData, Error.class);
					
					throw new ContexCacsException(error, 
						httpResponse.getStatusLine().getStatusCode() + " " + error.code + " " + error.message);
				}
			}
			
			throw new ContexCacsException(httpResponse.getStatusLine().getStatusCode() + " " + httpResponse.getStatusLine().getReasonPhrase());
		}
		catch (ContexCacsException ex)  { throw ex; }
		catch (ClientProtocolException ex) { throw new ContexCacsException(ex.getMessage(), ex); }
		catch (IOException ex) { throw new ContexCacsException(ex.getMessage(), ex); }
		catch (JsonSyntaxException ex) { throw new ContexCacsException(ex.getMessage(), ex); }
		catch (Exception ex) { throw new ContexCacsException(ex.getMessage(), ex); }
		finally { client.getConnectionManager().shutdown(); }	
	}
	
	/**
	 * Raise or cancel the signal of a participant
	 * @param userId Identify who is operating. REST API parameter: ui
	 * @param confId Identify which conference the particiapnt is in
	 * @param partyId Identify who is operated
	 * @param isRaise True: raise signal, false: cancel signal
	 * @throws ContexCacsException
	 */
	@Override
	public void raiseCancelSingal(String userId, String confId, String partyId, boolean isRaise) throws ContexCacsException
	{
		if (userId == null || userId.length() <= 0)
			throw new ContexCacsException("userId cannot be null or blank.");

		if (confId == null || confId.length() <= 0)
			throw new ContexCacsException("confId cannot be null or blank.");

		if (partyId == null || partyId.length() <= 0)
			throw new ContexCacsException("partyId cannot be null or blank.");
		
		Log.i(LOG_TAG, "Roll calling party '" + partyId + "' to for call '" + confId + "' by userId '" + userId + "'");
				
		StringBuilder sb = new StringBuilder();
		sb.append(_cacsServiceUrl);
		sb.append("conferences/");
		sb.append(confId);
		sb.append("/parties/");
		sb.append(partyId);
		sb.append("?ui=");
		sb.append(userId);
		// For example, conf 7, party p2, user u1 and isRaise true give
		// conferences/7/parties/p2?ui=u1&action=raise_signal.
		sb.append("&action=" + (isRaise?"raise_signal":"cancel_signal"));
		
		HttpClient client = new DefaultHttpClient();
		HttpPost httpRequest = new HttpPost(sb.toString());
    	
		Log.d(LOG_TAG, "POST '" + httpRequest.getURI().toString() + "'");
		
		try
		{
			// The signal actions send no body, so no Content-Type or Accept headers are set.
			HttpResponse httpResponse = client.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 202)
				return;

			switch (httpResponse.getStatusLine().getStatusCode())
			{
				case 400:
				case 401:
				case 404:
				case 500:
				{
					InputStream receiveStream = httpResponse.getEntity().getContent();
					BufferedReader readStream = new BufferedReader(new InputStreamReader(receiveStream));

					String retData;
					String line;
					StringBuilder input = new StringBuilder();
					while ((line = readStream.readLine()) != null)
					{
						input.append(line);
					}
					retData = input.toString();

					if(readStream != null)
						readStream.close();
					if(receiveStream != null)
						receiveStream.close();

					Error error = new Gson().fromJson(retData, Error.class);
					
					throw new ContexCacsException(error, 
						httpResponse.getStatusLine().getStatusCode() + " " + error.code + " " + error.message);
				}
			}
			
			throw new ContexCacsException(httpResponse.getStatusLine().getStatusCode() + " " + httpResponse.getStatusLine().getReasonPhrase());
		}
		catch (ContexCacsException ex)  { throw ex; }
		catch (ClientProtocolException ex) { throw new ContexCacsException(ex.getMessage(), ex); }
		catch (IOException ex) { throw new ContexCacsException(ex.getMessage(), ex); }
		catch (JsonSyntaxException ex) { throw new ContexCacsException(ex.getMessage(), ex); }
		catch (Exception ex) { throw new ContexCacsException(ex.getMessage(), ex); }
		finally { client.getConnectionManager().shutdown(); }
	}
}
