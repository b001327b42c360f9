package com.elvalix.android.contexcacssdk;

import android.util.Log;
import com.elvalix.android.contexcacssdk.models.CASParty;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

//CLS: ContexCacs.Android.SDK \ StdClient (internal)
class StdClient implements IClient
{
	private static final String LOG_TAG = StdClient.class.getName();

	/**
	 * Every path is appended directly after this base, so it must end with "/".
	 */
	private String _cacsServiceUrl;

	//MTD: ContexCacs.Android.SDK \ StdClient \ rollCallParty (public)
	//desc: Roll calls a party in a call, to everyone or to the operator.
	@Override
	public void rollCallParty(String userId, String confId, String partyId, boolean toEveryone) throws ContexCacsException
	{
		//pre-request data and argument validation
		if (userId == null || userId.length() <= 0)
			throw new ContexCacsException("userId cannot be null or blank.");
		if (confId == null || confId.length() <= 0)
			throw new ContexCacsException("confId cannot be null or blank.");
		if (partyId == null || partyId.length() <= 0)
			throw new ContexCacsException("partyId cannot be null or blank.");

		Log.i(LOG_TAG, "Roll calling party '"+partyId+"' to " + (toEveryone ? "Everyone" : "Operator") + " for call '"+confId+"' by userId '"+userId+"'");
		
		//build request URL
		StringBuilder requestUrl = new StringBuilder();
		requestUrl.append(_cacsServiceUrl);
		requestUrl.append("conferences/");
		requestUrl.append(confId);
		requestUrl.append("/parties/");
		requestUrl.append(partyId);
		requestUrl.append("?ui=");
		requestUrl.append(userId);
		requestUrl.append("&action=identify");
		// The service expects operator=0 to roll call to everyone and operator=1 for the operator
		// only. For example, confId "c1", partyId "p2", userId "u3" and toEveryone false give
		// "conferences/c1/parties/p2?ui=u3&action=identify&operator=1" after the base URL.
		requestUrl.append("&operator=").append(toEveryone ? "0" : "1");
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(requestUrl.toString());
		
		Log.d(LOG_TAG, "POST '" + httpPost.getURI().toString() + "'");

		try
		{
			// This blocks until the server answers. Android rejects network calls made on the main
			// thread, so callers must invoke this from a background thread.
			HttpResponse response = httpClient.execute(httpPost);
			
			//if server response is "202 Accepted", then success...
			if (response.getStatusLine().getStatusCode() == 202)
			{
				// ...do nothing
				return;
			}
			//error response
			else
			{
				InputStream responseStream = null;
				BufferedReader responseReader = null;
				StringBuilder responseStringBuilder = null;
				String responseBody = null;
				String line = null;
				Error serviceError = null;
				
				switch(response.getStatusLine().getStatusCode())
				{
					// These statuses fall through to one handler because they are expected to
					// carry a JSON error body; any other status goes to default and uses only the
					// reason phrase.
					case 400: //Bad Request
						//no break;
					case 401: //Unauthorized (no session)
						//no break;
					case 404: //Not Found
						//no break;
					case 412: //Precondition Failed
						//no break;
					case 500: //Internal Server Error
						//get server HTML and JSON response
						responseStream = response.getEntity().getContent(); 
						responseReader = new BufferedReader(new InputStreamReader(responseStream));
						responseStringBuilder = new StringBuilder();
						
						// readLine drops line terminators, so a multi-line body is joined into one
						// line. This does not change how Gson parses the JSON.
						while ((line = responseReader.readLine()) != null) 
						{
							responseStringBuilder.append(line);
						}
						
						responseBody = responseStringBuilder.toString();
						
						if (responseReader != null)
							responseReader.close();
						if (responseStream != null)
							responseStream.close();
						
						//parse the server returned JSON error as a Java class instance 
						Gson gson = new Gson();
						serviceError = gson.fromJson(responseBody, Error.class);
						
						// The message reads "<HTTP status> <service code> <service message>", for
						// example "404 <code> <message>".
						throw new ContexCacsException(serviceError, 
								Integer.toString(response.getStatusLine().getStatusCode()) 
								+ " " + serviceError.code + " " + serviceError.message);
						
					default:
						// The message reads "<HTTP status> <reason phrase>", for example "503
						// Service Unavailable".
						throw new ContexCacsException(Integer.toString(response.getStatusLine().getStatusCode()) 
								+ " " + response.getStatusLine().getReasonPhrase());
				}
			}
		}
		catch(ContexCacsException err)
		{
			// Rethrown unchanged so that the catch-all for Exception below does not wrap the
			// service error inside a second ContexCacsException.
			throw err;
		}
		catch(ClientProtocolException err)
		{
			throw new ContexCacsException(err.getMessage(), err);
		}
		catch(IOException err)
		{
			throw new ContexCacsException(err.getMessage(), err);
		}
		catch(JsonSyntaxException err)
		{
			throw new ContexCacsException(err.getMessage(), err);
		}
		catch(Exception err)
		{
			// Any other failure is also wrapped, so callers only ever need to handle
			// ContexCacsException.
			throw new ContexCacsException(err.getMessage(), err);
		}
		finally //make sure connection is shutdown
		{
			// Runs on every path, including the early return after 202, so each request releases
			// the connections of its own new client.
			httpClient.getConnectionManager().shutdown();
		}
	}

	
	//MTD: ContexCacs.Android.SDK \ StdClient \ callParty (public)
	//desc: Makes an outbound call to a party in the call.
	@Override
	public void callParty(String userId, String confId, String partyId) throws ContexCacsException
	{
		//pre-request data and argument validation
		if (userId == null || userId.length() <= 0)
			throw new ContexCacsException("userId cannot be null or blank.");
		if (confId == null || confId.length() <= 0)
			throw new ContexCacsException("confId cannot be null or blank.");
		if (partyId == null || partyId.length() <= 0)
			throw new ContexCacsException("partyId cannot be null or blank.");

		Log.i(LOG_TAG, "Calling party '"+partyId+"' for call '"+confId+"' by userId '"+userId+"'");
		
		//build request URL
		StringBuilder requestUrl = new StringBuilder();
		requestUrl.append(_cacsServiceUrl);
		requestUrl.append("conferences/");
		requestUrl.append(confId);
		requestUrl.append("/parties/");
		requestUrl.append(partyId);
		requestUrl.append("?ui=");
		requestUrl.append(userId);
		// This path is the same as in rollCallParty; only the action differs, and there is no
		// operator parameter.
		requestUrl.append("&action=call");
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(requestUrl.toString());
		
		Log.d(LOG_TAG, "POST '" + httpPost.getURI().toString() + "'");

		try
		{
			HttpResponse response = httpClient.execute(httpPost);
			
			//if server response is "202 Accepted", then success...
			if (response.getStatusLine().getStatusCode() == 202)
			{
				// ...do nothing
				return;
			}
			//error response
			else
			{
				InputStream responseStream = null;
				BufferedReader responseReader = null;
				StringBuilder responseStringBuilder = null;
				String responseBody = null;
				String line = null;
				Error serviceError = null;
				
				switch(response.getStatusLine().getStatusCode())
				{
					// Same fall-through as in rollCallParty. These statuses are parsed as JSON
					// errors, and all others report the reason phrase.
					case 400: //Bad Request
						//no break;
					case 401: //Unauthorized (no session)
						//no break;
					case 404: //Not Found
						//no break;
					case 412: //Precondition Failed
						//no break;
					case 500: //Internal Server Error
						//get server HTML and JSON response
						responseStream = response.getEntity().getContent(); 
						responseReader = new BufferedReader(new InputStreamReader(responseStream));
						responseStringBuilder = new StringBuilder();
						
						while ((line = responseReader.readLine()) != null) 
						{
							responseStringBuilder.append(line);
						}
						
						responseBody = responseStringBuilder.toString();
						
						if (responseReader != null)
							responseReader.close();
						if (responseStream != null)
							responseStream.close();
						
						//parse the server returned JSON error as a Java class instance 
						Gson gson = new Gson();
						serviceError = gson.fromJson(responseBody, Error.class);
						
						throw new ContexCacsException(serviceError, 
								Integer.toString(response.getStatusLine().getStatusCode()) 
								+ " " + serviceError.code + " " + serviceError.message);
						
					default:
						throw new ContexCacsException(Integer.toString(response.getStatusLine().getStatusCode()) 
								+ " " + response.getStatusLine().getReasonPhrase());
				}
			}
		}
		catch(ContexCacsException err)
		{
			// Rethrown unchanged so that the catch-all below does not wrap it again.
			throw err;
		}
		catch(ClientProtocolException err)
		{
			throw new ContexCacsException(err.getMessage(), err);
		}
		catch(IOException err)
		{
			throw new ContexCacsException(err.getMessage(), err);
		}
		catch(JsonSyntaxException err)
		{
			throw new ContexCacsException(err.getMessage(), err);
		}
		catch(Exception err)
		{
			throw new ContexCacsException(err.getMessage(), err);
		}
		finally //make sure connection is shutdown
		{
			// Runs on every path, including the 202 return.
			httpClient.getConnectionManager().shutdown();
		}
		
	}

	
	//MTD: ContexCacs.Android.SDK \ StdClient \ updateParty (public)
	//desc: Updates a party's state in the call.
	@Override
	public CASParty updateParty(String userId, String confId, CASParty party) throws ContexCacsException 
	{
		//pre-request data and argument validation
		if (userId == null || userId.length() <= 0)
			throw new ContexCacsException("userId cannot be null or blank.");
		if (confId == null || confId.length() <= 0)
			throw new ContexCacsException("confId cannot be null or blank.");
		if (party == null)
			throw new ContexCacsException("party cannot be null.");

		Log.i(LOG_TAG, "Updating party for call '"+confId+"' by userId '"+userId+"'");
		
		//build request URL
		StringBuilder requestUrl = new StringBuilder();
		requestUrl.append(_cacsServiceUrl);
		requestUrl.append("conferences/");
		requestUrl.append(confId);
		requestUrl.append("/parties/");
		// The path takes the id from the party object. Unlike the string arguments, it is not
		// checked here.
		requestUrl.append(party.id);
		requestUrl.append("?ui=");
		requestUrl.append(userId);
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(requestUrl.toString());
		
		Log.d(LOG_TAG, "POST '" + httpPost.getURI().toString() + "' with body '" + "" + "'"); //TODO: fix body!
		
		CASParty returnParty = null; 

		try
		{
			// The whole party is serialized as the UTF-8 JSON request body. Any field set on it is
			// sent to the service.
			StringEntity stringEntity = new StringEntity((new Gson().toJson(party)), "UTF-8");
	        httpPost.setEntity(stringEntity);
	        
	        //send JSON in request body
	        httpPost.setHeader("Content-Type", "application/json");
	        // Asks for a JSON response, which the 200 branch parses into a CASParty.
	        httpPost.addHeader("Accept","application/json");
	        
	        HttpResponse response = httpClient.execute(httpPost);
			
			//if server response is "200 OK", then success...
			if (response.getStatusLine().getStatusCode() == 200)
			{
				// ...parse server returned JSON into Java class
				InputStream responseStream = response.getEntity().getContent(); 
				BufferedReader responseReader = new BufferedReader(new InputStreamReader(responseStream));
				StringBuilder responseStringBuilder = new StringBuilder();
				
				String line;
				
				while ((line = responseReader.readLine()) != null) 
				{
					responseStringBuilder.append(line);
				}
				
				String responseBody = responseStringBuilder.toString();
				
				if (responseReader != null)
					responseReader.close();
				if (responseStream != null)
					responseStream.close();
				
				Gson gson = new Gson();
				returnParty = gson.fromJson(responseBody, CASParty.class);
			}
			//error response
			else
			{
				InputStream responseStream = null;
				BufferedReader responseReader = null;
				StringBuilder responseStringBuilder = null;
				String responseBody = null;
				String line = null;
				Error serviceError = null;
				
				switch(response.getStatusLine().getStatusCode())
				{
					// Unlike the other two methods, only 401, 404 and 500 are parsed as JSON
					// errors here. A 400 or 412 falls to default.
					case 401: //Unauthorized (no session)
						//no break;
					case 404: //Not Found
						//no break;
					case 500: //Internal Server Error
						//get server HTML and JSON response
						responseStream = response.getEntity().getContent(); 
						responseReader = new BufferedReader(new InputStreamReader(responseStream));
						responseStringBuilder = new StringBuilder();
						
						while ((line = responseReader.readLine()) != null) 
						{
							responseStringBuilder.append(line);
						}
						
						responseBody = responseStringBuilder.toString();
						
						if (responseReader != null)
							responseReader.close();
						if (responseStream != null)
							responseStream.close();
						
						//parse the server returned JSON error as a Java class instance 
						Gson gson = new Gson();
						serviceError = gson.fromJson(responseBody, Error.class);
						
						throw new ContexCacsException(serviceError, 
								Integer.toString(response.getStatusLine().getStatusCode()) 
								+ " " + serviceError.code + " " + serviceError.message);
						
					default:
						throw new ContexCacsException(Integer.toString(response.getStatusLine().getStatusCode()) 
								+ " " + response.getStatusLine().getReasonPhrase());
				}
			}
		}
		catch(ContexCacsException err)
		{
			// Rethrown unchanged so that the catch-all below does not wrap it again.
			throw err;
		}
		catch(ClientProtocolException err)
		{
			throw new ContexCacsException(err.getMessage(), err);
		}
		catch(IOException err)
		{
			throw new ContexCacsException(err.getMessage(), err);
		}
		catch(JsonSyntaxException err)
		{
			throw new ContexCacsException(err.getMessage(), err);
		}
		catch(Exception err)
		{
			throw new ContexCacsException(err.getMessage(), err);
		}
		finally //make sure connection is shutdown
		{
			// Runs on every path, after the response body has been read in the 200 branch.
			httpClient.getConnectionManager().shutdown();
		}
		
		// This line is reached only after a 200 response, because every other status throws first.
		return returnParty;
	}

}
