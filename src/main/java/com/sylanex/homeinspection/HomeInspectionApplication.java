package com.sylanex.homeinspection;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * Initialises Firebase from the google-services values in res, for the topic subscriptions made at login,
 * sign-up and logout.
 */
public class HomeInspectionApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
    }
}
