/*
 * Response payload returning the client account's login information.
 */
package com.elvalix.android.apisdk;

import com.elvalix.android.apisdk.models.WPLogin;

class GetLoginResponse extends ResponseBase {

	WPLogin Login;
}
