package com.elvalix.android.contexcacssdk;

public class ServiceFactory {

    /**
     * @param serviceUrl base URL of the CACS service
     */

    public static IClient GetCacsService (final String serviceUrl) throws ContexCacsException {
        // Builds a new client on every call; nothing is cached or shared between callers.
        return new StdClient(serviceUrl);
    }
}
