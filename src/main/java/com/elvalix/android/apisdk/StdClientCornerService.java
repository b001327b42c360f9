/*
 * Calls two client-corner endpoints: Login looks up credentials, and Applications lists the
 * applications tied to a login name. Both methods follow one path: URL-encode the parameters into
 * a query, MD5 it into QueryHash, sign that hash with the access key, and send a JSON GET with a
 * new HTTP client. The body is parsed with Gson, and ApiAccessException is thrown unless
 * ResultCode matches the success code. Network, parse and server-reported failures all leave as
 * ApiAccessException, and the client is shut down afterwards.
 */
package com.elvalix.android.apisdk;

import android.net.Uri;

import com.elvalix.android.apisdk.models.WPApplication;
import com.elvalix.android.apisdk.models.WPLogin;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class StdClientCornerService extends ApiServiceBase implements IClientCornerService 
{
	// ---------- StdClientCornerService ----------
	 StdClientCornerService(String accessUrl,
								 String accessId,
								 String accessKey)
		{
			super(accessUrl,
					accessId,
					accessKey);		
		}
		
		// ---------- StdClientCornerService ----------
	 StdClientCornerService(ApiAccess access)
		{
			super(access);		
		}
	
	/**
	 * Looks up a login by user name and passcode. A null argument is sent as an empty value; for
	 * example, a null passcode puts "Passcode=" in both the URL and the hashed query.
	 */
	@Override
	public WPLogin getLogin(String userName, String passcode) throws ApiAccessException 
	{
		StringBuilder sbRequest = new StringBuilder();
		sbRequest.append(ApiAccessInfo.AccessUrl);
		sbRequest.append("Login/?");
		
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("AccessId=");
		sbQuery.append(Uri.encode(ApiAccessInfo.AccessId == null ? "" : ApiAccessInfo.AccessId));
		sbQuery.append("&UserName=");
		sbQuery.append(Uri.encode(userName == null ? "" : userName));
		sbQuery.append("&Passcode=");
		sbQuery.append(Uri.encode(passcode == null ? "" : passcode));
		sbRequest.append(sbQuery.toString());
		
		sbRequest.append("&QueryHash=");		
		String queryHash = RequestUtility.toMD5Hash(sbQuery.toString());
		
		sbRequest.append(queryHash);		
		sbRequest.append("&Signature=");
		// Hashing the query hash plus the access key directly gives the same value as
		// createSignature, which appends the same two strings in the same order before hashing.
		sbRequest.append(RequestUtility.toMD5Hash(queryHash + ApiAccessInfo.AccessKey));
		
		
		HttpClient client = new DefaultHttpClient();
		HttpGet httpRequest = new HttpGet(sbRequest.toString());
		httpRequest.addHeader("accept", "application/json");
		
		try {			
			InputStream inputStream = client.execute(httpRequest).getEntity().getContent();
			
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
						
			StringBuilder sbResponse = new StringBuilder();
			String line;
			while ((line = bufferedReader.readLine()) != null)
			{
				sbResponse.append(line);
			} 
			
			String retData = sbResponse.toString();
			
			if(bufferedReader != null)
				bufferedReader.close();
			
			if(inputStream != null)
				inputStream.close();	
			
			// A plain Gson instance is used here, unlike in getApplication, so no custom Date
			// handling applies to the login data.
			Gson gson = new Gson();
			
			GetLoginResponse result = gson.fromJson(retData, GetLoginResponse.class);
			
			if(!result.ResultCode.equals(Integer.toString(eResultCode.Success.get_value())))
 			   throw new ApiAccessException(result.Message + " (" + result.ResultCode + ")");
			
			// Reached only when ResultCode equals the success code; the Login object is returned
			// as Gson built it, so it is null if the field was absent.
			return result.Login;
		}
		catch (ClientProtocolException e) 
		{
			throw new ApiAccessException(e.getMessage(), e);
		}
		catch (IOException e) 
		{
			throw new ApiAccessException(e.getMessage(), e);
		}
		catch (JsonSyntaxException e)
		{
			throw new ApiAccessException(e.getMessage(), e);
		}
		catch (Exception e) 
		{
		    // Also catches the ApiAccessException thrown for a non-success code and rewraps it
		    // with the same message.
		    throw new ApiAccessException(e.getMessage(), e);
		}
		finally
		{
			// Runs on success and failure alike, releasing the connections of the client built for
			// this call.
			client.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Lists the applications for one login name; it hashes "AccessId=...&LoginName=..." and signs
	 * the request with createSignature.
	 */
	@Override
	public WPApplication[] getApplications(String loginName) throws ApiAccessException 
	{
		// Results are collected outside the try, so the array is built after the finally block has
		// shut the client down.
		List<WPApplication> ret = new ArrayList<WPApplication>();
		
		StringBuilder sbRequest = new StringBuilder();
		sbRequest.append(ApiAccessInfo.AccessUrl);
		sbRequest.append("Applications/?");
		
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("AccessId=");
		sbQuery.append(Uri.encode(ApiAccessInfo.AccessId == null ? "" : ApiAccessInfo.AccessId));
		sbQuery.append("&LoginName=");
		sbQuery.append(Uri.encode(loginName == null ? "" : loginName));
		sbRequest.append(sbQuery.toString());
		
		sbRequest.append("&QueryHash=");		
		String queryHash = RequestUtility.toMD5Hash(sbQuery.toString());
		
		sbRequest.append(queryHash);		
		sbRequest.append("&Signature=");
		sbRequest.append(RequestUtility.createSignature(queryHash, ApiAccessInfo.AccessKey));
		
		HttpClient client = new DefaultHttpClient();
		HttpGet httpRequest = new HttpGet(sbRequest.toString());
		httpRequest.addHeader("accept", "application/json");
		
		try {			
			InputStream inputStream = client.execute(httpRequest).getEntity().getContent();
			
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
						
			StringBuilder sbResponse = new StringBuilder();
			String line;
			while ((line = bufferedReader.readLine()) != null)
			{
				sbResponse.append(line);
			} 
			
			String retData = sbResponse.toString();
			
			if(bufferedReader != null)
				bufferedReader.close();
			
			if(inputStream != null)
				inputStream.close();	
			
			Gson gson = new Gson();
			
			GetApplicationsResponse result = gson.fromJson(retData, GetApplicationsResponse.class);
			
			if(!result.ResultCode.equals(Integer.toString(eResultCode.Success.get_value())))
 			   throw new ApiAccessException(result.Message + " (" + result.ResultCode + ")");
			
			// A response without an Applications array makes this loop throw NullPointerException,
			// which the generic handler turns into ApiAccessException.
			for (WPApplication app : result.Applications) {
				ret.add(app);
			}
		}
		catch (ClientProtocolException e) 
		{
			throw new ApiAccessException(e.getMessage(), e);
		}
		catch (IOException e) 
		{
			throw new ApiAccessException(e.getMessage(), e);
		}
		catch (JsonSyntaxException e)
		{
			throw new ApiAccessException(e.getMessage(), e);
		}
		catch (Exception e) 
		{
		    throw new ApiAccessException(e.getMessage(), e);
		}
		finally
		{
			client.getConnectionManager().shutdown();
		}
		
		// The array is sized exactly to the list, so toArray fills and returns this array; an
		// empty list gives a zero-length array.
		WPApplication[] apps = new WPApplication[ret.size()];
		return ret.toArray(apps);
	}
}
