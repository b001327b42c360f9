/*
 * Shared list-request fields: sort key, start, limit, criteria mask, descending flag.
 */
package com.elvalix.android.apisdk;

abstract class GetMultipleRequestBase extends RequestBase {

	String SortBy;

	int Start;

	int Limit;

	int CriteriaMask;

	boolean IsSortDescending;
}
