package com.sylanex.homeinspection.util;

import android.content.Context;

import com.microsoft.windowsazure.mobileservices.MobileServiceClient;

import java.net.MalformedURLException;

/**
 * Hands out clients of the app's Azure Mobile Apps backend. Each call builds a new client,
 * because every DB class initialises its own sync context with its own local store.
 */
public class AzureClient {

    private static final String BACKEND_URL = "https://mobileapp.example/";

    private final Context context;

    public AzureClient(Context context) {
        this.context = context;
    }

    public MobileServiceClient getAzureClient() throws MalformedURLException {
        return new MobileServiceClient(BACKEND_URL, context);
    }
}
