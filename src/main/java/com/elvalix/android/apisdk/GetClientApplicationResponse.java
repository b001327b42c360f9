/*
 * Response payload returning a single client application's information.
 */
package com.elvalix.android.apisdk;

import com.elvalix.android.apisdk.models.ClientApplication;

class GetClientApplicationResponse extends ResponseBase {

	ClientApplication Application;
}
