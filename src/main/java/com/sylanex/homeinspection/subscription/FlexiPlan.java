/*
 * Shows a two-tier subscription plan screen whose prices follow a selectable currency, then hands
 * the chosen plan to the payment screen. onCreate picks a starting currency from the network
 * country, and setCurrency resolves it to a row of the price list and refreshes the flag, title
 * and prices. The currency dialog lets the user search and pick another row, which goes through
 * setCurrency again. Each plan button writes the plan into CurrentPlan's static fields and starts
 * PaymentMethod, unless the stored status is Active, in which case a dialog pointing to ContactUs
 * is shown instead.
 */
package com.sylanex.homeinspection.subscription;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.account.ContactUs;
import com.sylanex.homeinspection.subscription.currency.CurrencyAdapter;
import com.sylanex.homeinspection.subscription.currency.PriceModel;
import com.sylanex.homeinspection.util.SharedValue;

import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class FlexiPlan extends AppCompatActivity {
    Button btn1, btn2;
    SharedValue sharedPref;
    String SubsStatus="";
    TextView price1,price2,title;

    /**
     * Static, so the last chosen currency stays shared across instances of this screen in the same
     * process, though onCreate overwrites it whenever the network reports a two-letter country.
     */
    static String currency="USD";
    static String currency_symbol="$";

    ImageView icon;
    List<PriceModel> pricelist;
    LinearLayout btn_currency;
    /**
     * Reads the subscription status once, with "New" as the default, so a status change made
     * elsewhere is not seen until the activity is created again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_flexi);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.select_subcription_plan);
        pricelist=new PriceModel().getPriceList();

        btn1 = findViewById(R.id.btn1);
        btn2 = findViewById(R.id.btn2);
        sharedPref = new SharedValue(FlexiPlan.this);
        SubsStatus=sharedPref.getValue("status","New");
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index into the currency_code array is used directly as an index into
                // pricelist, so both must list currencies in the same order; setCurrency has
                // already replaced any code missing from the array with USD.
                List<String>country=Arrays.asList(getResources().getStringArray(R.array.currency_code));
                int currencyindex=country.indexOf(currency);

                if (SubsStatus.equalsIgnoreCase("Active")){
                    alredySubscription();
                }else {
                    // Unit and paid amounts get the same monthly plan price for the one-user plan;
                    // all CurrentPlan fields are set before PaymentMethod is started.
                    CurrentPlan.planID="HomeInspecto_Multi1";

                    CurrentPlan.user_count = "1";
                    CurrentPlan.plan_name = "Starter";
                    CurrentPlan.unit_amount=pricelist.get(currencyindex).getPlan1();

                    CurrentPlan.paid_amount=pricelist.get(currencyindex).getPlan1();
                    Intent intent1 = new Intent(FlexiPlan.this, PaymentMethod.class);
                    startActivity(intent1);
                }
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SubsStatus.equalsIgnoreCase("Active")){
                    alredySubscription();
                }else {
                    // Same lookup and hand-off as the first button, but with the second plan's ID,
                    // name and price.
                    List<String>country=Arrays.asList(getResources().getStringArray(R.array.currency_code));
                    int currencyindex=country.indexOf(currency);

                    CurrentPlan.planID="HomeInspecto_Multi2";
                    CurrentPlan.user_count = "1";
                    CurrentPlan.plan_name = "Professional";
                    CurrentPlan.unit_amount=pricelist.get(currencyindex).getPlan2();
                    CurrentPlan.paid_amount=pricelist.get(currencyindex).getPlan2();
                    Intent intent1 = new Intent(FlexiPlan.this, PaymentMethod.class);
                    startActivity(intent1);
                }
            }
        });

        price1=findViewById(R.id.price1);
        price2=findViewById(R.id.price2);
        icon=findViewById(R.id.icon);
        title=findViewById(R.id.title);

        btn_currency=findViewById(R.id.btn_currency);
        btn_currency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currencyDialog();
            }
        });

        // An empty ISO string, as with no network, fails the length check, so the stored currency
        // is kept.
        TelephonyManager telephonyManager=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        String countryCodeValue=  telephonyManager.getNetworkCountryIso();

        // derive the default currency from the network country
        if (countryCodeValue!=null && countryCodeValue.length()==2){
            // Network country ISO codes come in lowercase; Locale upper-cases the country itself,
            // which gives a valid region for Currency.getInstance.
            Locale loc = new Locale("", countryCodeValue.toLowerCase());

            // The result may be null for a region without a currency; setCurrency then falls back
            // to USD.
            currency = Currency.getInstance(loc).getCurrencyCode();
        }
        setCurrency();
    }

    /**
     * Builds a non-cancelable dialog, so it closes only through Cancel or by picking a currency;
     * the adapter is fed the same pricelist used for prices.
     */
    private void currencyDialog() {

        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(FlexiPlan.this);
        builder.setCancelable(false);
        //prepare dialog layout
        View v = getLayoutInflater().inflate(R.layout.currency_dialog, null);
        builder.setView(v);


        RecyclerView recyclerView=v.findViewById(R.id.list);
        EditText searchBox=v.findViewById(R.id.searchBox);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        final CurrencyAdapter currencyAdapter=new CurrencyAdapter(this,pricelist);
        recyclerView.setAdapter(currencyAdapter);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Keeps the soft keyboard, opened for the search box, from staying up after the
                // dialog closes.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // text got shorter: restore the full list before filtering again
                if (i2<i1){
                    // i1 is the number of characters replaced and i2 the number inserted; for
                    // example, deleting the last letter of "eur" gives i1=1 and i2=0, so the full
                    // list is restored before "eu" is filtered.
                    currencyAdapter.resetData();
                }
                currencyAdapter.getFilter().filter(charSequence);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Created before the item listener is set so the listener can dismiss this same dialog
        // instance.
        final AlertDialog alertDialog=builder.create();

        currencyAdapter.setClickListener(new CurrencyAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {

                // position is taken from the adapter's current, possibly filtered, items, so the
                // code is read through currencyAdapter rather than from pricelist.
                String code=currencyAdapter.getItem(position).getCurrency_code();
                currencyAdapter.getItem(position).getCountry();
                currency=code;
                setCurrency();
                alertDialog.dismiss();
            }
        });
        alertDialog.show();

    }

    /**
     * A null or empty code falls back to USD, and so does a code missing from currency_code, which
     * then also resets the index to 0.
     */
    private void setCurrency() {
        if (currency==null || currency.isEmpty()){
            currency="USD";
        }
        List<String>country=Arrays.asList(getResources().getStringArray(R.array.currency_code));
        int currencyindex=country.indexOf(currency);
        if (currencyindex<0){
            currency="USD";
            currencyindex=0;
        }
        icon.setImageResource(pricelist.get(currencyindex).getFlag());
        // The title reads as the currency code, a dash and the country name from the same
        // pricelist row.
        title.setText(pricelist.get(currencyindex).getCurrency_code()+" - "+pricelist.get(currencyindex).getCountry());
        // Stored in the static symbol so later readers see the symbol of the last applied
        // currency.
        currency_symbol=pricelist.get(currencyindex).getCurrency_symbol();
        // Each price is the symbol, the plan amount and the month suffix string joined with no
        // separator.
        price1.setText(currency_symbol+pricelist.get(currencyindex).getPlan1()+getString(R.string.month));
        price2.setText(currency_symbol+pricelist.get(currencyindex).getPlan2()+getString(R.string.month));
    }

    /**
     * Blocks a second purchase; the only button opens ContactUs, and the default cancelable dialog
     * can also be dismissed without action.
     */
    private void alredySubscription() {

        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(FlexiPlan.this);

        builder.setTitle(R.string.subs);
        builder.setMessage(R.string.ysa);

        builder.setNegativeButton(R.string.reach_us, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent callIntent = new Intent(FlexiPlan.this, ContactUs.class);
                startActivity(callIntent);
                dialog.dismiss();
            }
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar up arrow, enabled in onCreate, behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
