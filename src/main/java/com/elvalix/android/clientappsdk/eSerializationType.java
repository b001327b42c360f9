/*
 * Two serialization formats, XML and JSON, as a package-private enum.
 */
package com.elvalix.android.clientappsdk;

enum eSerializationType
{
    Xml,
    Json
}
