/*
 * Base for list responses, adding a Total count to ResponseBase.
 */
package com.elvalix.android.apisdk;

abstract class GetMultipleResponse extends ResponseBase {

	int Total;
}
