package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for the Wear data layer's entry point: the API to add to a GoogleApiClient and the
 * Data, Message and Node APIs, all served by {@link DataLayer}.
 */
public class Wearable {

    public static final Api<Api.ApiOptions.NoOptions> API = DataLayer.API;
    public static final DataApi DataApi = DataLayer.INSTANCE;
    public static final MessageApi MessageApi = DataLayer.INSTANCE;
    public static final NodeApi NodeApi = DataLayer.INSTANCE;

    private Wearable() {
    }
}
