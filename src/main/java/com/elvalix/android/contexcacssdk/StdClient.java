/*
 * Sends each SDK request to the ContexCACS REST service over HTTP and turns the reply into model
 * objects or a ContexCacsException. Every public method runs the same sequence: it validates its
 * arguments and throws before any network use, logs, builds a URL from the stored base URL, and
 * sends a GET or POST with a new DefaultHttpClient. It then checks for that call's one success
 * status and, where a body is expected, reads the body into a string and parses it with Gson.
 * Listed error statuses have their JSON body parsed into Error and attached to the exception,
 * other statuses throw with the status line, and transport or parsing failures are wrapped. The
 * only shared state is the base URL, fixed at construction, so within this class no call depends
 * on an earlier one.
 */
package com.elvalix.android.contexcacssdk;

import android.net.Uri;
import android.util.Log;

import com.elvalix.android.contexcacssdk.models.Bridge;
import com.elvalix.android.contexcacssdk.models.CASConference;
import com.elvalix.android.contexcacssdk.models.CASParty;
import com.elvalix.android.contexcacssdk.models.ConfUpdateInfo;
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
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

/**
 * This is a standard implementation of the ContexCACS SDK client transport.
 * 
 * This uses a service URL to serve as the base for CACS calls.
 *
 */
class StdClient implements IClient 
{
	/**
	 * Fully qualified class name, used as the Android log tag for the Log.i summary and the Log.d
	 * request line that every call writes.
	 */
	private static final String LOG_TAG = StdClient.class.getName();
	private String _cacsServiceUrl;
	
