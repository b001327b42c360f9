/*
 * Holds an access URL, id and key as public strings, unchecked.
 */
package com.elvalix.android.clientappsdk.models;

public class ApiAccess
{
   public String AccessUrl;
   public String AccessId;
   public String AccessKey;
}
