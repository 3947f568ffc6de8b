/*
 * Decides where the app goes at launch, from the "PIM" preferences and the accounts permission. It
 * opens the home or login screen and finishes itself, so Back never returns here. When the
 * permission is still missing, navigation is deferred until its answer arrives.
 */
package com.sylanex.homeinspection.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sylanex.homeinspection.MainActivity;

/**
 * The launcher. A signed-in user (PIM skipLogin true and userEmail set) goes to the home screen,
 * anyone else to the login screen, once the accounts permission (request 113) has been answered.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = getSharedPreferences("PIM", Context.MODE_PRIVATE);
        // Both values are needed; skipLogin set with no stored email still goes to login.
        if (sp.getBoolean("skipLogin", false) && sp.getString("userEmail", null) != null) {
            open(MainActivity.class);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            // Nothing is shown meanwhile; the next screen opens from onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, 113);
        } else {
            open(LoginActivity.class);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant and denial are treated alike, since grantResults is never read.
        if (requestCode == 113) {
            open(LoginActivity.class);
        }
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
        // Finishing takes the splash off the back stack.
        finish();
    }
}
