/*
 * Error payload: an int code, which ContexCacsException reports, plus a message and an int status.
 */
package com.elvalix.android.contexcacssdk;

public class Error
{
   public int code;
   public String message;
   public int status;
}
