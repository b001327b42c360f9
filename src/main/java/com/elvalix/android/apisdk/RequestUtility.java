package com.elvalix.android.apisdk;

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

}
