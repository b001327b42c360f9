package com.elvalix.android.contexcacssdk;

import android.util.Log;
import com.elvalix.android.contexcacssdk.models.CASConference;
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
 * Package-private IClient implementation. Each call builds its own DefaultHttpClient and shuts it
 * down before returning, and every failure reaches the caller as a ContexCacsException.
 */
class StdClient implements IClient {

	private static final String LOG_TAG = StdClient.class.getName();
	/**
	 * Base URL that request paths are appended to directly, so it must end with a separator:
	 * ".../api/" gives ".../api/conferences?ui=u1&q=bill=42".
	 */
	private String _cacsServiceUrl;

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
		
		// Only null and empty strings are rejected. Whitespace-only values pass through to the
		// request.
		if (userId == null || userId.length() <= 0)
			throw new ContexCacsException("userId cannot be null or blank.");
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
		// The q parameter carries "bill=<code>" as its value, giving "...&q=bill=42".
		url.append("&q=");
		url.append("bill=");
		url.append(billingCode);
 				
		//Create the HTTP client
		HttpClient httpclient = new DefaultHttpClient();

		//Prepare a request object
		HttpGet httpRequest = new HttpGet(url.toString() );
		Log.d(LOG_TAG, "GET '" + httpRequest.getURI().toString() + "'");

		try{
			//Execute the request
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// Only 200 counts as success. Any other 2xx falls to the default branch and throws.
			if (httpResponse.getStatusLine().getStatusCode() == 200){
				
				// Parse the json result
				InputStream instream = httpResponse.getEntity().getContent();
				// With no charset given, the reader uses the platform default, which is UTF-8 on
				// Android.
				BufferedReader streamReader = new BufferedReader(new InputStreamReader(instream));
				
				// Read it all in
				StringBuilder responseStrBuilder = new StringBuilder();
	
				String inputStr;
				// readLine drops line terminators, so the lines are joined without separators.
				// That is harmless for JSON.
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
				// Gson returns null for an empty body, so an empty response gives an empty list
				// rather than an error.
				if (confs != null)
					for (CASConference c : confs)
						ret.add(c);
				
			} else {
                            BufferedReader streamReader = null;
                            InputStream instream = null;
                        	// Only 500 and 401 are expected to carry a JSON Error body. Other
                        	// codes are reported from the status line alone, without reading the
                        	// body.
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
			        // The body is not read here. The message is built from the code and the reason
			        // phrase, e.g. "403 Forbidden".
			        default:
                                	throw new ContexCacsException(httpResponse.getStatusLine().getStatusCode() + " " + httpResponse.getStatusLine().getReasonPhrase());
			        }
			    }
			    
		} catch (ContexCacsException cexc){
		    // Rethrown as is so the catch-all below does not wrap an exception that already
		    // carries the service's status and Error.
		    throw cexc;
                } catch (ClientProtocolException cpe){
                	// ClientProtocolException is a subclass of IOException, so it has to be caught
                	// before it. JsonSyntaxException is unchecked and must come before the
                	// Exception catch-all.
                	throw new ContexCacsException(cpe.getMessage(), cpe);
                } catch (IOException ioexc){
                       	throw new ContexCacsException(ioexc.getMessage(), ioexc);
		} catch (JsonSyntaxException jexc){
                	throw new ContexCacsException(jexc.getMessage(), jexc);
                } catch (Exception exc){
                	throw new ContexCacsException(exc.getMessage(), exc);
		} finally {
		    // Runs on success, early return and throw alike, releasing this call's connections
		    // because the client is never reused.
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
		// The host passcode is masked in this log line, while the bridge and user are logged as
		// given.
		Log.i(LOG_TAG, "Activating call for host passcode '****' on bridge '" + bridgeId + "' by userId '" + userId + "'");

		// Create the request body
		CASConference out = new CASConference();
		out.bridgeId = bridgeId;
		out.hostCode = hostPassCode;

		// Build the request URL
		String url = _cacsServiceUrl;
		// The bridge and passcode travel in the JSON body. Only the user id is in the query
		// string.
		url += "conferences";
		url += "?ui=" + userId;
		
		//Create the HTTP client
		HttpClient httpclient = new DefaultHttpClient();

		//Prepare a request object
		HttpPost httpRequest = new HttpPost(url);
		Log.d(LOG_TAG, "POST '" + httpRequest.getURI().toString() + "' with body '" + out.toString() + "'");

		try{
		    // The JSON is encoded as UTF-8 explicitly, independent of the platform default.
		    StringEntity se = new StringEntity(new com.google.gson.Gson().toJson(out), "UTF-8");
		    httpRequest.setEntity(se);				
		    // setHeader replaces any Content-Type already on the request, so the service sees the
		    // body as JSON.
		    httpRequest.setHeader("Content-Type","application/json");	
		    httpRequest.addHeader("Accept", "application/json");		
		
			//Execute the request
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// Creation succeeds only on 201. A 200 falls to the default branch and is treated as
			// an error.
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
			    // Unlike getConferences, 400 also carries a parseable Error body here.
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
		// confId is used as a path segment, and the action is selected by the query parameter
		// below. No request body is sent.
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
			// Any 200 is taken as success, and the response body is not read.
			if (httpResponse.getStatusLine().getStatusCode() == 200)
				return;		// Assume success
			else {
				// Parse the json result
				InputStream instream = null;
				BufferedReader streamReader = null;
			    switch (httpResponse.getStatusLine().getStatusCode()) {
			        // 404 is also expected to carry a JSON Error body here, because the conference
			        // id in the path may not exist.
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

  
}
