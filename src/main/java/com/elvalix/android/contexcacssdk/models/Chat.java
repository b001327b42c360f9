/*
 * One chat message: the sender's name and int key, an int array of recipients, a timestamp string
 * and the message text.
 */
package com.elvalix.android.contexcacssdk.models;

public class Chat {
   public String sender;
   public int senderKey;
   public int [] recipients;
   public String timestamp;
   public String message;
}
