package com.elvalix.android.contexcacssdk;

import android.util.Log;
import com.elvalix.android.contexcacssdk.models.CASParty;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HTTP client for the conference service. Each method checks its arguments, sends one request and
 * turns every failure into ContexCacsException.
 */
class StdClient implements IClient {
	
	/**
	 * The path is appended straight after this value, so it must end with "/". For example, "X/"
	 * with conf 42 and user 7 gives "X/conferences/42/operator?ui=7".
	 */
	private String _cacsServiceUrl;
	private static final String LOG_TAG = StdClient.class.getName();

	/**
	 * Fetches the operator party for a conference on behalf of userId. Returns the parsed CASParty
	 * on 200.
	 */
	@Override
	public CASParty getOperator(String userId, String confId) throws ContexCacsException {
		// Only null and "" are rejected here. A whitespace-only id passes and goes into the URL as
		// is.
		if ((userId == null) || (userId.length() <= 0))
			throw new ContexCacsException("userId cannot be null or blank.");
		if ((confId == null) || (confId.length() <= 0))
			throw new ContexCacsException("confId cannot be null or blank.");
		
		Log.i(LOG_TAG, "Retrieving active web operator for conf '" + confId + "' by userId '" + userId + "'" );

		//prepare the request
		String url = _cacsServiceUrl + "conferences/" + confId + "/operator?ui=" + userId;
		// Each call makes its own client and shuts it down in the finally block, so no connection
		// state is shared between calls.
		HttpClient client = new DefaultHttpClient();
		HttpGet httpRequest = new HttpGet(url);
		Log.d(LOG_TAG, "GET '" + httpRequest.getURI().toString() +"'");

		//execute the getOperator method
		try {
			HttpResponse httpResponse = client.execute(httpRequest);
			BufferedReader reader;
			InputStream responseStream;
			switch (httpResponse.getStatusLine().getStatusCode()) {
				//success
				case 200:
					//get the response's input stream
					responseStream = httpResponse.getEntity().getContent();
					// No charset is given, so the response is decoded with the platform default.
					reader = new BufferedReader(new InputStreamReader(responseStream));
					//read the return data
					StringBuilder sb = new StringBuilder();
			        String line;
			        // readLine drops line breaks, so a multi-line body is joined into one string.
			        // JSON still parses because whitespace between tokens does not matter.
			        while ((line = reader.readLine()) != null)
			             sb.append(line);
			        String retData = sb.toString();
			        //clean up the stream
			        if (reader != null)
			        	reader.close();
			        if (responseStream != null)
			        	responseStream.close();
			        //deserialize the response data
			        CASParty ret = new Gson().fromJson(retData, CASParty.class);
			        // Gson returns null for an empty body, so a 200 with no content makes this
			        // method return null.
			        return ret;
			        
				//user unauthorized
				case 401:
				// 401 and 500 bodies are parsed as Error, and the message joins status, code and
				// text. For example, status 401 with code "E1" and message "denied" gives "401 E1
				// denied".
				case 500:
					//get the response's input stream
					responseStream = httpResponse.getEntity().getContent();
					reader = new BufferedReader(new InputStreamReader(responseStream));
					//read the return data
					sb = new StringBuilder();
			        while ((line = reader.readLine()) != null)
			             sb.append(line);
			        retData = sb.toString();
			        //clean up the stream
			        if (reader != null)
			        	reader.close();
			        if (responseStream != null)
			        	responseStream.close();
			        //deserialize the response data
			        Error error = new Gson().fromJson(retData, Error.class);
					throw new ContexCacsException(error, 
							String.valueOf(httpResponse.getStatusLine().getStatusCode())
							+ " " + error.code + " " + error.message);

				//some other error
				default:
					// Any status not listed above, such as a 404 from getOperator, is reported as
					// the status plus its reason phrase, for example "404 Not Found".
					throw new ContexCacsException(
							String.valueOf(httpResponse.getStatusLine().getStatusCode()) + " " + httpResponse.getStatusLine().getReasonPhrase());
				
			}
		} catch (ContexCacsException ex) {
			// Rethrow the status-based exceptions built in the switch unchanged, so the generic
			// Exception handler below does not wrap them a second time.
			throw ex;
		} catch (ClientProtocolException ex) {
			// ClientProtocolException is a subclass of IOException, so this handler must stay
			// above the IOException one or the code will not compile.
			throw new ContexCacsException(ex.getMessage(), ex);
		} catch (IOException ex) {
			throw new ContexCacsException(ex.getMessage(), ex);
		} catch (JsonSyntaxException ex) {
			throw new ContexCacsException(ex.getMessage(), ex);
		} catch (Exception ex) {
			// Any other failure is wrapped as well, so callers only ever see ContexCacsException
			// from this method.
			throw new ContexCacsException(ex.getMessage(), ex);
		} finally {
			//clean up the client's connection
			client.getConnectionManager().shutdown();
		}
	    
	}

