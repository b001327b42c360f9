package com.elvalix.android.apisdk;

import android.text.Html;

import com.elvalix.android.apisdk.models.EventLeader;
import com.elvalix.android.apisdk.models.EventTransItem;
import com.elvalix.android.apisdk.models.EventTransaction;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class RequestUtility {
	
	//////////////////////////////////////////////////////////////////////
	//  Hash Functions
	//////////////////////////////////////////////////////////////////////
	
	// ---------- toMD5Hash ----------
	static String toMD5Hash(String data)
	{
        try 
        {
            // Create HashAlgorithm from factory specifying MD5 algorithm
            MessageDigest digester = MessageDigest.getInstance("MD5");	            

            // Compute hash from the passed param, using UTF-8 encoding
            byte[] thedigest = digester.digest(data.getBytes("UTF-8"));
            
            // Create a new Stringbuilder to collect the bytes
            // and create a string-representation.
            StringBuilder sBuilder = new StringBuilder();

            // Loop through each byte of the hashed data 
            // and format each one as a hexadecimal string.
            for (int i=0; i<thedigest.length; i++)
                sBuilder.append(String.format("%02x", thedigest[i]));

            // return the hexadecimal string of the hash
            return sBuilder.toString();
        }
        catch (NoSuchAlgorithmException e) 
        {
            e.printStackTrace();
            return "";
        } catch (UnsupportedEncodingException e) 
        {
			e.printStackTrace();
			return "";
		}
	}
	
	// ---------- createSignature ----------
	static String createSignature(String inputStr, String access_key)
	{
		// combine input and access key ("QueryHash" + "AccessKey")
		StringBuilder sb = new StringBuilder();
		sb.append(inputStr);
		sb.append(access_key);
		
		// return the MD5-hash
		return toMD5Hash(sb.toString());
	}

	//////////////////////////////////////////////////////////////////////
	//  Clean Text from Html Functions
	//////////////////////////////////////////////////////////////////////
	
	// ---------- fromHtml  EventLeader ----------
	static EventLeader fromHtml(EventLeader leader)
	{
		if (leader == null) {
			throw new IllegalArgumentException("leader");
		}
		
		if (leader.Name != null)
			leader.Name = Html.fromHtml(leader.Name).toString();
		if (leader.Organization != null)
			leader.Organization = Html.fromHtml(leader.Organization).toString();
		
		return leader;
	}
	
	// ---------- fromHtml  EventTransItem ----------
	static EventTransItem fromHtml(EventTransItem item)
	{
		if (item == null) {
			throw new IllegalArgumentException("item");
		}
		
		if (item.ConferenceSubject != null)
			item.ConferenceSubject = Html.fromHtml(item.ConferenceSubject).toString();
		if (item.LeaderFName != null)
			item.LeaderFName = Html.fromHtml(item.LeaderFName).toString();
		if (item.LeaderLName != null)
			item.LeaderLName = Html.fromHtml(item.LeaderLName).toString();
		if (item.Organization != null)
			item.Organization = Html.fromHtml(item.Organization).toString();
		
		return item;
	}
	
	// ---------- fromHtml  EventTransaction ----------
	static EventTransaction fromHtml(EventTransaction eventTran)
	{
		if (eventTran == null) {
			throw new IllegalArgumentException("eventTran");
		}
		
		if (eventTran.ConferenceDetails != null)
			eventTran.ConferenceDetails = Html.fromHtml(eventTran.ConferenceDetails).toString();
		if (eventTran.ConferenceSubject != null)
			eventTran.ConferenceSubject = Html.fromHtml(eventTran.ConferenceSubject).toString();
		if (eventTran.CreateBy != null)
			eventTran.CreateBy = Html.fromHtml(eventTran.CreateBy).toString();
		if (eventTran.LastModifiedBy != null)
			eventTran.LastModifiedBy = Html.fromHtml(eventTran.LastModifiedBy).toString();
		if (eventTran.OwnerName != null)
			eventTran.OwnerName = Html.fromHtml(eventTran.OwnerName).toString();
		
		if (eventTran.Leader != null) {
			eventTran.Leader = RequestUtility.fromHtml(eventTran.Leader);
		}

		return eventTran;
	}
	
}
