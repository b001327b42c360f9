/*
 * Holds the base URL that service classes add endpoint paths to.
 */
package com.elvalix.android.clientappsdk;

abstract class ClientAppServiceBase {

    public static final boolean DEBUG = false;

    private final String _serviceUrl;

    protected String getServiceUrl() {
        return _serviceUrl;
    }

    ClientAppServiceBase() {

        // The URL is read once, when the object is built. Setting the system property later only
        // changes objects created after that. The default ends in "/" because subclasses append
        // "ApiAccess/?" to it.
        this._serviceUrl = System.getProperty("clientappsdk.url", "https://www.apihost.example/clientapp/");
    }
}
