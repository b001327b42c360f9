/*
 * Reply fields common to every response. Gson fills them from keys with the same names.
 */
package com.elvalix.android.clientappsdk;

abstract class ResponseBase {

    String Version;
    String ResultCode;
    String Message;
}
