/*
 * Edits the stored user profile. onCreate loads a Home_User from UserDB and fills the text fields
 * and the currency and country-code spinners. It also limits the company country field to entries
 * of countries_array. Save in the options menu checks five required fields in turn, builds a fresh
 * Home_User keyed by the "userEmail" preference, writes it with UserDB.update and closes the
 * screen. The contact is stored as one "<code> <number>" string, which onCreate splits back into
 * spinner and field.
 */
package com.sylanex.homeinspection.user_profile;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.homeinspection.R;

import java.util.Arrays;
import java.util.List;

public class FillUserProfile extends AppCompatActivity {
    EditText etCompanyName, etCompanyAddress, etInspector_name, etCompanyContact, etCompanyEmail, etCompanyWebsite, etLicense;
    AutoCompleteTextView etCompanyCountry;
    TextInputLayout ilCompanyEmail, ilLicense, ilCompanyCountry, ilCompanyName, ilCompanyAddress, ilCurrency, ilInspector_name, ilCompanyContact, ilCompanyWebsite;
    /**
     * Selections are found by position in R.array.currency and R.array.countrycode, so these
     * spinners must list those arrays in the same order.
     */
    Spinner spCurrency, countrycode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_add);
        // getSupportActionBar returns null when the theme has no action bar, and the next calls
        // rely on one being present.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.user_profile);

        ilCompanyName = findViewById(R.id.ilCompanyName);
        ilCompanyAddress = findViewById(R.id.ilCompanyAddress);
        ilInspector_name = findViewById(R.id.ilInspector_name);
        ilCompanyContact = findViewById(R.id.ilCompanyContact);
        ilCompanyCountry = findViewById(R.id.ilCompanyCountry);
        ilCompanyWebsite = findViewById(R.id.ilCompanyWebsite);
        ilCompanyEmail = findViewById(R.id.ilCompanyEmail);
        ilLicense = findViewById(R.id.ilLicense);
        ilCurrency = findViewById(R.id.ilCurrency);

        etCompanyName = findViewById(R.id.etCompanyName);
        etCompanyAddress = findViewById(R.id.etCompanyAddress);
        etInspector_name = findViewById(R.id.etInspector_name);
        etCompanyContact = findViewById(R.id.etCompanyContact);
        etCompanyCountry = findViewById(R.id.etCompanyCountry);
        etCompanyEmail = findViewById(R.id.etCompanyEmail);
        etCompanyWebsite = findViewById(R.id.etCompanyWebsite);
        etLicense = findViewById(R.id.etLicense);
        countrycode = findViewById(R.id.countrycode);
        spCurrency = findViewById(R.id.spCurrency);

        String[] countries = getResources().getStringArray(R.array.countries_array);

        //Adapter for the countries
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, countries);
        etCompanyCountry.setAdapter(adapter);
        etCompanyCountry.setThreshold(1); //it will start counting from the 1st letter

        // Only accept a country from the list; clear the field otherwise
        etCompanyCountry.setOnFocusChangeListener((v, hasFocus) -> {


            // When focus leaves the field, an exact, case-sensitive comparison against the
            // adapter's entries decides whether the text stays. A value differing only in case is
            // cleared, and the empty field then fails country validation on save.
            if (!hasFocus) {
                String selection = etCompanyCountry.getText().toString();
                ListAdapter adapter1 = etCompanyCountry.getAdapter();

                for (int i = 0; i < adapter1.getCount(); i++) {
                    String temp = adapter1.getItem(i).toString();

                    if (selection.compareTo(temp) == 0) {
                        return;
                    }
                }
                etCompanyCountry.setText("");
            } else {
                // Showing the dropdown on focus offers the list before anything is typed.
                etCompanyCountry.showDropDown();
            }

        });

        //Load Existing values
        UserDB db = new UserDB(this);
        Home_User home_user;
        // The result is read field by field with no null check, so this must return a Home_User.
        home_user = db.getUserProfileData();

        etCompanyAddress.setText(home_user.getCompany_address());
        etCompanyName.setText(home_user.getCompany_name());
        etInspector_name.setText(home_user.getInspector_name());
        etCompanyCountry.setText(home_user.getCountry());
        etLicense.setText(home_user.getLicense());
        etCompanyWebsite.setText(home_user.getCompany_website());
        etCompanyEmail.setText(home_user.getCompany_email());

        String[] currencyArray = getResources().getStringArray(R.array.currency);
        List<String> currencyList = Arrays.asList(currencyArray);
        // An exact string match works because save stores the currency spinner's selected item
        // text.
        int currencyIndex = currencyList.indexOf(home_user.getCurrency());
        spCurrency.setSelection(currencyIndex);

        String contactString = home_user.getContact();
        // A null or empty contact leaves both the country-code spinner and the number field at
        // their defaults.
        if(contactString!=null && !contactString.isEmpty()) {
            // Save writes the contact as "<code> <number>", e.g. "+1 555 0100": the spinner gets
            // "+1" and the field gets "555 0100".
            String[] contactParts = contactString.split("\\s+", 2); // Split at the first whitespace

            String[] countryCodes = getResources().getStringArray(R.array.countrycode);

            // A contact with no whitespace, e.g. "5550100", goes whole into the number field and
            // leaves the spinner unchanged.
            if (contactParts.length == 2) {
                int countryCodeIndex = Arrays.asList(countryCodes).indexOf(contactParts[0]);
                countrycode.setSelection(countryCodeIndex);
                etCompanyContact.setText(contactParts[1]);
            } else {
                etCompanyContact.setText(contactParts[0]);
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_user, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.save:
                SharedPreferences prefs = getSharedPreferences("PIM", MODE_PRIVATE);
                // If the preference is absent, user is null, and the "" + user concatenations
                // below store the text "null".
                String user = prefs.getString("userEmail", null);
                String company_name = etCompanyName.getText().toString();
                String company_address = etCompanyAddress.getText().toString();
                String country = etCompanyCountry.getText().toString();
                // Uses the spinner's selected item text, the same form that onCreate later
                // searches for in R.array.countrycode.
                String countryCode = countrycode.getSelectedItem().toString();
                String phone_no = etCompanyContact.getText().toString();
                String inspector_name = etInspector_name.getText().toString();
                String website = etCompanyWebsite.getText().toString();
                String email = etCompanyEmail.getText().toString();
                String license = etLicense.getText().toString();
                String currency = spCurrency.getSelectedItem().toString();

                // validation returns true when a field is empty. Checks run in order: company
                // name, address, country, phone, inspector. The first empty one gets the error and
                // focus, and save stops with nothing written. Email, website and license may be
                // blank.
                if (validation(company_name, etCompanyName, ilCompanyName)) {
                    return false;
                }
                if (validation(company_address, etCompanyAddress, ilCompanyAddress)) {
                    return false;
                }
                if (validation(country, etCompanyCountry, ilCompanyCountry)) {
                    return false;
                }

                if (validation(phone_no, etCompanyContact,  ilCompanyContact)) {
                    return false;
                }

                if (validation(inspector_name, etInspector_name,  ilInspector_name)) {
                    return false;
                }

                // A new object filled entirely from the form, so every stored field is overwritten
                // with the current screen values.
                Home_User home_user = new Home_User();
                home_user.setmId("" + user);
                home_user.setMaster_email("" + user);
                home_user.setCompany_name("" + company_name);
                home_user.setCompany_address("" + company_address);
                home_user.setCountry("" + country);
                // Code, one space, then number: the form that onCreate splits at the first
                // whitespace run.
                home_user.setContact(countryCode + " "+ phone_no);
                home_user.setInspector_name("" + inspector_name);
                home_user.setCompany_email("" + email);
                home_user.setCompany_website("" + website);
                home_user.setLicense("" + license);
                home_user.setCurrency("" + currency);

                UserDB db = new UserDB(getApplicationContext());
                db.update(home_user);

                finish();
                // After a save, control reaches super.onOptionsItemSelected, whose result is
                // returned.
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Text made only of spaces counts as empty because of the trim. A valid field has its earlier
     * error removed by disabling error display.
     */
    private boolean validation(String s, EditText view, TextInputLayout tillayout) {
        if (s.trim().isEmpty()) {
            tillayout.setError(getString(R.string.required));
            view.requestFocus();
            return true;
        } else {
            tillayout.setErrorEnabled(false);
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        hideKeyboard(this);
        finish();
    }

    private void hideKeyboard(Activity activity) {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The window token comes from the focused view, so nothing is hidden when no view has
        // focus.
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


}
