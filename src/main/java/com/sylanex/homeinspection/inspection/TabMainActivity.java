/*
 * Hosts the inspection report screen: a ViewPager2 with a completed-reports tab and a drafts tab,
 * linked to a TabLayout whose titles are set by position. The floating button opens
 * NewInspectionActivity for a result, and so does an "origin" extra of "new" on first start. When
 * any started activity returns, onActivityResult finds the completed-reports fragment and calls
 * its setListView.
 */
package com.sylanex.homeinspection.inspection;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.inspection.draft_inspection.DraftDashboard;
import com.sylanex.homeinspection.inspection.new_inspection.NewInspectionActivity;

import java.util.UUID;

public class TabMainActivity extends AppCompatActivity {
    DraftDashboard draftDashboard;
    /**
     * Set when the adapter creates the first page. It is null after the activity is recreated
     * until onActivityResult looks it up.
     */
    Dashboard dashboard;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_main);

        String originFrom = getIntent().getStringExtra("origin");
        // An "origin" of "new" opens a new inspection straight away, with the same extras and
        // request code as the button below; only on the first start, not when recreated.
        if( savedInstanceState == null && originFrom!= null && originFrom.equals("new")) {
            Intent intent = new Intent(this, NewInspectionActivity.class);
            intent.putExtra("origin", "new");
            intent.putExtra("edit_report", "no");
            startActivityForResult(intent, 201);
        }

        // Installs a VM policy built from an empty builder, which replaces whatever VM policy was
        // set before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        // getSupportActionBar returns null when the theme has no action bar, so this screen needs
        // a theme that provides one.
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setTitle(R.string.inspection_report);

        ExtendedFloatingActionButton extendedFloatingActionButton = findViewById(R.id.fab);
        extendedFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                UUID uuid = UUID.randomUUID();
                Log.i("avd", androidId+" * "+uuid.toString());

                // Same extras and request code 201 as the start-up path. onActivityResult
                // refreshes on any code, so the value is not checked on return.
                Intent intent = new Intent(TabMainActivity.this, NewInspectionActivity.class);
                intent.putExtra("origin", "new");
                intent.putExtra("edit_report", "no");
                startActivityForResult(intent, 201);
            }
        });

        TabLayout tabLayout = findViewById(R.id.tabs);
        ViewPager2 viewPager2 = findViewById(R.id.viewpager);
        ViewPagerFragmentAdapter viewPagerFragmentAdapter = new ViewPagerFragmentAdapter(this);
        viewPager2.setAdapter(viewPagerFragmentAdapter);

        // The titles by position must follow the fragment order in createFragment: 0 is completed
        // and 1 is drafts.
        TabLayoutMediator mediator = new TabLayoutMediator(
                tabLayout, viewPager2, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
               if(position == 0){
                   tab.setText(R.string.completed);
               }
               else if(position == 1){
                   tab.setText(R.string.draft);
               }
            }
        }
        );
        mediator.attach();

    }


    private class ViewPagerFragmentAdapter extends FragmentStateAdapter {

        ViewPagerFragmentAdapter(FragmentActivity fragmentActivity){
            super(fragmentActivity);
        }
        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // References are kept so onActivityResult can refresh the list. A recreated fragment
            // replaces them; fragments restored from saved state are not created here, and
            // onActivityResult looks the dashboard up instead. The default branch is not reached
            // while getItemCount returns 2.
            switch (position){
                case 0:
                    dashboard = new Dashboard();
                    return dashboard;
                case 1:
                    draftDashboard = new DraftDashboard();
                    return draftDashboard;
                default:
                    dashboard = new Dashboard();
                    return dashboard;
            }

        }

        @Override
        public int getItemCount() {
            // Two pages, matching the two tab titles configured in onCreate.
            return 2;
        }
    }


    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Runs for every request and result code, cancellations included. After recreation the
        // field is null, so the attached Dashboard is found among the fragment manager's
        // fragments; if several match, the last one wins.
        if(dashboard == null){
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof Dashboard) dashboard = (Dashboard) fragment;
            }
        }
        if(dashboard != null){
            // Only the completed-reports tab is refreshed here; the drafts fragment gets no call.
            dashboard.setListView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
