/*
 * Shows the service orders returned by ServiceOrderDB.getOpenOrderList in a RecyclerView through
 * SOAdapter, and acts on one row at a time. The list is rebuilt, newest first, both when the view
 * is created and on every onResume, so changes made in SOStepperActivity appear on return. Tapping
 * a row's status opens that order for update, and tapping the row opens a popup menu whose item
 * order picks edit, view report, delete or archive. Delete and archive write to ServiceOrderDB and
 * remove the row from the adapter by position. naturalCompare gives digit-aware ordering for the
 * number and client-name sorts, and searchList filters through the adapter.
 */
package com.sylanex.homeinspection.service_order;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.service_order.create_order.SOStepperActivity;
import com.sylanex.homeinspection.util.SharedValue;
import com.sylanex.homeinspection.util.ViewPDF;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Fragment_Open_SO extends Fragment {


    /**
     * Orders last loaded by initListView; the sort methods reorder this list in place after it has
     * been handed to the adapter.
     */
    List<Home_ServiceOrder> mWoList;
    RecyclerView historyListView;
    SOAdapter historyAdapter;
SharedValue shared;
    String userEmail;
    private View rootView;
    LinearLayout no_data;
    /**
     * Configured once by progressStuff when the view is created.
     */
    private ProgressDialog progress_dialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wo_running_fragment, container, false);
        shared=new SharedValue(getActivity());
        userEmail = shared.getValue("userEmail", null);



        // Both helpers need rootView and shared to be assigned first; noDataFunction looks up its
        // views in rootView and reads the language from shared.
        progressStuff();

        noDataFunction();
        historyListView = rootView.findViewById(R.id.mhistoryView);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        historyListView.setLayoutManager(mLayoutManager);
        // First load; onResume loads again, so the list is built twice when the fragment first
        // appears.
        initListView(1);
        return rootView;
    }
    /**
     * Does nothing until initListView has created the adapter. The adapter data is reset only when
     * the edit removed more characters than it added; then the filter runs on the full new text.
     */
    public void searchList(CharSequence search, int addedCount, int removedCount){
        if (historyAdapter != null) {


            if (addedCount < removedCount) { historyAdapter.resetData(); }
            historyAdapter.getFilter().filter(search);
        }
    }
    private void noDataFunction() {

        // Read once when the view is built and kept by the click handler, so a language change
        // takes effect only after the view is recreated.
        String language=shared.getValue("language","en");
        no_data=rootView.findViewById(R.id.no_data);
        MaterialButton btn_help=rootView.findViewById(R.id.btn_help);
        btn_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url="https://guides.example/report/guide/sr_en.pdf";
                // es and pt get their own guide; any other value, including the default en, opens
                // the English one.
                if(language.equals("es")){
                    url="https://guides.example/report/guide/sr_es.pdf";
                }else if(language.equals("pt")){
                    url="https://guides.example/report/guide/sr_pt.pdf";
                }else{
                    url="https://guides.example/report/guide/sr_en.pdf";
                }
                // Opens the guide in a Custom Tab with the accent toolbar colour and the default
                // share item.
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                builder.addDefaultShareMenuItem();
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(getActivity(), Uri.parse(url));



            }
        });

    }
    public void initListView(int type) {

        // Each call queries a new ServiceOrderDB and replaces mWoList with the result.
        mWoList = new ServiceOrderDB(getActivity()).getOpenOrderList();



        // An empty result hides the RecyclerView; any other size shows it.
        if (mWoList.size() == 0) {

            historyListView.setVisibility(View.GONE);
        } else {

            historyListView.setVisibility(View.VISIBLE);

        }
        // A fresh adapter is made on every load, so a filter applied earlier through searchList is
        // not carried over.
        historyAdapter = new SOAdapter(getActivity(), mWoList, 1);

        historyListView.setAdapter(historyAdapter);

        // Type 1 sorts newest first, 2 by so_number, and 3 by client_name; any other value keeps
        // the order from the database.
        if (type == 1) {
            sortByDate();
        } else if (type == 2) {
            sortByWO();
        }
        if (type == 3) {
            sortByVehicle();

        }
        // Listeners have to be attached again because the adapter was just replaced.
        setListViewListener();




    }

    private void setListViewListener() {
        historyAdapter.setStatusClickListener(new SOAdapter.StatusClickListener() {

            @Override
            public void onClick(View view, final int position) {


                // Opens the order for editing; the row id is read from the adapter at tap time.
                String row_id = historyAdapter.getItem(position).getmId();
                Intent intent = new Intent(getActivity(), SOStepperActivity.class);
                intent.putExtra("source", "update");
                intent.putExtra("so_row_id", row_id);
                startActivityForResult(intent, 209);



            }


        });
        historyAdapter.setClickListener(new SOAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, final int position) {
                                SharedValue sharedValue=new SharedValue(getActivity());
                // Defaults to an empty string when nothing is stored, which leaves every menu item
                // visible.
                String admin=sharedValue.getValue("admin","");
                PopupMenu popup = new PopupMenu(getActivity(), view);

                // Use reflection to force menu icons to be visible
                try {
                    // Looks the method up on the menu's runtime class; if the lookup or call
                    // fails, the trace is printed and the menu still opens, only without icons.
                    Method setOptionalIconsVisible = popup.getMenu().getClass()
                            .getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setOptionalIconsVisible.setAccessible(true);
                    setOptionalIconsVisible.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                /** Adding menu items to the popumenu */
                popup.getMenuInflater().inflate(R.menu.so_action_menu, popup.getMenu());

                popup.show();

                MenuItem item = popup.getMenu().findItem(R.id.item3);


                // Only the value employee, in any letter case, hides item3.
                if(admin.equalsIgnoreCase("employee")){
                    item.setVisible(false);

                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // The position was captured when the row was tapped, and the id is looked
                        // up again when an item is chosen.
                        String row_id = historyAdapter.getItem(position).getmId();



                        // Actions are picked by each item's order value from so_action_menu: 1
                        // edit, 2 view report, 3 delete after confirmation, 5 archive. Any other
                        // order does nothing but still returns true, so the click counts as
                        // handled.
                        if (item.getOrder() == 1) {

                            Intent intent = new Intent(getActivity(), SOStepperActivity.class);
                            intent.putExtra("source", "update");
                            intent.putExtra("so_row_id", row_id);
                            startActivityForResult(intent, 209);
                        } else if (item.getOrder() == 3) {
                            new MaterialAlertDialogBuilder(getActivity())
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {


                                            String row_id = historyAdapter.getItem(position).getmId();
                                            // The row leaves the adapter first, then the database
                                            // row is deleted by the id read just above.
                                            historyAdapter.removeItem(position);


                                            new ServiceOrderDB(getActivity()).delete(row_id);
                                            Toast.makeText(getActivity(), R.string.deleted, Toast.LENGTH_SHORT).show();


                                        }
                                    }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();

                        } else if (item.getOrder() == 2) {

                            String filePath = historyAdapter.getItem(position).getAndroid_path();
                            String pdf_url = historyAdapter.getItem(position).getPdf_url();

                            // A remote URL longer than 12 characters is shown in ViewPDF; a null
                            // URL or one of 12 characters or fewer falls back to the local file in
                            // android_path.
                            if (pdf_url != null && pdf_url.length() > 12) {
                                Intent i = new Intent(getActivity(), ViewPDF.class);
                                i.putExtra("pdf_url", pdf_url);
                                startActivity(i);
                            } else {
                                if (filePath != null) {
                                    File file = new File(filePath);
                                    // A path whose file no longer exists gets the same
                                    // pdf_not_available alert as a null path.
                                    if (file.exists()) {

                                        showReport(filePath);

                                    } else {
                                        alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                                    }

                                } else {
                                    alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                                }
                            }

                        } else if (item.getOrder() == 5) {

                            String archive_id = historyAdapter.getItem(position).getmId();

                            archiveWo(archive_id, position);
                        }


                        return true;
                    }

                });

            }
        });
    }

    /**
     * Opens a local PDF in an external viewer through a FileProvider content URI, granting the
     * viewer read permission on that URI. A null path, or no installed app that can show a PDF,
     * ends in the pdfnotexist alert.
     */
    protected void showReport(String filePath) {


        if (filePath != null) {

            File targetFile = new File(filePath);
            Uri uri = FileProvider.getUriForFile(
                    getActivity(),
                    "com.sylanex.homeinspection.provider",
                    targetFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                alertDialog(getString(R.string.alert), getString(R.string.pdfnotexist));
            }

        } else {
            alertDialog(getString(R.string.alert), getString(R.string.pdfnotexist));
        }

    }

    /**
     * Reloads the order by id, sets archive to "1", writes it back, and then removes the row at
     * position from the adapter.
     */
    private void archiveWo(String row_id, int position) {
        Home_ServiceOrder workorder;
        workorder = new ServiceOrderDB(getActivity()).getWoModelByID(row_id);
        workorder.setArchive("1");


        new ServiceOrderDB(getActivity()).update(workorder);
        historyAdapter.removeItem(position);

        Toast.makeText(getActivity(), R.string.done, Toast.LENGTH_SHORT).show();


    }

    /**
     * Reloads and sorts newest first each time the fragment resumes, so edits made in
     * SOStepperActivity show on return.
     */
    @Override
    public void onResume() {
        initListView(1);
        super.onResume();
    }

    /**
     * Builds a non-cancelable uploading dialog with a custom indeterminate drawable and keeps it
     * in progress_dialog.
     */
    private void progressStuff() {


        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setMessage(getString(R.string.uploading)+"....");
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }


    /**
     * Newest first: compare returns b - a, so with o1 at 100 and o2 at 200 the result is 100 and
     * o1 goes after o2. A null unix_time throws NullPointerException on unboxing, and the empty
     * catch ends the sort with no error shown.
     */
    public void sortByDate() {
        try {
            Collections.sort(mWoList, new Comparator<Home_ServiceOrder>() {
                @Override
                public int compare(Home_ServiceOrder o1, Home_ServiceOrder o2) {
                    Integer a = o1.getUnix_time();
                    Integer b = o2.getUnix_time();
                    return b-a;
                }
            });

        } catch (Exception exp) {

        }
    }

    /**
     * Case-insensitive natural order of so_number, so SO9 comes before so10. A null number throws
     * here, because this sort has no catch.
     */
    public void sortByWO() {
        Collections.sort(mWoList, new Comparator<Home_ServiceOrder>() {
            @Override
            public int compare(Home_ServiceOrder c1, Home_ServiceOrder c2) {
                return naturalCompare(c1.getSo_number(), c2.getSo_number(), true);
            }
        });

    }

    /**
     * Same natural ordering rules as sortByWO, applied to client_name.
     */
    public void sortByVehicle() {
        Collections.sort(mWoList, new Comparator<Home_ServiceOrder>() {
            @Override
            public int compare(Home_ServiceOrder c1, Home_ServiceOrder c2) {
                return naturalCompare(c1.getClient_name(), c2.getClient_name(), true);
            }
        });

    }


    /**
     * Both buttons close the dialog; the negative button has no other action.
     */
    private void alertDialog(String title, String message) {
        new MaterialAlertDialogBuilder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setIcon(R.drawable.ic_failed_alert)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();

    }
    /**
     * Returns false when message is empty or only whitespace, showing the required error on til
     * and moving focus to title. Otherwise it turns off til's error display and returns true. A
     * null message throws NullPointerException.
     */
    private boolean validation(String message, EditText title, TextInputLayout til) {

        if (message.trim().isEmpty()) {
            til.setError(getString(R.string.required));

            title.requestFocus();
            return false;
        }

        til.setErrorEnabled(false);

        return true;
    }

    // Compares strings so that runs of digits are ordered by their numeric value
    public static int naturalCompare(String a, String b, boolean ignoreCase) {
        // Neither string may be null. Lower-casing uses the default locale.
        if (ignoreCase) {
            a = a.toLowerCase();
            b = b.toLowerCase();
        }

        int aLength = a.length();
        int bLength = b.length();
        int minSize = Math.min(aLength, bLength);
        // asNumeric stays true while both strings are inside a digit run at the same index.
        // lastNumericCompare keeps the first digit difference in that run and decides only if both
        // runs end together.
        boolean asNumeric = false;
        int lastNumericCompare = 0;

        // Worked case so9 vs so10: at index 2 the digits 9 and 1 set lastNumericCompare to 8 and
        // the loop ends. The check after the loop then sees so10 go on with the digit 0 and
        // returns -1, so so9 sorts first.
        for (int i = 0; i < minSize; i++) {
            char aChar = a.charAt(i);
            char bChar = b.charAt(i);
            boolean aIsDigit = aChar >= '0' && aChar <= '9';
            boolean bIsDigit = bChar >= '0' && bChar <= '9';

            if (asNumeric) {
                if (aIsDigit && bIsDigit) {
                    //the first different digit decides, unless one number is longer
                    if (lastNumericCompare == 0) {
                        lastNumericCompare = aChar - bChar;
                    }
                } else {
                    // One run ended while the other goes on, so the side still in digits has the
                    // longer and larger number. x12y vs x1y returns 1 at index 2.
                    if (aIsDigit) {
                        return 1;
                    }
                    if (bIsDigit) {
                        return -1;
                    }
                    if (lastNumericCompare != 0) {
                        return lastNumericCompare;
                    }
                    if (aChar != bChar) {
                        return aChar - bChar;
                    }
                    // Equal numbers followed by the same character: go back to plain character
                    // comparison.
                    asNumeric = false;
                }
            } else if (aIsDigit && bIsDigit) {
                if (lastNumericCompare == 0) {
                    lastNumericCompare = aChar - bChar;
                }
                asNumeric = true;
            } else if (aChar != bChar) {
                return aChar - bChar;
            }
        }

        // The loop stopped inside a digit run, so a longer string that continues with a digit has
        // the longer number. Leading zeros count toward length: a01 sorts after a1.
        if (asNumeric) {
            if (aLength > bLength && a.charAt(bLength) >= '0' && a.charAt(bLength) <= '9') {
                return 1;
            }
            if (bLength > aLength && b.charAt(aLength) >= '0' && b.charAt(aLength) <= '9') {
                return -1;
            }
            if (lastNumericCompare != 0) {
                return lastNumericCompare;
            }
        }

        // With the prefix equal and no pending number difference, the shorter string sorts first:
        // "ab" comes before "abc", and "so12" before "so12a".
        return aLength - bLength;
    }

}
