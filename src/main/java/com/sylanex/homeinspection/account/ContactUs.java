/*
 * Shows the support address from resources and lets the user email it, with the app name as the
 * subject. The up arrow closes the screen.
 */
package com.sylanex.homeinspection.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sylanex.homeinspection.R;

/** The support contact; the button opens an email to it. */
public class ContactUs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.contact_us);
        ((TextView) findViewById(R.id.tv1)).setText(R.string.support_email);
        findViewById(R.id.btn_email).setOnClickListener(v -> {
            // ACTION_SENDTO with a mailto URI limits the handlers to email apps and fills in the
            // recipient.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_email)));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            // The chooser, titled contact_us, lists the email apps each time instead of using a
            // default.
            startActivity(Intent.createChooser(intent, getString(R.string.contact_us)));
        });
    }

    /**
     * Finishes on the up arrow, and other items go to the superclass.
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
