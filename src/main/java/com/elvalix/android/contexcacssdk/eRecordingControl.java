/*
 * Recording commands as an enum. Each constant carries an int, and Gson writes the constant as the
 * matching string.
 */
package com.elvalix.android.contexcacssdk;

import com.google.gson.annotations.SerializedName;

public enum eRecordingControl
{
   /**
    * Gson writes and reads these constants as the strings "0", "1" and "2", not as their names.
    */
   @SerializedName("0")
   Start(0),
   @SerializedName("1")
   Pause(1),
   @SerializedName("2")
   Stop(2);
   
   /**
    * This int matches the constant's SerializedName string, so Pause holds 1 and is written as
    * "1".
    */
   private final int _value;
   public int get_value() {
         return _value;
      }

   /**
    * Enum constructors are implicitly private, so only the three constants above exist.
    */
   eRecordingControl(int value) {
         _value = value;
      }
}
