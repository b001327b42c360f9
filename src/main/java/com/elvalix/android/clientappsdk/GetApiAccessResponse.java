package com.elvalix.android.clientappsdk;

import com.elvalix.android.clientappsdk.models.ApiAccess;

/**
 * Parsed reply for both ApiAccess calls, adding Api to the shared reply fields.
 */
class GetApiAccessResponse extends ResponseBase {

    ApiAccess Api;
}
