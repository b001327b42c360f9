/*
 * Response payload listing the applications returned for a client account.
 */
package com.elvalix.android.apisdk;

import com.elvalix.android.apisdk.models.WPApplication;

class GetApplicationsResponse extends ResponseBase {

	WPApplication[] Applications;
}
