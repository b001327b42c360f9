package com.elvalix.android.clientappsdk;

public class ServiceFactory {

    // Creates instance of IClientCornerService we will use to call Client Corner service
    // NOTE: At the moment there is only one implementation of service, StdClientCornerService
    public static IClientCornerService ClientCorner() {

        // A new instance is created on every call; nothing is cached or shared.
        return new StdClientCornerService();
    }

}
