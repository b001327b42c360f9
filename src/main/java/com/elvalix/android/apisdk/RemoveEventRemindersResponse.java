/*
 * Response with no fields of its own beyond those of ResponseBase.
 */
package com.elvalix.android.apisdk;

class RemoveEventRemindersResponse extends ResponseBase {}
