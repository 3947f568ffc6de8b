/*
 * Shows the profile read from UserDB in text views, and the edit button opens FillUserProfile. The
 * read happens in onResume rather than onCreate, so coming back from the edit screen shows the
 * saved values. Each resume builds a new UserDB, which sets up its client and local store again
 * before reading.
 */
package com.sylanex.homeinspection.user_profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sylanex.homeinspection.R;

/** Shows the user's profile (Home_User); the edit button opens FillUserProfile. */
public class ViewUserProfile extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_user_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.user_profile);
        findViewById(R.id.btn_edit).setOnClickListener(v -> startActivity(new Intent(this, FillUserProfile.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null company fields arrive as "". Other fields may still be null, and a TextView shows
        // null as empty text.
        Home_User user = new UserDB(this).getUserProfileData();
        ((TextView) findViewById(R.id.tvCompanyName)).setText(user.getCompany_name());
        ((TextView) findViewById(R.id.tvCompanyAddress)).setText(user.getCompany_address());
        ((TextView) findViewById(R.id.tvInspector_name)).setText(user.getInspector_name());
        ((TextView) findViewById(R.id.tvLicense)).setText(user.getLicense());
        ((TextView) findViewById(R.id.tvCompanyContact)).setText(user.getContact());
        ((TextView) findViewById(R.id.tvCompanyEmail)).setText(user.getCompany_email());
        ((TextView) findViewById(R.id.tvCompanyWebsite)).setText(user.getCompany_website());
        ((TextView) findViewById(R.id.tvCompanyCountry)).setText(user.getCountry());
        ((TextView) findViewById(R.id.tvCurrency)).setText(user.getCurrency());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow just finishes this screen, returning to whichever screen
        // opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
