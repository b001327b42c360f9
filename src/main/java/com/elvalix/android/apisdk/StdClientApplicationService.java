/*
 * Fetches one client application by numeric ID from the ClientApp endpoint. getApplication builds
 * a signed GET URL from ApiAccessInfo's URL, id and key, and sends it with a fresh HTTP client. It
 * reads the whole JSON body and maps it with Gson, using GsonDateDeserializer for dates. The
 * response's result code then decides between returning the record and throwing
 * ApiAccessException.
 */
package com.elvalix.android.apisdk;

import android.net.Uri;

import com.elvalix.android.apisdk.models.ClientApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class StdClientApplicationService extends ApiServiceBase implements IClientApplicationService 
{
	// ---------- StdClientApplicationService ----------
	 StdClientApplicationService(String accessUrl,
								 String accessId,
								 String accessKey)
		{
			super(accessUrl,
					accessId,
					accessKey);		
		}
		
		// ---------- StdClientApplicationService ----------
	 StdClientApplicationService(ApiAccess access)
		{
			super(access);	
		}		
	// ---------- getApplication ----------
	 @Override
	public ClientApplication getApplication(int applicationID) throws ApiAccessException 
	{
		StringBuilder sbRequest = new StringBuilder();
		sbRequest.append(ApiAccessInfo.AccessUrl);
		sbRequest.append("ClientApp/?");
		
		// Only this query part is hashed; the base URL and the endpoint path are left out. The
		// values are hashed in the encoded form in which they are sent, so changing parameter
		// order or encoding changes the hash.
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("AccessId=");
		sbQuery.append(Uri.encode(ApiAccessInfo.AccessId == null ? "" : ApiAccessInfo.AccessId));
		sbQuery.append("&ApplicationID=");
		sbQuery.append(applicationID);
		sbRequest.append(sbQuery.toString());
		
		sbRequest.append("&QueryHash=");		
		// For example, the query "AccessId=abc&ApplicationID=42" gives a QueryHash of 32 lowercase
		// hex digits. The Signature is the MD5 of that hash followed by the access key, so the key
		// itself never appears in the URL.
		String queryHash = RequestUtility.toMD5Hash(sbQuery.toString());
		
		sbRequest.append(queryHash);		
		sbRequest.append("&Signature=");
		sbRequest.append(RequestUtility.createSignature(queryHash, ApiAccessInfo.AccessKey));
				
		// A new client is built for each call; the finally block shuts its connection manager down
		// whether the call returns or throws.
		HttpClient client = new DefaultHttpClient();
		HttpGet httpRequest = new HttpGet(sbRequest.toString());
		httpRequest.addHeader("accept", "application/json");
		
		try {			
			InputStream inputStream = client.execute(httpRequest).getEntity().getContent();
			
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
						
			StringBuilder sbResponse = new StringBuilder();
			String line;
			// readLine strips line breaks, so the JSON is rebuilt without them; the reader decodes
			// with the platform default charset.
			while ((line = bufferedReader.readLine()) != null)
			{
				sbResponse.append(line);
			} 
			
			String retData = sbResponse.toString();
			
			if(bufferedReader != null)
				bufferedReader.close();
			
			if(inputStream != null)
				inputStream.close();	
			
			Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new GsonDateDeserializer())
            .create();
			
			GetClientApplicationResponse result = gson.fromJson(retData, GetClientApplicationResponse.class);
			
			// ResultCode arrives as text and is compared with the decimal text of the success
			// value. Any other code becomes an exception reading message then code, for example "M
			// (7)".
			if(!result.ResultCode.equals(Integer.toString(eResultCode.Success.get_value())))
 			   throw new ApiAccessException(result.Message + " (" + result.ResultCode + ")");
			
			return result.Application;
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
		    // Also catches the ApiAccessException thrown above, which is rewrapped with the same
		    // message. It likewise catches a NullPointerException from an empty body or a missing
		    // ResultCode.
		    throw new ApiAccessException(e.getMessage(), e);
		}
		finally
		{
			client.getConnectionManager().shutdown();
		}
	}
}