	/**
	 * Joins ids with ', ' for log messages. For example, ["a", "b", "c"] gives "a, b, c", a
	 * one-element list gives just that element, and a null or empty list gives an empty string.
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
				// The separator is appended only after elements that are not last, so the result
				// never ends in a trailing ', '.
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
		// Rejects a null or empty base URL up front, so every later method can concatenate onto
		// _cacsServiceUrl without a null check. No other format check is made, so a malformed base
		// only fails when a request URI is built.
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
			// Username and password must be non-empty. billingCode may be null or empty, in which
			// case it is simply not copied into the request below.
			throw new ContexCacsException("userName cannot be null or blank.");
		}
		
		if (password == null || password.length() <= 0) {
			throw new ContexCacsException("password cannot be null or blank.");
		}
		
		Log.i(LOG_TAG, "Logging in user with username '" + userName + "'");
		
		// POST
		User userRequest = new User();
		// The User object is turned into the JSON request body by Gson further down.
		userRequest.username = userName;
			userRequest.password = password;
		
		if (billingCode != null && billingCode.length() > 0) {
			userRequest.billingCode = billingCode;
		}
		
		
		String url = this._cacsServiceUrl;
		
		HttpClient httpClient = new DefaultHttpClient();
		// Login is a POST to base + 'users' with no query parameters, unlike the later calls,
		// which all carry ui=.
		HttpPost httpRequest = new HttpPost(url + "users");
		
		Log.d(LOG_TAG, "POST '" + httpRequest.getURI().toString() + "' with body '" + userRequest.toString() + "'");
		
		try {
        	// The body is encoded as UTF-8 so that non-ASCII characters in the username or
        	// password survive. StringEntity throws UnsupportedEncodingException for an unknown
        	// charset name, and since that is an IOException it would be wrapped by the catch
        	// below.
        	StringEntity se = new StringEntity(new Gson().toJson(userRequest), "UTF-8");
        	httpRequest.setEntity(se);
        	// Content-Type is set on the request itself. Apache's request interceptor adds the
        	// entity's own content type only when the request lacks one, so the service sees
        	// application/json.
        	httpRequest.setHeader("Content-Type", "application/json");
        	httpRequest.addHeader("Accept", "application/json");
        	
			// execute blocks until the status line and headers arrive, so on Android this must run
			// off the main thread. Network failures surface as IOException or
			// ClientProtocolException and are wrapped below.
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			
			// good
			if (httpResponse.getStatusLine().getStatusCode() == 201) {
				// Only 201 Created counts as success here. The body is read fully into a string
				// before parsing, and that must happen before the finally block shuts the
				// connection manager down.
				InputStream receiveStream = httpResponse.getEntity().getContent();
				BufferedReader readStream = new BufferedReader(new InputStreamReader(receiveStream));
				
				StringBuilder sb = new StringBuilder();
				String retData = null;
				String line;
				
				// readLine strips line breaks, so a multi-line JSON body is joined into one line.
				// JSON allows no raw newlines inside strings, so parsing is unaffected; for
				// example, lines '{"a":' and '1}' become '{"a":1}'.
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
				
				// Gson maps the reply onto User, and only its userId field is returned; other
				// fields in the reply are not passed on.
				User retUser = new Gson().fromJson(retData, User.class);
				
				return retUser.userId;
			}
			// bad
			else {
				BufferedReader errorReader;
				InputStream receiveStream;
				
				// Any status other than 201 ends here. 400, 401 and 500 carry a JSON error body,
				// which is parsed into Error and attached to the exception. Any other code throws
				// with just the status code and reason phrase.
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
					
					// The parsed Error supplies the code and message for the exception text. For
					// example, a 401 whose body has code 12 and message 'bad login' yields the
					// message '401 12 bad login'.
					Error error = new Gson().fromJson(retData, Error.class);
					
					// The exception carries both the Error object and the text, so callers can
					// inspect the service's error code instead of parsing the message.
					throw new ContexCacsException
						(
								error,
								httpResponse.getStatusLine().getStatusCode() + " " + 
								error.code + " " + error.message
						);
				// Codes without a parsed body land here, such as 404 for this call or a redirect
				// status. The message is the status code, a space and the server's reason phrase.
				default:
					throw new ContexCacsException
						(httpResponse.getStatusLine().getStatusCode() + " " + httpResponse.getStatusLine().getReasonPhrase());
				}
			}
		} catch (ContexCacsException e) {
			// ContexCacsException is caught first and rethrown unchanged, so the service errors
			// thrown above are not rewrapped by the catch-all Exception clause.
			throw e;
		} catch (ClientProtocolException e) {
			// ClientProtocolException extends IOException, so it has to be caught before the
			// IOException clause. Both are wrapped the same way, keeping the original as the
			// cause.
			throw new ContexCacsException(e.getMessage(), e);
		} catch (IOException e) {
			throw new ContexCacsException(e.getMessage(), e);
		} catch (JsonSyntaxException e) {
			// JsonSyntaxException is unchecked and comes from Gson when a body is not valid JSON
			// for the target type, for example an HTML page returned with a 500.
			throw new ContexCacsException(e.getMessage(), e);
		} catch (Exception e) {
			// Any other runtime failure inside the try is wrapped as well, so failures there reach
			// callers as ContexCacsException with the original attached as the cause.
			throw new ContexCacsException(e.getMessage(), e);
		} finally {
			// Each call owns its DefaultHttpClient, so shutting down its connection manager in
			// finally releases the connection whether the call returned or threw.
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
			// Unlike every other method here, a null or empty userId is not an error: the call
			// returns without contacting the service.
			return;
		}
		
		Log.i(LOG_TAG, "Logging off userId '" + userId + "'");
		
		// POST
		String url = this._cacsServiceUrl;
		
		HttpClient httpClient = new DefaultHttpClient();
		
		// Logoff is a bodyless POST to 'users/{userId}?action=delete'. For example, userId 'u1'
		// gives base + 'users/u1?action=delete'; the userId is appended as given.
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
				// Any status but 200 throws. 400, 401 and 500 are read as JSON Error bodies, and
				// other codes use only the status line.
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
			// userId is required here, in contrast to logOffUser, which quietly ignores a blank
			// one.
			throw new ContexCacsException("userId cannot be null or blank.");
		} 
		
		Log.i(LOG_TAG, "Retrieving bridges by userId '" + userId + "'");
		
		// The result list starts empty and is filled only on a 200. An empty JSON array, or a null
		// parse from an empty body, therefore returns an empty list rather than null.
		List<Bridge> ret = new ArrayList<Bridge>();
		
		// GET
		StringBuilder sb = new StringBuilder();
		sb.append(_cacsServiceUrl);
		// Bridges are fetched with GET base + 'bridges?ui={userId}'; for example, user 'u1' gives
		// 'bridges?ui=u1'.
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
				
				// The reply is a JSON array. Parsing it into Bridge[] and copying it keeps the
				// service's order, and the null check covers an empty body, for which Gson returns
				// null.
				Bridge[] bridges = new Gson().fromJson(retData, Bridge[].class);
				
				if (bridges != null) {
					for (Bridge b : bridges) {
						// Each bridge name is logged at debug level as it is added.
						Log.d(LOG_TAG, "Found bridge '" + b.name + "'");
						ret.add(b);
					}
				}
			}
			// bad
			else {
				InputStream receiveStream;
				BufferedReader errorReader;
				
				// Only 401 and 500 are parsed as JSON errors for this call. A 400 or 404 falls to
				// default and reports just the status line.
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
		
		// Reached only after a 200, because every other status throws inside the try.
		return ret;
	}
	
	/**
	 * Get the list of currently active conferences for the user.
	 * @param userId The user account ID the call is for.  This will appear in the logs, for reference.
	 * @param billingCode The account billing code.
	 * @throws ContexCacsException Service request or response error
	 * @return The active conferences
	 */
	@Override
	public List<CASConference> getConferences(
		String userId,
		String billingCode) throws ContexCacsException {
		
		if (userId == null || userId.length() <= 0)
			throw new ContexCacsException("userId cannot be null or blank.");
		// Both ids are required here, unlike logInUser, where the billing code is optional.
		if (billingCode == null || billingCode.length() <= 0)
			throw new ContexCacsException("billingCode cannot be null or blank.");			
		Log.i(LOG_TAG, "Retrieving active calls for billing code '" + billingCode + "' by userId '" + userId + "'");

		List<CASConference> ret = new ArrayList<CASConference>();
		
		// Build the request URL
		StringBuilder url = new StringBuilder();
		url.append(_cacsServiceUrl);
		url.append("conferences");
		url.append("?ui=");
		url.append(userId);
		url.append("&q=");
		url.append("bill=");
		// Only the billing code passes through Uri.encode, which percent-escapes reserved
		// characters, so 'A&B' becomes 'A%26B' and stays inside the bill= value. With user 'u1'
		// the query reads '?ui=u1&q=bill=A%26B'.
		url.append(Uri.encode(billingCode));
 				
		//Create the HTTP client
		HttpClient httpclient = new DefaultHttpClient();

		//Prepare a request object
		HttpGet httpRequest = new HttpGet(url.toString() );
		Log.d(LOG_TAG, "GET '" + httpRequest.getURI().toString() + "'");

		try{
			//Execute the request
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// Success is 200, and the body is a JSON array of conferences.
			if (httpResponse.getStatusLine().getStatusCode() == 200){
				
				// Parse the json result
				InputStream instream = httpResponse.getEntity().getContent();
				BufferedReader streamReader = new BufferedReader(new InputStreamReader(instream));
				
				// Read it all in
				StringBuilder responseStrBuilder = new StringBuilder();
	
				String inputStr;
				while ((inputStr = streamReader.readLine()) != null)
					responseStrBuilder.append(inputStr);
	
			        String retData = responseStrBuilder.toString();
				if (streamReader != null){
				    streamReader.close();
				    streamReader = null;
				}
				if (instream != null){
				    instream.close();
				    instream = null;
				}
					
				// Got the result, deserialize it from json to an object
				CASConference[] confs = new com.google.gson.Gson().fromJson(retData, CASConference[].class);
				// A null parse from an empty body leaves the list empty instead of failing, and
				// the array order is kept.
				if (confs != null)
					for (CASConference c : confs)
						ret.add(c);
				
			} else {
                            BufferedReader streamReader = null;
                            InputStream instream = null;
                        	// Only 500 and 401 have their JSON error parsed for this call. A 400
                        	// or 404 takes the default branch with the status line only.
                        	switch (httpResponse.getStatusLine().getStatusCode()) {
			            case 500:	// Internal Server Error
                		    case 401:	// Unauthorized
                                    instream = httpResponse.getEntity().getContent();
                            	    streamReader = new BufferedReader(new InputStreamReader(instream));

                            	    // Read it all in
                            	    StringBuilder responseStrBuilder = new StringBuilder();

                            	    String inputStr;
                            	    while ((inputStr = streamReader.readLine()) != null)
                            		responseStrBuilder.append(inputStr);

                                    String retData = responseStrBuilder.toString();
                            		if (streamReader != null){
                            		    streamReader.close();
                            		    streamReader = null;
                            		}
                            		if (instream != null){
                            		    instream.close();
                            		    instream = null;
                            		}
						
                            	    // Got the result, deserialize it from json to an object
                            	    Error err = new com.google.gson.Gson().fromJson(retData, Error.class);
						
				  	    // Throw the error object back to the caller
                                	throw new ContexCacsException(err, httpResponse.getStatusLine().getStatusCode() + " " + err.code + " " + err.message);
			        default:
                                	throw new ContexCacsException(httpResponse.getStatusLine().getStatusCode() + " " + httpResponse.getStatusLine().getReasonPhrase());
			        }
			    }
			    
		} catch (ContexCacsException cexc){
		    throw cexc;
                } catch (ClientProtocolException cpe){
                	throw new ContexCacsException(cpe.getMessage(), cpe);
                } catch (IOException ioexc){
                       	throw new ContexCacsException(ioexc.getMessage(), ioexc);
		} catch (JsonSyntaxException jexc){
                	throw new ContexCacsException(jexc.getMessage(), jexc);
                } catch (Exception exc){
                	throw new ContexCacsException(exc.getMessage(), exc);
		} finally {
		    httpclient.getConnectionManager().shutdown();
		}
		   
		// All good, return the array of CASConferences
		return ret;
	}
	