	/**
	 * Posts operatorParty as JSON to the conference's operator resource and returns the party the
	 * server creates.
	 */
	@Override
	public CASParty ensureOperator(String userId, String confId, CASParty operatorParty) throws ContexCacsException {
		if ((userId == null) || (userId.length() <= 0))
			throw new ContexCacsException("userId cannot be null or blank.");

		if ((confId == null) || (confId.length() <= 0))
			throw new ContexCacsException("confId cannot be null or blank.");
		
		if (operatorParty == null)
			throw new ContexCacsException("operatorParty cannot be null");
		
		Log.i(LOG_TAG, "Ensuring web operator for call '" + confId + "' by userId '" + userId + "'" );

		//prepare the request
		String url = _cacsServiceUrl + "conferences/" + confId + "/operator?ui=" + userId;
		HttpClient client = new DefaultHttpClient();
		HttpPost httpRequest = new HttpPost(url);
		Log.d(LOG_TAG, "POST '" + httpRequest.getURI().toString() + "' with body '" + "'");

		//execute the ensureOperator method
		try {
			// The body is encoded as UTF-8, and the JSON content type is set as a request header
			// on the next line.
			StringEntity se = new StringEntity(new Gson().toJson(operatorParty), "UTF-8");
			httpRequest.setEntity(se); 
		     httpRequest.setHeader("Content-Type","application/json");		     
		        httpRequest.addHeader( "Accept", "application/json");
			HttpResponse httpResponse = client.execute(httpRequest);
			BufferedReader reader;
			InputStream responseStream;
			switch (httpResponse.getStatusLine().getStatusCode()) {
				//success
				case 201:
					//get the response's input stream
					responseStream = httpResponse.getEntity().getContent();
					reader = new BufferedReader(new InputStreamReader(responseStream));
					//read the return data
					StringBuilder sb = new StringBuilder();
			        String line;
			        while ((line = reader.readLine()) != null)
			             sb.append(line);
			        String retData = sb.toString();
			        //clean up the stream
			        if (reader != null)
			        	reader.close();
			        if (responseStream != null)
			        	responseStream.close();
			        //deserialize the response data
			        CASParty ret = new Gson().fromJson(retData, CASParty.class);
			        return ret;
			        
				//bad or missing parameter
				case 400:
				//user unauthorized
				case 401:
				//not found
				case 404:
				case 500:
					//get the response's input stream
					responseStream = httpResponse.getEntity().getContent();
					reader = new BufferedReader(new InputStreamReader(responseStream));
					//read the return data
					sb = new StringBuilder();
			        while ((line = reader.readLine()) != null)
			             sb.append(line);
			        retData = sb.toString();
			        //clean up the stream
			        if (reader != null)
			        	reader.close();
			        if (responseStream != null)
			        	responseStream.close();
			        //deserialize the response data
			        Error error = new Gson().fromJson(retData, Error.class);
					throw new ContexCacsException(error, 
							String.valueOf(httpResponse.getStatusLine().getStatusCode())
							+ " " + error.code + " " + error.message);

				//some other error
				default:
					throw new ContexCacsException(
							String.valueOf(httpResponse.getStatusLine().getStatusCode()) + " " + httpResponse.getStatusLine().getReasonPhrase());
				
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
			//clean up the client's connection
			client.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Posts the parties as a JSON array and returns the party records the server sends back.
	 */
	@Override
	public List<CASParty> addParties(String userId, String confId, List<CASParty> parties) throws ContexCacsException {
		if ((userId == null) || (userId.length() <= 0))
			throw new ContexCacsException("userId cannot be null or blank.");
		if ((confId == null) || (confId.length() <= 0))
			throw new ContexCacsException("confId cannot be null or blank.");
		if (parties == null)
			throw new ContexCacsException("parties cannot be null");
		// An empty list is rejected before any request is made.
		if (parties.size() <= 0)
			throw new ContexCacsException("parties cannot be empty");
		
		Log.i(LOG_TAG, "Adding parties '" + parties.toString() + "' for call '" + confId + "' by userId '" + userId + "'" );
		//generate the url
		List<CASParty> ret = new ArrayList<CASParty>();
		StringBuilder url = new StringBuilder();
		url.append(_cacsServiceUrl);
		url.append("conferences/");
		url.append(confId);
		url.append("/party_list");
		url.append("?ui=");
		url.append(userId);
		//prepare the request
		HttpClient client = new DefaultHttpClient();
		HttpPost httpRequest = new HttpPost(url.toString());
		Log.d(LOG_TAG, "POST '" + httpRequest.getURI().toString() + "' with body '" + parties.toString() + "'");

		//execute the add parties request
		try {
			// toArray gives an Object[]. Gson writes each element by its runtime type, so the body
			// is a JSON array of party objects.
			StringEntity se = new StringEntity(new Gson().toJson(parties.toArray()), "UTF-8");
			httpRequest.setEntity(se); 
		    httpRequest.setHeader("Content-Type","application/json");		     
		    httpRequest.addHeader("Accept", "application/json");
			HttpResponse httpResponse = client.execute(httpRequest);
			BufferedReader reader;
			InputStream responseStream;
			switch (httpResponse.getStatusLine().getStatusCode()) {
				//success
				case 200:
					//get the response's input stream
					responseStream = httpResponse.getEntity().getContent();
					reader = new BufferedReader(new InputStreamReader(responseStream));
					//read the return data
					StringBuilder sb = new StringBuilder();
			        String line;
			        while ((line = reader.readLine()) != null)
			             sb.append(line);
			        String retData = sb.toString();
			        //clean up the stream
			        if (reader != null)
			        	reader.close();
			        if (responseStream != null)
			        	responseStream.close();
			        //deserialize the response data
			        CASParty[] addedParties = new Gson().fromJson(retData, CASParty[].class);
			        //add any party records returned
			        if (addedParties != null)
			        	for (CASParty p : addedParties)
			        		ret.add(p);			        
					// ret starts as a new list, so a body that parses to null gives back an empty
					// list rather than null.
					return ret;
			        
				//bad or missing parameter
				case 400:
				//user unauthorized
				case 401:
				//not found
				case 404:
				case 500:
					//get the response's input stream
					responseStream = httpResponse.getEntity().getContent();
					reader = new BufferedReader(new InputStreamReader(responseStream));
					//read the return data
					sb = new StringBuilder();
			        while ((line = reader.readLine()) != null)
			             sb.append(line);
			        retData = sb.toString();
			        //clean up the stream
			        if (reader != null)
			        	reader.close();
			        if (responseStream != null)
			        	responseStream.close();
			        //deserialize the response data
			        Error error = new Gson().fromJson(retData, Error.class);
					throw new ContexCacsException(error, 
							String.valueOf(httpResponse.getStatusLine().getStatusCode())
							+ " " + error.code + " " + error.message);

				//some other error
				default:
					throw new ContexCacsException(
							String.valueOf(httpResponse.getStatusLine().getStatusCode()) + " " + httpResponse.getStatusLine().getReasonPhrase());
				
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
			//clean up the client's connection
			client.getConnectionManager().shutdown();
		}
	}
	
}
