/*
 * Empty base type for request bodies. It adds no JSON fields.
 */
package com.elvalix.android.clientappsdk;

abstract class RequestBase {
}
