package com.elvalix.android.contexcacssdk;

import android.util.Log;

import com.elvalix.android.contexcacssdk.models.Bridge;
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
 * This is a standard implementation of the ContexCACS SDK client transport.
 * 
 * This uses a service URL to serve as the base for CACS calls.
 *
 */
class StdClient implements IClient 
{
	/**
	 * Uses the fully qualified class name as the Android log tag.
	 */
	private static final String LOG_TAG = StdClient.class.getName();
	private String _cacsServiceUrl;
	
	/**
	 * Joins the items with ", ". For example, ["a", "b", "c"] gives "a, b, c". A null list gives
	 * "" and a one-item list gives just that item.
	 */
	private static String toLoggingString(List<String> strings) 
	{
		String ret = "";
		
		if (strings == null) {
			ret = "";
		} else {
			StringBuilder sb = new StringBuilder();
			
			for (int i = 0; i < strings.size(); i++) {
				sb.append(strings.get(i));
				if (i < strings.size() - 1) {
					sb.append(", ");
				}
			}
			
			ret = sb.toString();
		}
		
		return ret;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param serviceUrl base URL of the CACS service
	 * @throws ContexCacsException
	 */
	public StdClient(String serviceUrl)
	throws ContexCacsException
	{
		if (serviceUrl == null || serviceUrl.length() <= 0) {
			throw new ContexCacsException("serviceUrl cannot be null or blank");
		}
		
		_cacsServiceUrl = serviceUrl;
	}
	
	/** {@inheritDoc} */
	@Override
	public String logInUser(String userName, String password, String billingCode)
	throws ContexCacsException
	{
		// validation
		if (userName == null || userName.length() <= 0) {
			throw new ContexCacsException("userName cannot be null or blank.");
		}
		
		if (password == null || password.length() <= 0) {
			throw new ContexCacsException("password cannot be null or blank.");
		}
		
		Log.i(LOG_TAG, "Logging in user with username '" + userName + "'");
		
		// POST
		User userRequest = new User();
		userRequest.username = userName;
			userRequest.password = password;
		
		// An empty or null billing code leaves the field unset, so it is not placed in the request
		// body.
		if (billingCode != null && billingCode.length() > 0) {
			userRequest.billingCode = billingCode;
		}
		
		
		String url = this._cacsServiceUrl;
		
		HttpClient httpClient = new DefaultHttpClient();
		// This call is created as the service URL followed by "users", with no separator added.
		HttpPost httpRequest = new HttpPost(url + "users");
		
		Log.d(LOG_TAG, "POST '" + httpRequest.getURI().toString() + "' with body '" + userRequest.toString() + "'");
		
		try {
        	StringEntity se = new StringEntity(new Gson().toJson(userRequest), "UTF-8");
        	httpRequest.setEntity(se);
        	httpRequest.setHeader("Content-Type", "application/json");
        	httpRequest.addHeader("Accept", "application/json");
        	
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			
			// good
			if (httpResponse.getStatusLine().getStatusCode() == 201) {
				InputStream receiveStream = httpResponse.getEntity().getContent();
				BufferedReader readStream = new BufferedReader(new InputStreamReader(receiveStream));
				
				StringBuilder sb = new StringBuilder();
				String retData = null;
				String line;
				
				// readLine drops line breaks. This is harmless here because the body is parsed as
				// JSON, not kept as text.
				while ((line = readStream.readLine()) != null) {
					sb.append(line);
				}
				
				retData = sb.toString();
				
				if (readStream != null) {
					readStream.close();
				}
				
				if (receiveStream != null) {
					receiveStream.close();
				}
				
				User retUser = new Gson().fromJson(retData, User.class);
				
				return retUser.userId;
			}
			// bad
			else {
				BufferedReader errorReader;
				InputStream receiveStream;
				
				// Only 400, 401 and 500 are expected to carry an Error JSON body. Any other
				// non-201 status is reported with just the status code and reason phrase.
				switch (httpResponse.getStatusLine().getStatusCode()) {
				case 400:
				case 401:
				case 500:
					receiveStream = httpResponse.getEntity().getContent();
					errorReader = new BufferedReader(new InputStreamReader(receiveStream));
					
					StringBuilder sb = new StringBuilder();
					String line;
					String retData = null;
					
					while ((line = errorReader.readLine()) != null) {
						sb.append(line);
					}
					
					retData = sb.toString();
					
					if (errorReader != null) {
						errorReader.close();
					}
					
					if (receiveStream != null) {
						receiveStream.close();
					}
					
					Error error = new Gson().fromJson(retData, Error.class);
					
					// The message is the HTTP status, the Error code and the Error message,
					// separated by spaces, for example "401 <code> <message>".
					throw new ContexCacsException
						(
								error,
								httpResponse.getStatusLine().getStatusCode() + " " + 
								error.code + " " + error.message
						);
				default:
					throw new ContexCacsException
						(httpResponse.getStatusLine().getStatusCode() + " " + httpResponse.getStatusLine().getReasonPhrase());
				}
			}
		} catch (ContexCacsException e) {
			// A ContexCacsException thrown inside the try is rethrown unchanged. Otherwise the
			// catch-all for Exception below would wrap it a second time and lose the parsed Error.
			throw e;
		} catch (ClientProtocolException e) {
			throw new ContexCacsException(e.getMessage(), e);
		} catch (IOException e) {
			throw new ContexCacsException(e.getMessage(), e);
		} catch (JsonSyntaxException e) {
			throw new ContexCacsException(e.getMessage(), e);
		} catch (Exception e) {
			throw new ContexCacsException(e.getMessage(), e);
		} finally {
			// Each call builds its own client and shuts its connection manager down on every exit
			// path, including the throws above. Connections are never reused across calls.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public void logOffUser(String userId)
	throws ContexCacsException
	{
		// validation
		if (userId == null || userId.length() <= 0) {
			// Unlike the other calls, a null or blank userId is not an error here. Log-off just
			// returns without contacting the service.
			return;
		}
		
		Log.i(LOG_TAG, "Logging off userId '" + userId + "'");
		
		// POST
		String url = this._cacsServiceUrl;
		
		HttpClient httpClient = new DefaultHttpClient();
		
		// Log-off is sent as a POST with an action=delete query parameter, and it expects 200 on
		// success.
		HttpPost httpRequest = new HttpPost(url + "users/" + userId + "?action=delete");
		
		Log.d(LOG_TAG, "POST '" + httpRequest.getURI().toString() + "'");
		
		try {
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			
			// good
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// nothing to do
			}
			// bad
			else {
				BufferedReader readStream;
				InputStream receiveStream;
				
				switch (httpResponse.getStatusLine().getStatusCode()) {
				case 400:
				case 401:
				case 500:
					receiveStream = httpResponse.getEntity().getContent();
					readStream = new BufferedReader(new InputStreamReader(receiveStream));
					
					StringBuilder sb = new StringBuilder();
					String retData = null;
					String line;
					
					while ((line = readStream.readLine()) != null) {
						sb.append(line);
					}
					
					retData = sb.toString();
					
					if (readStream != null) {
						readStream.close();
					}
					
					if (receiveStream != null) {
						receiveStream.close();
					}
					
					Error error = new Gson().fromJson(retData, Error.class);
					
					throw new ContexCacsException
						(
							error,
							httpResponse.getStatusLine().getStatusCode() + " " + 
							error.code + " " + error.message
						);
				default:
					throw new ContexCacsException
						(httpResponse.getStatusLine().getStatusCode() + " " + httpResponse.getStatusLine().getReasonPhrase());
				}
			}
		} catch (ContexCacsException e) {
			throw e;
		} catch (ClientProtocolException e) {
			throw new ContexCacsException(e.getMessage(), e);
		} catch (IOException e) {
			throw new ContexCacsException(e.getMessage(), e);
		} catch (JsonSyntaxException e) {
			throw new ContexCacsException(e.getMessage(), e);
		} catch (Exception e) {
			throw new ContexCacsException(e.getMessage(), e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public List<Bridge> getBridges(String userId)
	throws ContexCacsException
	{
		// validation
		if (userId == null || userId.length() <= 0) {
			throw new ContexCacsException("userId cannot be null or blank.");
		} 
		
		Log.i(LOG_TAG, "Retrieving bridges by userId '" + userId + "'");
		
		List<Bridge> ret = new ArrayList<Bridge>();
		
		// GET
		StringBuilder sb = new StringBuilder();
		sb.append(_cacsServiceUrl);
		sb.append("bridges?ui=");
		sb.append(userId);
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpRequest = new HttpGet(sb.toString());
		
		Log.d(LOG_TAG, "GET '" + httpRequest.getURI().toString() + "'");
		
		try {
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			
			// good
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				InputStream receiveStream = httpResponse.getEntity().getContent();
				BufferedReader readStream = new BufferedReader(new InputStreamReader(receiveStream));
				
				StringBuilder sBuilder = new StringBuilder();
				String retData = null;
				String line;
				
				while ((line = readStream.readLine()) != null) {
					sBuilder.append(line);
				}
				
				retData = sBuilder.toString();
				
				if (readStream != null) {
					readStream.close();
				}
				
				if (receiveStream != null) {
					receiveStream.close();
				}
				
				Bridge[] bridges = new Gson().fromJson(retData, Bridge[].class);
				
				// Gson yields null for an empty body. In that case the method still returns an
				// empty list rather than failing.
				if (bridges != null) {
					for (Bridge b : bridges) {
						Log.d(LOG_TAG, "Found bridge '" + b.name + "'");
						ret.add(b);
					}
				}
			}
			// bad
			else {
				InputStream receiveStream;
				BufferedReader errorReader;
				
				// Only 401 and 500 are read as Error bodies here. A 400 goes to the default case,
				// unlike the login and log-off calls.
				switch (httpResponse.getStatusLine().getStatusCode()) {
				case 401:
				case 500:
					receiveStream = httpResponse.getEntity().getContent();
					errorReader = new BufferedReader(new InputStreamReader(receiveStream));
					
					StringBuilder errBuilder = new StringBuilder();
					String errLine;
					String retData = null;
					
					while ((errLine = errorReader.readLine()) != null) {
						errBuilder.append(errLine);
					}
					
					retData = errBuilder.toString();
					
					if (errorReader != null) {
						errorReader.close();
					}
					
					if (receiveStream != null) {
						receiveStream.close();
					}
					
					Error error = new Gson().fromJson(retData, Error.class);
					
					throw new ContexCacsException
						(
								error,
								httpResponse.getStatusLine().getStatusCode() + " " + 
								error.code + " " + error.message
						);
				default:
					throw new ContexCacsException
						(httpResponse.getStatusLine().getStatusCode() + " " + httpResponse.getStatusLine().getReasonPhrase());
				}
			}
		} catch (ContexCacsException e) {
			throw e;
		} catch (ClientProtocolException e) {
			throw new ContexCacsException(e.getMessage(), e);
		} catch (IOException e) {
			throw new ContexCacsException(e.getMessage(), e);
		} catch (JsonSyntaxException e) {
			throw new ContexCacsException(e.getMessage(), e);
		} catch (Exception e) {
			throw new ContexCacsException(e.getMessage(), e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		// This point is reached only on 200. Every other outcome throws, so the returned list is
		// never null but may be empty.
		return ret;
	}
	
}
