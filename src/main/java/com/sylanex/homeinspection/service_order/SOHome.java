/*
 * Hosts the service-order screen: a ViewPager2 with an open tab and a completed tab, a search
 * field, a sort button, a back button and a FAB that starts SOStepperActivity for a new order. The
 * activity keeps its two list fragments in fields, which are set when the pager creates them or
 * when they attach after a recreation. It drives both fragments from here: each text change goes
 * to both searchList methods, and each sort choice or returning activity result calls initListView
 * on both. Every such call checks the field for null first, since a page may not exist yet.
 */
package com.sylanex.homeinspection.service_order;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.service_order.create_order.SOStepperActivity;
import com.sylanex.homeinspection.util.BaseActivity;
import com.sylanex.homeinspection.util.SharedValue;

public class SOHome extends BaseActivity {
    SharedValue shared;
    EditText search;
    ImageView imgSort;
    /**
     * Both fragment fields stay null until the pager creates or restores that page; search, sort
     * and onActivityResult skip a null fragment.
     */
    Fragment_Completed_SO fragment_completed_so;
    Fragment_Open_SO fragment_open_so;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.so_home);

        // The "origin" extra "new" opens the create screen at once, with the same request code 201
        // the FAB uses; only on the first start, not when the activity is recreated.
        String origin = getIntent().getStringExtra("origin");
        if (origin != null && savedInstanceState == null) {
            if (origin.equals("new")) {
                Intent intent = new Intent(this, SOStepperActivity.class);
                intent.putExtra("source", "insert");
                startActivityForResult(intent, 201);
            }
        }

        shared = new SharedValue(this);
        search = findViewById(R.id.search);
        imgSort = findViewById(R.id.imgSort);

        final TabLayout tabLayout = findViewById(R.id.tabs);
        final ViewPager2 viewPager = findViewById(R.id.viewpager);
        // The adapter is built on this activity, so its pages live in the activity's fragment
        // manager, which is what lets onAttachFragment below see them.
        viewPager.setAdapter(new ViewPagerFragmentAdapter(this));
        // TabLayoutMediator reads the pager's adapter on attach, so it must come after setAdapter;
        // it names tab 0 open and tab 1 completed.
        new TabLayoutMediator(tabLayout, viewPager,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(TabLayout.Tab tab, int position) {
                        if (position == 0)
                            tab.setText(R.string.open);
                        else if (position == 1)
                            tab.setText(R.string.completed);
                    }

                }).attach();

        ExtendedFloatingActionButton fab = findViewById(R.id.fab);
        // Request code 201 matches the one used for the "origin" start, though onActivityResult
        // below reloads for any code.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SOHome.this, SOStepperActivity.class);
                intent.putExtra("source", "insert");
                startActivityForResult(intent, 201);
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole current text s goes to both fragments together with count and before,
                // so the open and completed tabs stay filtered by the same text whichever one is
                // showing.
                if (fragment_open_so != null)
                    fragment_open_so.searchList(s, count, before);

                if (fragment_completed_so != null)
                    fragment_completed_so.searchList(s, count, before);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        imgSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortingDialog();
            }
        });

        LinearLayout btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Lists the entries of R.array.sortingSO and applies the chosen one to both tabs. which is
     * zero-based and is sent as which + 1: tapping the third entry gives which 2 and calls
     * initListView(3) on each fragment, while the first entry gives 1, the value onActivityResult
     * uses.
     */
    private void sortingDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        // Not cancelable, so a tap outside or Back does not close it; only an entry or the Close
        // button does.
        builder.setCancelable(false);
        final String[] menuItems = getResources().getStringArray(R.array.sortingSO);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, menuItems);
        builder.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (fragment_open_so != null)
                            fragment_open_so.initListView(which + 1);

                        if (fragment_completed_so != null)
                            fragment_completed_so.initListView(which + 1);

                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // keep the soft keyboard hidden
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every request and result code, including a cancelled create screen, and reloads
        // both tabs with sort value 1, so an earlier sort choice from the dialog is replaced.
        if (fragment_open_so != null)
            fragment_open_so.initListView(1);

        if (fragment_completed_so != null)
            fragment_completed_so.initListView(1);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // After a recreation the pager restores its pages without createFragment, so the fields
        // that search and sort use are taken here.
        if (fragment instanceof Fragment_Open_SO)
            fragment_open_so = (Fragment_Open_SO) fragment;
        else if (fragment instanceof Fragment_Completed_SO)
            fragment_completed_so = (Fragment_Completed_SO) fragment;
    }

    /**
     * createFragment runs only when the pager needs a new page, so the fields it sets are the ones
     * that search and sort reach until a recreation.
     */
    private class ViewPagerFragmentAdapter extends FragmentStateAdapter {
        ViewPagerFragmentAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int position) {
            // Position 0 is the open list and position 1 the completed list; the activity keeps
            // both so it can search and sort them.
            switch (position) {
                case 0:
                    fragment_open_so = new Fragment_Open_SO();
                    return fragment_open_so;
                case 1:
                    fragment_completed_so = new Fragment_Completed_SO();
                    return fragment_completed_so;
                default:
                    return new Fragment_Open_SO();
            }

        }

        @Override
        public int getItemCount() {
            // The count is fixed at two pages, so createFragment only receives positions 0 and 1.
            return 2;
        }
    }
}
