/*
 * Shows the app name and a version line joined from the version label and the app_version string.
 * The toolbar's up arrow closes it.
 */
package com.sylanex.homeinspection.account;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sylanex.homeinspection.R;

/** The app's name and version. */
public class About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.about);
        ((TextView) findViewById(R.id.tv1)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.tv2)).setText(getString(R.string.version) + " " + getString(R.string.app_version));
    }

    /**
     * Only the up arrow is handled here, by finishing, and any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