	/**
	 * Activate a conferencing bridge and get a new call specification for the unique call matching the host pass code given.
	 * @param userId The user account ID the call is for.  This will appear in the logs, for reference.
	 * @param bridgeId The bridge to activate
	 * @param hostPassCode The host pass code that matches the call required.
  	 * @return The conference created
	 * @throws ContexCacsException Service request or response error
	 */
	@Override
	public CASConference activateConference(
		String userId,
		String bridgeId,
		String hostPassCode) throws ContexCacsException {
		
		if (userId == null || userId.length() <= 0)
			throw new ContexCacsException("userId cannot be null or blank.");
		if (bridgeId == null || bridgeId.length() <= 0)
			throw new ContexCacsException("bridgeId cannot be null or blank.");			
		if (hostPassCode == null || hostPassCode.length() <= 0)
			throw new ContexCacsException("hostCode cannot be null or blank.");			
		// The host pass code is masked as '****' in the info log, while the bridge and user ids
		// are written in full.
		Log.i(LOG_TAG, "Activating call for host passcode '****' on bridge '" + bridgeId + "' by userId '" + userId + "'");

		// Create the request body
		CASConference out = new CASConference();
		// The request body is a CASConference with only bridgeId and hostCode set; its other
		// fields are left as constructed.
		out.bridgeId = bridgeId;
		out.hostCode = hostPassCode;

		// Build the request URL
		String url = _cacsServiceUrl;
		url += "conferences";
		// Activation posts to base + 'conferences?ui={userId}', the same path getConferences reads
		// with GET but without the bill query.
		url += "?ui=" + userId;
		
		//Create the HTTP client
		HttpClient httpclient = new DefaultHttpClient();

		//Prepare a request object
		HttpPost httpRequest = new HttpPost(url);
		Log.d(LOG_TAG, "POST '" + httpRequest.getURI().toString() + "' with body '" + out.toString() + "'");

		try{
		    // The body is serialized with a new Gson instance as UTF-8 JSON, and the headers that
		    // follow mark both the request and the expected reply as JSON.
		    StringEntity se = new StringEntity(new com.google.gson.Gson().toJson(out), "UTF-8");
		    httpRequest.setEntity(se);				
		    httpRequest.setHeader("Content-Type","application/json");	
		    httpRequest.addHeader("Accept", "application/json");		
		
			//Execute the request
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// Success is 201 Created. The new conference parsed from the reply is returned from
			// inside the try, and finally still shuts the client down afterwards.
			if (httpResponse.getStatusLine().getStatusCode() == 201){
				
				// Parse the json result
				InputStream instream = httpResponse.getEntity().getContent();
				BufferedReader streamReader = new BufferedReader(new InputStreamReader(instream));
				
				// Read it all in
				StringBuilder responseStrBuilder = new StringBuilder();

				String inputStr;
				while ((inputStr = streamReader.readLine()) != null)
				   	responseStrBuilder.append(inputStr);

				String retData = responseStrBuilder.toString();
				if (streamReader != null){
				     streamReader.close();
				     streamReader = null;
				}
				if (instream != null){
				     instream.close();
				     instream = null;
				}

				// Got the result, deserialize it from json to an object
			    return new com.google.gson.Gson().fromJson(retData, CASConference.class);
				
			} else {
                            BufferedReader streamReader = null;
                            InputStream instream = null;
			    // For codes other than 201, 401, 400 and 500 are parsed as JSON Error bodies and
			    // other codes throw with the status line. The method has no return after the try
			    // because every path in it returns or throws.
			    switch (httpResponse.getStatusLine().getStatusCode()) {
			        case 401:	// Unauthorized
			        case 400:	// Bad Request
			        case 500:	// Internal Server Error
					// Parse the json result
            		    	instream = httpResponse.getEntity().getContent();
            		    	streamReader = new BufferedReader(new InputStreamReader(instream));

            		    	// Read it all in
            		    	StringBuilder responseStrBuilder = new StringBuilder();

            		    	String inputStr;
            		    	while ((inputStr = streamReader.readLine()) != null)
				    	responseStrBuilder.append(inputStr);

		            	String retData = responseStrBuilder.toString();
		            	if (streamReader != null){
		            	     streamReader.close();
		            	     streamReader = null;
		            	}
		            	if (instream != null){
		            	     instream.close();
		            	     instream = null;
		            	}
						
           		    	// Got the result, deserialize it from json to an object
                	    Error err = new com.google.gson.Gson().fromJson(retData, Error.class);
						
				    // Throw the error object back to the caller
                		throw new ContexCacsException(err, httpResponse.getStatusLine().getStatusCode() + " " + err.code + " " + err.message);
			    default:
				    throw new ContexCacsException(httpResponse.getStatusLine().getStatusCode() + " " + httpResponse.getStatusLine().getReasonPhrase());
			    }
			}
		} catch (ContexCacsException cexc){
                	throw cexc;
                } catch (ClientProtocolException cpe){
                	throw new ContexCacsException(cpe.getMessage(), cpe);
                } catch (IOException ioexc){
                       	    throw new ContexCacsException(ioexc.getMessage(), ioexc);
		} catch (JsonSyntaxException jexc){
                	throw new ContexCacsException(jexc.getMessage(), jexc);
                } catch (Exception exc){
                	throw new ContexCacsException(exc.getMessage(), exc);
		} finally {
		    httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Associate a conference with a user
	 * @param userId The user account ID the call is for.  This will appear in the logs, for reference.
	 * @param confId The conference to associate
	 * @throws ContexCacsException Service request or response error
	 */
	@Override
	public void associateConference(
		String userId, 
		String confId) throws ContexCacsException {
		
		if (userId == null || userId.length() <= 0)
			throw new ContexCacsException("userId cannot be null or blank.");
		if (confId == null || confId.length() <= 0)
			throw new ContexCacsException("confId cannot be null or blank.");			
		Log.i(LOG_TAG, "Associating call '" + confId + "' with userId '" + userId + "'");

		// Build the request URL
		String url = _cacsServiceUrl;
		// Builds 'conferences/{confId}?ui={userId}&action=associate'. For example, conf 'c9' and
		// user 'u1' give base + 'conferences/c9?ui=u1&action=associate'. No body is sent.
		url += "conferences/" + confId;
		url += "?ui=" + userId;
		url += "&action=associate";
		
		//Create the HTTP client
		HttpClient httpclient = new DefaultHttpClient();

		//Prepare a request object
		HttpPost httpRequest = new HttpPost(url);
		Log.d(LOG_TAG, "POST '" + httpRequest.getURI().toString() + "'");

		try{
			//Execute the request
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// A 200 returns at once, and any reply body is left unread.
			if (httpResponse.getStatusLine().getStatusCode() == 200)
				return;		// Assume success
			else {
				// Parse the json result
				InputStream instream = null;
				BufferedReader streamReader = null;
			    switch (httpResponse.getStatusLine().getStatusCode()) {
			        // For this call 404 joins 401, 400 and 500 in carrying a JSON Error body.
			        case 404:	// Not Found, note a 401 is an authorization error, a 404 is 'resource not found'
			        case 401:	// Unauthorized
			        case 400:	// Bad Request
			        case 500:	// Internal Server Error
            		    	instream = httpResponse.getEntity().getContent();
            		    	streamReader = new BufferedReader(new InputStreamReader(instream));

            		    	// Read it all in
            		    	StringBuilder responseStrBuilder = new StringBuilder();

            		    	String inputStr;
            		    	while ((inputStr = streamReader.readLine()) != null)
				    	responseStrBuilder.append(inputStr);

		            	String retData = responseStrBuilder.toString();
		            	if (streamReader != null){
		            	     streamReader.close();
		            	     streamReader = null;
		            	}
		            	if (instream != null){
		            	     instream.close();
		            	     instream = null;
		            	}
						
           		    	// Got the result, deserialize it from json to an object
                	    Error err = new com.google.gson.Gson().fromJson(retData, Error.class);
						
				    // Throw the error object back to the caller
                		throw new ContexCacsException(err, httpResponse.getStatusLine().getStatusCode() + " " + err.code + " " + err.message);
			    default:
				    throw new ContexCacsException(httpResponse.getStatusLine().getStatusCode() + " " + httpResponse.getStatusLine().getReasonPhrase());
			    }
			}
		} catch (ContexCacsException cexc){
                	throw cexc;
                } catch (ClientProtocolException cpe){
                	throw new ContexCacsException(cpe.getMessage(), cpe);
                } catch (IOException ioexc){
                       	    throw new ContexCacsException(ioexc.getMessage(), ioexc);
		} catch (JsonSyntaxException jexc){
                	throw new ContexCacsException(jexc.getMessage(), jexc);
                } catch (Exception exc){
                	throw new ContexCacsException(exc.getMessage(), exc);
		} finally {
		    httpclient.getConnectionManager().shutdown();
		}

	}
	
    /**
     * Retrieve the updates to the conference.
     */
    @Override
    public ConfUpdateInfo getConferenceUpdate(String userId, String confId, int csn, int psn) throws ContexCacsException {
        if (userId == null || userId.length() <= 0) {throw new ContexCacsException("userId cannot be null or blank.");}
        if (confId == null || confId.length() <= 0) {throw new ContexCacsException("confId cannot be null or blank.");}
        // csn and psn may be zero but not negative, so a value such as -1 is rejected before it
        // reaches the query string.
        if (csn < 0) {throw new ContexCacsException("csn cannot be negative.");}
        if (psn < 0) {throw new ContexCacsException("psn cannot be negative.");}
        Log.i(LOG_TAG, "Retrieving update of call '" + confId + "' with userId '" + userId + ", csn " + csn + " and psn " + psn);
        // This empty instance is a placeholder. On a 200 it is replaced by the parsed reply, and
        // every other status throws, so it is never returned as it stands.
        ConfUpdateInfo ret = new ConfUpdateInfo();
        String url = _cacsServiceUrl;
        HttpClient client = new DefaultHttpClient();
        // View request: 'conferences/{confId}?ui={userId}&action=view&csn={csn}&psn={psn}'. For
        // example, conf 'c9', user 'u1', csn 3 and psn 0 give
        // '...conferences/c9?ui=u1&action=view&csn=3&psn=0'.
        HttpGet request = new HttpGet(url + "conferences/" + confId + "?ui=" + userId + "&action=view&csn=" + csn + "&psn=" + psn);
        Log.d(LOG_TAG, "GET '" + request.getURI().toString() + "'");
        try {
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
                // On an empty body Gson returns null, and that null is what the method then
                // returns.
                ret = gson.fromJson(retData, ConfUpdateInfo.class);
            } else {
                // 400, 401, 404 and 500 are parsed as JSON errors; any other code uses the status
                // line.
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
        return ret;
    }

    /**
     * Update a conference call.
     */
    @Override
    public CASConference updateConference(String userId, CASConference conf) throws ContexCacsException {
        if (userId == null || userId.length() <= 0) {throw new ContexCacsException("userId cannot be null or blank.");}
        if (conf == null) {throw new ContexCacsException("conf cannot be null.");}
        // The conference's own id selects the resource path, and the whole object is also sent as
        // the body, so id must be set before calling.
        if (conf.id == null || conf.id.length() <= 0) {throw new ContexCacsException("conf.id cannot be null or blank.");}
        Log.i(LOG_TAG, "Updating conf for call '" + conf.id + "' by userId '" + userId + "'");
        CASConference ret;
        String url = _cacsServiceUrl;
        String callId = conf.id;
        HttpClient client = new DefaultHttpClient();
        // Unlike the action calls that share this path, no action parameter is added here, and the
        // conference travels in the body.
        HttpPost request = new HttpPost(url + "conferences/" + callId + "?ui=" + userId);
        Log.d(LOG_TAG, "POST '" + request.getURI().toString() + "' with body '" + "'");
        try {
            StringEntity se = new StringEntity(new Gson().toJson(conf), "UTF-8");
            request.setEntity(se);
            request.setHeader("Content-Type", "application/json");
            request.addHeader("Accept", "application/json");
            HttpResponse response = client.execute(request);
            // 200 is success, and the reply is parsed as the updated CASConference.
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
                // 400 is not listed here, so a 400 reports only the status line; 401, 404 and 500
                // are parsed as JSON errors.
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
        // ret is definitely assigned by this point because the non-200 branch always throws.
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
        // Ends the call with a bodyless POST to 'conferences/{confId}?ui={userId}&action=destroy'.
        HttpPost request = new HttpPost(url + "conferences/" + confId + "?ui=" + userId + "&action=destroy");
        Log.d(LOG_TAG, "POST '" + request.getURI().toString() + "'");
        try {
            HttpResponse response = client.execute(request);
            // Only 202 Accepted counts as success. The empty block falls through to finally and
            // the method returns normally.
            if (response.getStatusLine().getStatusCode() == 202) {
                // success
            } else {
                // 400, 401, 404 and 500 carry JSON errors; other codes use the status line.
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
	
  /**
   * Changes the recording state of a conference with a bodyless POST. 202 is the only success, and
   * nothing is returned.
   */
  @Override
  public void recordConference( String userId, String confId, eRecordingControl control ) throws ContexCacsException {
    if( userId == null || userId.length() <= 0 ) {
      throw new ContexCacsException("userId cannot be null or blank.");
    }
    if( confId == null || confId.length() <= 0 ) {
      throw new ContexCacsException("confId cannot be null or blank.");
    }
        
    Log.i( LOG_TAG, "Control call '" + confId + "' recording as '" + control.toString() + "' with userId '" + userId + "'" );
    
    // The URL takes the form 'conferences/{confId}?ui={userId}&action=...', with the action chosen
    // from control below.
    StringBuilder url = new StringBuilder();
    url.append( _cacsServiceUrl );
    url.append("conferences/");
    url.append( confId );
    url.append("?ui=");
    url.append( userId );
    // Start maps to start_recording and Pause to pause_recording. Every other control value maps
    // to stop_recording.
    if( control == eRecordingControl.Start ) {
      url.append( "&action=start_recording");
    }
    else if( control == eRecordingControl.Pause ) {
      url.append( "&action=pause_recording");      
    }
    else {
      url.append( "&action=stop_recording");
    }
    // Send POST request to cACS for conference record
    HttpClient httpClient = new DefaultHttpClient();
    HttpPost httpPost = new HttpPost(url.toString());
    Log.d(LOG_TAG, "POST '" + httpPost.getURI().toString() + "'" );
    try {
      HttpResponse response = httpClient.execute(httpPost);
      // HttpStatus.SC_ACCEPTED is 202. Any other code continues to the switch, and every branch of
      // that switch throws.
      if( response.getStatusLine().getStatusCode() == HttpStatus.SC_ACCEPTED ) {
        // 202 ACCEPTED is the only success code.
        return;
      }
      switch( response.getStatusLine().getStatusCode() ) {
      case HttpStatus.SC_BAD_REQUEST:
      case HttpStatus.SC_UNAUTHORIZED:
      case HttpStatus.SC_NOT_FOUND:
      // For recording, 412 Precondition Failed is parsed as a JSON error along with 400, 401, 404
      // and 500.
      case HttpStatus.SC_PRECONDITION_FAILED:
      case HttpStatus.SC_INTERNAL_SERVER_ERROR:
        // Read the full contents of the response and then parse the JSON to a state representation of the object.
        // Then throw this object rather than a regular ContexCacsException.
        InputStream httpStream = response.getEntity().getContent();
        BufferedReader reader = new BufferedReader( new InputStreamReader( httpStream ) );
        StringBuilder sb = new StringBuilder();
        String inLine = "";
        while( (inLine = reader.readLine()) != null ) {
          sb.append( inLine );
        }
        String jsonErrorString = sb.toString();
        if( reader != null ) {
          reader.close();
        }
        if( httpStream != null ) {
          httpStream.close();
        }
        Error errorState = new Gson().fromJson(jsonErrorString, Error.class);
        throw new ContexCacsException( errorState, response.getStatusLine().getStatusCode() + " " + errorState.code + " " + errorState.message );        
      default:
        throw new ContexCacsException( response.getStatusLine().getStatusCode() + " " + response.getStatusLine().getReasonPhrase() );
      }
    } catch (ContexCacsException e) {
      throw e;
    } catch ( ClientProtocolException protocolException ) {
      throw new ContexCacsException( protocolException.getMessage(), protocolException );
    } catch ( IOException e ) {
      throw new ContexCacsException( e.getMessage(), e );
    } catch( JsonSyntaxException e ) {
      throw new ContexCacsException( e.getMessage(), e );
    } catch (Exception e) {
      // Any other error is wrapped as well.
      throw new ContexCacsException( e.getMessage(), e );      
    } finally {
      httpClient.getConnectionManager().shutdown();
    }
  }

  /**
   * Locks or unlocks a conference. Like recordConference, it sends no body, treats only 202 as
   * success, and parses 400, 401, 404, 412 and 500 bodies as Error.
   */
  @Override
  public void lockUnlockConference( String userId, String confId, boolean lockIt ) throws ContexCacsException {
    if( userId == null || userId.length() <= 0 ) {
      throw new ContexCacsException("userId cannot be null or blank.");
    }
    if( confId == null || confId.length() <= 0 ) {
      throw new ContexCacsException("confId cannot be null or blank.");
    }
    Log.i( LOG_TAG, (lockIt ? "Locking" : "Unlocking") + " call '" + confId + "' with userId '" + userId + "'" );
    StringBuilder url = new StringBuilder();
    url.append( _cacsServiceUrl );
    url.append("conferences/");
    url.append( confId );
    url.append("?ui=");
    url.append( userId );
    // lockIt chooses between action=lock and action=unlock on the same URL. For example, true for
    // conf 'c9' and user 'u1' gives '...conferences/c9?ui=u1&action=lock'.
    url.append("&action=" + (lockIt ? "lock" : "unlock") );
    // Send POST request to cACS for conference lock
    HttpClient httpClient = new DefaultHttpClient();
    HttpPost httpPost = new HttpPost(url.toString());
    Log.d(LOG_TAG, "POST '" + httpPost.getURI().toString() + "'" );
    try {
      HttpResponse response = httpClient.execute(httpPost);
      // No reply body is read on success, since the call returns nothing.
      if( response.getStatusLine().getStatusCode() == HttpStatus.SC_ACCEPTED ) {
        // 202 ACCEPTED is the only success code.
        return;
      }
      switch( response.getStatusLine().getStatusCode() ) {
      case HttpStatus.SC_BAD_REQUEST:
      case HttpStatus.SC_UNAUTHORIZED:
      case HttpStatus.SC_NOT_FOUND:
      case HttpStatus.SC_PRECONDITION_FAILED:
      case HttpStatus.SC_INTERNAL_SERVER_ERROR:
        // Read the full contents of the response and then parse the JSON to a state representation of the object.
        // Then throw this object rather than a regular ContexCacsException.
        InputStream httpStream = response.getEntity().getContent();
        BufferedReader reader = new BufferedReader( new InputStreamReader( httpStream ) );
        StringBuilder sb = new StringBuilder();
        String inLine = "";
        while( (inLine = reader.readLine()) != null ) {
          sb.append( inLine );
        }
        String jsonErrorString = sb.toString();
        if( reader != null ) {
          reader.close();
        }
        if( httpStream != null ) {
          httpStream.close();
        }
        Error errorState = new Gson().fromJson(jsonErrorString, Error.class);
        throw new ContexCacsException( errorState, response.getStatusLine().getStatusCode() + " " + errorState.code + " " + errorState.message );        
      default:
        throw new ContexCacsException( response.getStatusLine().getStatusCode() + " " + response.getStatusLine().getReasonPhrase() );
      }
    } catch (ContexCacsException e) {
      throw e;
    } catch ( ClientProtocolException protocolException ) {
      throw new ContexCacsException( protocolException.getMessage(), protocolException );
    } catch ( IOException e ) {
      throw new ContexCacsException( e.getMessage(), e );
    } catch( JsonSyntaxException e ) {
      throw new ContexCacsException( e.getMessage(), e );
    } catch (Exception e) {
      // Any other error is wrapped as well.
      throw new ContexCacsException( e.getMessage(), e );      
    } finally {
      httpClient.getConnectionManager().shutdown();
    }
  }

  /**
   * Switches talker updates on or off for a conference with a bodyless POST that succeeds only on
   * 202.
   */
  @Override
  public void enableDisableTalkerUpdate( String userId, String confId, boolean enable ) throws ContexCacsException {
    if( userId == null || userId.length() <= 0 ) {
      throw new ContexCacsException("userId cannot be null or blank.");
    }
    if( confId == null || confId.length() <= 0 ) {
      throw new ContexCacsException("confId cannot be null or blank.");
    }
    Log.i( LOG_TAG, (enable ? "Enabling" : "Disabling") + " talker updates for "
                          + " call '" + confId + "' with userId '" + userId + "'" );
    StringBuilder url = new StringBuilder();
    url.append( _cacsServiceUrl );
    url.append("conferences/");
    url.append( confId );
    url.append("?ui=");
    url.append( userId );
    // enable picks enable_talker_updates and false picks disable_talker_updates.
    url.append("&action=" + (enable ? "enable_talker_updates" : "disable_talker_updates") );
    // Send POST request to cACS for talker updates
    HttpClient httpClient = new DefaultHttpClient();
    HttpPost httpPost = new HttpPost(url.toString());
    Log.d(LOG_TAG, "POST '" + httpPost.getURI().toString() + "'" );
    try {
      HttpResponse response = httpClient.execute(httpPost);
      if( response.getStatusLine().getStatusCode() == HttpStatus.SC_ACCEPTED ) {
        // 202 ACCEPTED is the only success code.
        return;
      }
      switch( response.getStatusLine().getStatusCode() ) {
      case HttpStatus.SC_BAD_REQUEST:
      case HttpStatus.SC_UNAUTHORIZED:
      case HttpStatus.SC_NOT_FOUND:
      // Unlike the recording and lock calls, 412 is not listed here, so a 412 reports only the
      // status line.
      case HttpStatus.SC_INTERNAL_SERVER_ERROR:
        // Read the full contents of the response and then parse the JSON to a state representation of the object.
        // Then throw this object rather than a regular ContexCacsException.
        InputStream httpStream = response.getEntity().getContent();
        BufferedReader reader = new BufferedReader( new InputStreamReader( httpStream ) );
        StringBuilder sb = new StringBuilder();
        String inLine = "";
        while( (inLine = reader.readLine()) != null ) {
          sb.append( inLine );
        }
        String jsonErrorString = sb.toString();
        if( reader != null ) {
          reader.close();
        }
        if( httpStream != null ) {
          httpStream.close();
        }
        Error errorState = new Gson().fromJson(jsonErrorString, Error.class);
        throw new ContexCacsException( errorState, response.getStatusLine().getStatusCode() + " " + errorState.code + " " + errorState.message );        
      default:
        throw new ContexCacsException( response.getStatusLine().getStatusCode() + " " + response.getStatusLine().getReasonPhrase() );
      }
    } catch (ContexCacsException e) {
      throw e;
    } catch ( ClientProtocolException protocolException ) {
      throw new ContexCacsException( protocolException.getMessage(), protocolException );
    } catch ( IOException e ) {
      throw new ContexCacsException( e.getMessage(), e );
    } catch( JsonSyntaxException e ) {
      throw new ContexCacsException( e.getMessage(), e );
    } catch (Exception e) {
      // Any other error is wrapped as well.
      throw new ContexCacsException( e.getMessage(), e );      
    } finally {
      httpClient.getConnectionManager().shutdown();
    }
  }

  /**
   * Asks the service to run the identify action on all parties of a conference, aimed at everyone
   * or at the operator.
   */
  @Override
  public void rollCallAllParties( String userId, String confId, boolean toEveryone ) throws ContexCacsException {
    if( userId == null || userId.length() <= 0 ) {
      throw new ContexCacsException("userId cannot be null or blank.");
    }
    if( confId == null || confId.length() <= 0 ) {
      throw new ContexCacsException("confId cannot be null or blank.");
    }
    Log.i( LOG_TAG, "Roll calling all parties to " + (toEveryone ? "Everyone" : "Operator") + 
                          " for call '" + confId + "' by userId '" + userId + "'" );
    StringBuilder url = new StringBuilder();
    url.append( _cacsServiceUrl );
    url.append("conferences/");
    url.append( confId );
    // The path targets the parties collection, 'conferences/{confId}/parties', rather than one
    // party as rollCallParty does.
    url.append("/parties");
    url.append("?ui=");
    url.append( userId );
    url.append("&action=identify");
    // The operator flag is the inverse of toEveryone: true sends operator=0 and false sends
    // operator=1. For example, a roll call to the operator for conf 'c9' gives
    // '...c9/parties?ui=u1&action=identify&operator=1'.
    url.append("&operator=" + (toEveryone ? "0" : "1") );
    // Send POST request to cACS for party roll call
    HttpClient httpClient = new DefaultHttpClient();
    HttpPost httpPost = new HttpPost(url.toString());
    Log.d(LOG_TAG, "POST '" + httpPost.getURI().toString() + "'" );
    try {
      HttpResponse response = httpClient.execute(httpPost);
      if( response.getStatusLine().getStatusCode() == HttpStatus.SC_ACCEPTED ) {
        // 202 ACCEPTED is the only success code.
        return;
      }
      switch( response.getStatusLine().getStatusCode() ) {
      case HttpStatus.SC_BAD_REQUEST:
      case HttpStatus.SC_UNAUTHORIZED:
      case HttpStatus.SC_NOT_FOUND:
      case HttpStatus.SC_PRECONDITION_FAILED:
      case HttpStatus.SC_INTERNAL_SERVER_ERROR:
        // Read the full contents of the response and then parse the JSON to a state representation of the object.
        // Then throw this object rather than a regular ContexCacsException.
        InputStream httpStream = response.getEntity().getContent();
        BufferedReader reader = new BufferedReader( new InputStreamReader( httpStream ) );
        StringBuilder sb = new StringBuilder();
        String inLine = "";
        while( (inLine = reader.readLine()) != null ) {
          sb.append( inLine );
        }
        String jsonErrorString = sb.toString();
        if( reader != null ) {
          reader.close();
        }
        if( httpStream != null ) {
          httpStream.close();
        }
        Error errorState = new Gson().fromJson(jsonErrorString, Error.class);
        throw new ContexCacsException( errorState, response.getStatusLine().getStatusCode() + " " + errorState.code + " " + errorState.message );        
      default:
        throw new ContexCacsException( response.getStatusLine().getStatusCode() + " " + response.getStatusLine().getReasonPhrase() );
      }
    } catch (ContexCacsException e) {
      throw e;
    } catch ( ClientProtocolException protocolException ) {
      throw new ContexCacsException( protocolException.getMessage(), protocolException );
    } catch ( IOException e ) {
      throw new ContexCacsException( e.getMessage(), e );
    } catch( JsonSyntaxException e ) {
      throw new ContexCacsException( e.getMessage(), e );
    } catch (Exception e) {
      // Any other error is wrapped as well.
      throw new ContexCacsException( e.getMessage(), e );      
    } finally {
      httpClient.getConnectionManager().shutdown();
    }
  }
	
	/**
	 * Reads the conference's operator party with a GET to
	 * 'conferences/{confId}/operator?ui={userId}'. A 200 reply is returned as one CASParty.
	 */
	@Override
	public CASParty getOperator(String userId, String confId) throws ContexCacsException {
		if ((userId == null) || (userId.length() <= 0))
			throw new ContexCacsException("userId cannot be null or blank.");
		if ((confId == null) || (confId.length() <= 0))
			throw new ContexCacsException("confId cannot be null or blank.");
		
		Log.i(LOG_TAG, "Retrieving active web operator for conf '" + confId + "' by userId '" + userId + "'" );

		//prepare the request
		String url = _cacsServiceUrl + "conferences/" + confId + "/operator?ui=" + userId;
		HttpClient client = new DefaultHttpClient();
		// No body or content headers are set, as this is a plain GET.
		HttpGet httpRequest = new HttpGet(url);
		Log.d(LOG_TAG, "GET '" + httpRequest.getURI().toString() +"'");

		//execute the getOperator method
		try {
			HttpResponse httpResponse = client.execute(httpRequest);
			BufferedReader reader;
			InputStream responseStream;
			// One switch handles every outcome. 200 returns the parsed party, 401 and 500 throw
			// the parsed error, and any other code throws with the status line.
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
			        // Gson returns null for an empty body, so a 200 with no content makes this
			        // method return null.
			        return new Gson().fromJson(retData, CASParty.class);
			        
				//user unauthorized
				case 401:
				case 500:
					//get the response's input stream
					responseStream = httpResponse.getEntity().getContent();
					reader = new BufferedReader(new InputStreamReader(responseStream));
					//read the return data
					sb = new StringBuilder();
			        // sb, line and retData were declared in the 200 case. Case labels share one
			        // switch block scope, so they are visible here but must be assigned before
			        // use, which this case does.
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
	 * Sends an operator party for a conference and returns the party from the 201 reply; the
	 * request needs a non-null operatorParty.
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
		// Same path as getOperator, but POSTed with the operator party serialized as the JSON
		// body.
		HttpPost httpRequest = new HttpPost(url);
		Log.d(LOG_TAG, "POST '" + httpRequest.getURI().toString() + "' with body '" + "'");

		//execute the ensureOperator method
		try {
			StringEntity se = new StringEntity(new Gson().toJson(operatorParty), "UTF-8");
			httpRequest.setEntity(se); 
		     httpRequest.setHeader("Content-Type","application/json");		     
		        httpRequest.addHeader( "Accept", "application/json");
			HttpResponse httpResponse = client.execute(httpRequest);
			BufferedReader reader;
			InputStream responseStream;
			// 201 Created is the success case; the party is parsed from the reply and returned
			// from inside the try.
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
			        return new Gson().fromJson(retData, CASParty.class);
			        
				//bad or missing parameter
				case 400:
				//user unauthorized
				case 401:
				//not found
				case 404:
				// 400, 401, 404 and 500 are parsed as JSON errors, reusing the locals declared in
				// the 201 case.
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
	 * Adds several parties in one POST and returns the party records from the 200 reply.
	 */
	@Override
	public List<CASParty> addParties(String userId, String confId, List<CASParty> parties) throws ContexCacsException {
		if ((userId == null) || (userId.length() <= 0))
			throw new ContexCacsException("userId cannot be null or blank.");
		if ((confId == null) || (confId.length() <= 0))
			throw new ContexCacsException("confId cannot be null or blank.");
		if (parties == null)
			throw new ContexCacsException("parties cannot be null");
		// An empty list is rejected before any request, so the service is never asked to add zero
		// parties.
		if (parties.size() <= 0)
			throw new ContexCacsException("parties cannot be empty");
		
		Log.i(LOG_TAG, "Adding parties '" + parties.toString() + "' for call '" + confId + "' by userId '" + userId + "'" );
		//generate the url
		List<CASParty> ret = new ArrayList<CASParty>();
		StringBuilder url = new StringBuilder();
		url.append(_cacsServiceUrl);
		url.append("conferences/");
		url.append(confId);
		// Parties are added in bulk at 'conferences/{confId}/party_list?ui={userId}', the same
		// list path that the call, mute, hold, remove and disconnect methods use with an action
		// parameter.
		url.append("/party_list");
		url.append("?ui=");
		url.append(userId);
		//prepare the request
		HttpClient client = new DefaultHttpClient();
		HttpPost httpRequest = new HttpPost(url.toString());
		Log.d(LOG_TAG, "POST '" + httpRequest.getURI().toString() + "' with body '" + parties.toString() + "'");

		//execute the add parties request
		try {
			// parties.toArray() yields an Object[], and Gson serializes each element by its
			// runtime type, producing a JSON array of party objects.
			StringEntity se = new StringEntity(new Gson().toJson(parties.toArray()), "UTF-8");
			httpRequest.setEntity(se); 
		    httpRequest.setHeader("Content-Type","application/json");		     
		    httpRequest.addHeader("Accept", "application/json");
			HttpResponse httpResponse = client.execute(httpRequest);
			BufferedReader reader;
			InputStream responseStream;
			// Success here is 200, not 201 as in ensureOperator, and the reply lists the party
			// records.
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
					// Returns from inside the try. An empty JSON array or a null parse gives an
					// empty list.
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
        // isForAll wins: it selects 'parties' whatever isForHost is. Otherwise isForHost true
        // picks 'hosts' and false picks 'guests'; for example, (false, true) for conf 'c9' gives
        // '...conferences/c9/hosts?ui=u1'.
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
            if (httpResponse.getStatusLine().getStatusCode() == 200)
            {
            	String retData = null;
                InputStream stream = httpResponse.getEntity().getContent(); 
                reader = new BufferedReader(new InputStreamReader(stream));
            	StringBuilder builder = new StringBuilder();
                String line = null;
                while ((line  = reader.readLine()) != null) {
                        builder.append(line);
                }
                retData = builder.toString();
                if (reader!= null)
                	reader.close();
                if (stream != null)
                    stream.close();
                Gson gson = new Gson();
                CASParty[] parties = gson.fromJson(retData, CASParty[].class);
                
                // A null parse from an empty body leaves the list empty, and the array order is
                // kept.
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
	                // The switch only opens the stream for 401 and 500 and then breaks; every
	                // other code throws from default. So reader is set whenever the reading code
	                // after the switch runs.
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
        // Reached only after a 200; all other paths have thrown.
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
        // Every id must be non-empty. One blank entry rejects the whole request before anything is
        // sent; for example, ['p1', ''] fails on index 1.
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
        // msg is appended as a decimal number and confirm as 'true' or 'false'. For example, msg 2
        // with confirm true gives '&action=call&msg=2&confirm=true'.
        sb.append("&action=").append("call")
        	.append("&msg=").append(msg)
        	.append("&confirm=").append(confirm);

        HttpClient client = new DefaultHttpClient();
        HttpPost httpRequest = new HttpPost(sb.toString());
        Log.d(LOG_TAG, "POST '" + httpRequest.getURI().toString() + "' with body '" 
        		+ toLoggingString(partyIds) + "'");
        try {
            // The ids go in the body as a JSON string array, for example ["p1","p2"]. HTTP.UTF_8
            // is the constant "UTF-8".
            StringEntity se = new StringEntity(new Gson().toJson(partyIds.toArray()), HTTP.UTF_8);
            httpRequest.setEntity(se);
        	httpRequest.setHeader("Content-Type", "application/json");  
        	httpRequest.addHeader("Accept", "application/json");
            HttpResponse httpResponse = client.execute(httpRequest);
            // 202 Accepted is the only success, and the reply body is not read.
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
	                // The HttpURLConnection constants stand for 400, 401, 404, 412 and 500, which
	                // open the error body. Any other code throws with the status line.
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

	/**
	 * Mutes or unmutes a list of parties in one POST. Validation, body format and error handling
	 * match callParties.
	 */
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
        // isMute picks action=mute and false picks action=unmute. The ids travel in the body as a
        // JSON string array, as in callParties.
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
	                // The same five error codes as callParties are parsed as JSON. The reader is
	                // set before the shared reading code because default throws.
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
		if (userId == null || userId.length() <= 0)
			throw new ContexCacsException("userId cannot be null or blank.");

		if (confId == null || confId.length() <= 0)
			throw new ContexCacsException("confId cannot be null or blank.");

		if (partyIds == null)
			throw new ContexCacsException("partyIds cannot be null");

		if (partyIds.size() <= 0)
			throw new ContexCacsException("partyIds cannot be empty");

		for (int i = 0; i < partyIds.size(); i++)
		{
			String pid = partyIds.get(i);
			if (pid == null || pid.length() <= 0)
				throw new ContexCacsException("partyIds cannot contain null or blank element.");
		}
		
		Log.i(LOG_TAG, (isHold?"Holding":"Joining") + " parties '" + toLoggingString(partyIds) + "' for call '" + confId + "' by userId '" + userId + "'");
				
		StringBuilder sb = new StringBuilder();
		sb.append(_cacsServiceUrl);
		sb.append("conferences/");
		sb.append(confId);
		sb.append("/party_list?ui=");
		sb.append(userId);
		// isHold picks action=hold and false picks action=join on the party_list path.
		sb.append("&action=" + (isHold?"hold":"join"));
		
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

			// There is no default branch. Codes 400, 401, 404, 500 and 412 throw a parsed error
			// inside the case block, and any other code leaves the switch and reaches the throw
			// below.
			switch (httpResponse.getStatusLine().getStatusCode())
			{
				case 400:
				case 401:
				case 404:
				case 500:
				case 412:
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
			
			// Reached only for codes not listed above, since each listed case ends by throwing.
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
		// The action is remove, with the ids in the body. 412 is not listed for this call, so a
		// 412 reply reaches the status-line exception after the switch.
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
			
			// Any status not handled above throws here with its code and reason phrase.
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
		// The action is disconnect. The request has the same shape as removeParties, but here 412
		// is parsed as a JSON error too.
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

			// 400, 401, 404, 412 and 500 are parsed; any other code leaves the switch for the
			// final throw.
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
		// Targets a single party at 'conferences/{confId}/parties/{partyId}', with
		// action=raise_signal when isRaise is true and cancel_signal otherwise. No body is sent.
		sb.append("&action=" + (isRaise?"raise_signal":"cancel_signal"));
		
		HttpClient client = new DefaultHttpClient();
		HttpPost httpRequest = new HttpPost(sb.toString());
    	
		Log.d(LOG_TAG, "POST '" + httpRequest.getURI().toString() + "'");
		
		try
		{
			HttpResponse httpResponse = client.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 202)
				return;

			// 400, 401, 404 and 500 are parsed as JSON errors; other codes fall through to the
			// final throw.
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
		// Uses the same identify action and inverted operator flag as rollCallAllParties, but on
		// one party. For example, toEveryone false for party 'p4' gives
		// '...parties/p4?ui=u1&action=identify&operator=1'.
		requestUrl.append("&operator=").append(toEveryone ? "0" : "1");
		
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
				// These locals are declared before the switch so the shared case body can use
				// them. They start null and are assigned only in that body.
				InputStream responseStream = null;
				BufferedReader responseReader = null;
				StringBuilder responseStringBuilder = null;
				String responseBody = null;
				String line = null;
				Error serviceError = null;
				
				// Cases 400 through 500 fall through to one shared body that ends in a throw, so
				// control never reaches default from them.
				switch(response.getStatusLine().getStatusCode())
				{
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
		// The action is call on one party's path. Unlike callParties, no msg or confirm parameters
		// and no body are sent.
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
				// Same error handling as rollCallParty: 400, 401, 404, 412 and 500 are parsed as
				// JSON, and anything else uses the status line.
				InputStream responseStream = null;
				BufferedReader responseReader = null;
				StringBuilder responseStringBuilder = null;
				String responseBody = null;
				String line = null;
				Error serviceError = null;
				
				switch(response.getStatusLine().getStatusCode())
				{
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
		// Only the party object itself is checked for null; its id is appended to the path as
		// read.
		if (party == null)
			throw new ContexCacsException("party cannot be null.");

		Log.i(LOG_TAG, "Updating party for call '"+confId+"' by userId '"+userId+"'");
		
		//build request URL
		StringBuilder requestUrl = new StringBuilder();
		requestUrl.append(_cacsServiceUrl);
		requestUrl.append("conferences/");
		requestUrl.append(confId);
		requestUrl.append("/parties/");
		// The party's own id selects the resource:
		// 'conferences/{confId}/parties/{party.id}?ui={userId}'.
		requestUrl.append(party.id);
		requestUrl.append("?ui=");
		requestUrl.append(userId);
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(requestUrl.toString());
		
		Log.d(LOG_TAG, "POST '" + httpPost.getURI().toString() + "' with body '" + "" + "'"); //TODO: fix body!
		
		// Stays null until a 200 reply is parsed. Other statuses throw, so the method returns null
		// only when Gson parses an empty body to null.
		CASParty returnParty = null; 

		try
		{
			// The whole party is serialized as a UTF-8 JSON body, so every field it holds is sent,
			// not just the id.
			StringEntity stringEntity = new StringEntity((new Gson().toJson(party)), "UTF-8");
	        httpPost.setEntity(stringEntity);
	        
	        //send JSON in request body
	        httpPost.setHeader("Content-Type", "application/json");
	        httpPost.addHeader("Accept","application/json");
	        
	        // 200 OK is the success status for this update, and the reply is parsed back into a
	        // CASParty.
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
				
				// 401, 404 and 500 are parsed as JSON errors. 400 is not listed and reports only
				// the status line.
				switch(response.getStatusLine().getStatusCode())
				{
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
			httpClient.getConnectionManager().shutdown();
		}
		
		// Holds the parsed party, since every non-200 status has already thrown.
		return returnParty;
	}
	
}
