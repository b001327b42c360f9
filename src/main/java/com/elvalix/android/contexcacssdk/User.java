/*
 * Package-private record of a login: credentials, billing code, connection flag and an int key,
 * all as mutable public fields.
 */
package com.elvalix.android.contexcacssdk;

class User {
   public String userId;
   public String password;
   public String billingCode;
   public boolean connected;
   public int key;
   public String username;
}
