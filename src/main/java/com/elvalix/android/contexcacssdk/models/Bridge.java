/*
 * Bridge with an id and a name string.
 */
package com.elvalix.android.contexcacssdk.models;

public class Bridge {
   public String id;
   public String name;
}
