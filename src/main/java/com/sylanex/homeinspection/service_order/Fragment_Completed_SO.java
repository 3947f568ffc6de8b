/*
 * Shows the completed service orders from the local ServiceOrderDB in a RecyclerView and gives
 * each row a popup menu for deleting, opening the PDF report, archiving or closing the order.
 * onCreateView loads and sorts the list through initListView, which also attaches the row click
 * listener. Each menu action changes the stored record first and then updates the adapter at the
 * tapped position, so the database and the visible list stay in step without a reload. searchList
 * filters the shown rows, and naturalCompare orders text that mixes letters and numbers so that
 * digit runs compare by their numeric value.
 */
package com.sylanex.homeinspection.service_order;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.util.SharedValue;
import com.sylanex.homeinspection.util.ViewPDF;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Fragment_Completed_SO extends Fragment {
    /**
     * Completed orders read from the database by the latest initListView call; the sort methods
     * reorder this list in place.
     */
    List<Home_ServiceOrder> mWoList;
    /**
     * Null until initListView first runs, which is why searchList checks it before filtering.
     */
    SOAdapter historyAdapter;
    RecyclerView historyListView;
    private View rootView;
    /**
     * Set in onAttach, before onCreateView, which needs it to build SharedValue, the layout
     * manager and the adapter.
     */
    Context mContext;
    String userEmail;

    SharedValue shared;
    private ProgressDialog progress_dialog;

    public Fragment_Completed_SO() {
        // Required empty public constructor; the context is taken in onAttach.
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated before any findViewById call, because historyListView must exist
        // before initListView sets its adapter.
        rootView = inflater.inflate(R.layout.wo_running_fragment, container, false);
        shared = new SharedValue(mContext);
        userEmail = shared.getValue("userEmail", null);

        progressStuff();
        historyListView = rootView.findViewById(R.id.mhistoryView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        historyListView.setLayoutManager(linearLayoutManager);
        initListView(1);
        return rootView;
    }

    /**
     * Calls made before the adapter exists are ignored. When fewer characters were added than
     * removed, the query got shorter and can match more rows, so the adapter's data is reset
     * before the new filter runs.
     */
    public void searchList(CharSequence query, int addedCount, int removedCount) {

        if (historyAdapter != null) {
            if (addedCount < removedCount) {  //Text removed: reset Original List
                historyAdapter.resetData();
            }
            historyAdapter.getFilter().filter(query);

        }
    }

    /**
     * Reloads the list from the database and builds a new adapter each time it is called. A filter
     * of 1 sorts by date, 2 by order number and 3 by client name; any other value keeps the
     * database order. The click listener has to be attached again because the adapter is new.
     */
    public void initListView(int filter) {

        ServiceOrderDB soDB = new ServiceOrderDB(mContext);
        mWoList = soDB.getCompletedSOList();
        historyAdapter = new SOAdapter(mContext, mWoList, 3);
        historyListView.setAdapter(historyAdapter);
        if (filter == 1)
            sortByDate();
        else if (filter == 2)
            sortByWO();


        if (filter == 3)
            sortByVehicle();

        // Without this step, the new adapter's rows would not respond to taps.
        setListViewListener();
    }

    private void setListViewListener() {
        // Each tap builds a new popup, reads the role and status of the row, and looks up its item
        // again by position.
        historyAdapter.setClickListener(new SOAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                SharedValue shared = new SharedValue(mContext);
                String isAdmin = shared.getValue("admin", "");

                String status = historyAdapter.getItem(position).getSo_status();
                PopupMenu popup = new PopupMenu(getActivity(), view);
                // If the reflective call fails, the exception is only printed and the menu still
                // opens, just without icons.
                try {
                    // force icons to show in the popup menu
                    Method setForceIcons = popup.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setForceIcons.setAccessible(true);
                    setForceIcons.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popup.getMenuInflater().inflate(R.menu.so_action_menu, popup.getMenu());
                popup.show();

                Menu menu = popup.getMenu();
                MenuItem menu_edit = menu.findItem(R.id.item1);
                MenuItem menu_view_pdf = menu.findItem(R.id.item2);
                MenuItem menu_delete = menu.findItem(R.id.item3);


                // Rows in this list are never edited, whatever the user's role.
                menu_edit.setVisible(false);

                // The "admin" value "employee" hides item3 (delete) for that role; item1 (edit) is
                // hidden for every role in this list.
                if (isAdmin.equalsIgnoreCase("employee")) {
                    menu_delete.setVisible(false);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        String mId = historyAdapter.getItem(position).getmId();

                        // Actions are matched by each menu item's order value, not its id, so the
                        // order values in so_action_menu must stay 3, 2, 5 and 6 for these
                        // branches to fire.
                        if (item.getOrder() == 3) { //delete WO


                            // Nothing changes until the user confirms. Yes removes the row from
                            // the adapter first and then deletes the record by its id, while No
                            // only closes the dialog.
                            new MaterialAlertDialogBuilder(getActivity())
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.delete_confirm)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The id is read again when the user confirms, from
                                            // the same position the menu was opened for.
                                            String mId = historyAdapter.getItem(position).getmId();
                                            historyAdapter.removeItem(position);
                                            ServiceOrderDB db = new ServiceOrderDB(getActivity());
                                            db.delete(mId);
                                            Toast.makeText(getActivity(),R.string.deleted, Toast.LENGTH_SHORT).show();

                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();


                        } else if (item.getOrder() == 2) { //view PDF

                            String android_path = historyAdapter.getItem(position).getAndroid_path();
                            String pdf_url = historyAdapter.getItem(position).getPdf_url();
                            // A URL longer than 12 characters counts as a remote report and opens
                            // in ViewPDF. Otherwise the stored local path is tried, and an alert
                            // is shown when there is no path or the file is missing.
                            if (pdf_url != null && pdf_url.length() > 12) {
                                Intent intent = new Intent(getActivity(), ViewPDF.class);
                                intent.putExtra("pdf_url", pdf_url);
                                startActivity(intent);
                            } else if (android_path != null) {
                                File file1 = new File(android_path);
                                if (file1.exists())
                                    showReport(android_path);
                                else
                                    alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                            } else {
                                alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                            }
                        } else if (item.getOrder() == 5) { //archive WO
                            String mid = historyAdapter.getItem(position).getmId();
                            archiveWo(mid, position);
                        } else if (item.getOrder() == 6) {//close wo
                            String mid = historyAdapter.getItem(position).getmId();
                            closedWo(mid, position);
                        }

                        return true;
                    }
                });


            }
        });
    }

    /**
     * Opens a local PDF in an external viewer through a content URI. The FileProvider authority
     * must match the provider declared for the app, or getUriForFile fails.
     */
    protected void showReport(String report) {
        if (report != null) {
            File file = new File(report);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri apkURI = FileProvider.getUriForFile(
                    getActivity(),
                    "com.sylanex.homeinspection.provider", file);
            intent.setDataAndType(apkURI, "application/pdf");

            // The read grant lets the viewer app open the content URI. Without it the viewer would
            // be denied access to the file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // When no installed app can view PDFs, startActivity throws ActivityNotFoundException,
            // and the user sees an alert instead of a crash.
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
     * After confirmation, the full record is loaded by id, its status is set to "7" and it is
     * saved. The row then stays in the list and is replaced in place through updateItem.
     */
    private void closedWo(String mid, int position) {
        String so_number = historyAdapter.getItem(position).getSo_number();
        new MaterialAlertDialogBuilder(getActivity())
                .setTitle("Close Workorder - " + so_number)
                .setMessage("Do you want to close this workorder?")
                .setIcon(R.drawable.ic_info_green)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ServiceOrderDB woDb = new ServiceOrderDB(getActivity());
                        Home_ServiceOrder workOrder = woDb.getWoModelByID(mid);
                        workOrder.setSo_status("7");
                        ServiceOrderDB db = new ServiceOrderDB(getActivity());
                        db.update(workOrder);
                        historyAdapter.updateItem(position, workOrder);

                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Runs without a confirmation dialog. It marks the record as archived with "1", saves it, and
     * removes the row from this list right away.
     */
    private void archiveWo(String mid, int position) {
        ServiceOrderDB woDb = new ServiceOrderDB(getActivity());
        Home_ServiceOrder workOrder = woDb.getWoModelByID(mid);
        workOrder.setArchive("1");
        ServiceOrderDB db = new ServiceOrderDB(getActivity());
        db.update(workOrder);
        historyAdapter.removeItem(position);
        Toast.makeText(getActivity(), R.string.done, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning activity result reloads the list from the database and sorts it by date,
        // so edits made in another screen show up.
        initListView(1);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Prepares a non-cancelable uploading dialog with a custom spinner. Building it does not show
     * it.
     */
    private void progressStuff() {

        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setMessage(getString(R.string.uploading) + "....");
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));

    }

    /**
     * Orders by unix time with the newest first, because rhs minus lhs is positive when lhs is
     * older. A null time throws when the Integer is unboxed.
     */
    public void sortByDate() {

        Collections.sort(mWoList, new Comparator<Home_ServiceOrder>() {
            @Override
            public int compare(Home_ServiceOrder lhs, Home_ServiceOrder rhs) {
                Integer lhsDate = lhs.getUnix_time();
                Integer rhsDate = rhs.getUnix_time();
                return rhsDate - lhsDate;
            }
        });
    }

    /**
     * Orders by service order number in case-insensitive natural order, so "WO9" comes before
     * "WO10".
     */
    public void sortByWO() {

        Collections.sort(mWoList, new Comparator<Home_ServiceOrder>() {
            @Override
            public int compare(Home_ServiceOrder lhs, Home_ServiceOrder rhs) {
                String lhsNumber = lhs.getSo_number();
                String rhsNumber = rhs.getSo_number();
                return naturalCompare(lhsNumber, rhsNumber, true);
            }
        });
    }

    /**
     * Despite the method name, it orders by client name, using case-insensitive natural order.
     */
    public void sortByVehicle() {

        Collections.sort(mWoList, new Comparator<Home_ServiceOrder>() {
            @Override
            public int compare(Home_ServiceOrder lhs, Home_ServiceOrder rhs) {
                String lhsName = lhs.getClient_name();
                String rhsName = rhs.getClient_name();
                return naturalCompare(lhsName, rhsName, true);
            }
        });
    }

    /**
     * Shows an alert with OK and No buttons. Both buttons close the dialog and take no other
     * action.
     */
    private void alertDialog(String title, String msg) {

        new MaterialAlertDialogBuilder(getActivity())
                .setTitle(title)
                .setMessage(msg)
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
                }).show();
    }

    /**
     * Text made only of whitespace counts as empty: the field shows the required error, takes
     * focus, and the method returns false. A null text throws.
     */
    private boolean validation(String text, EditText editText, TextInputLayout output) {

        if (text.trim().isEmpty()) {

            output.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            output.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Compares two strings character by character, but treats a run of digits as a number. Inside
     * a shared digit run, the first differing digit is remembered, and it only decides the result
     * once the run ends with the same length in both strings. A null a or b throws
     * NullPointerException.
     */
    public static int naturalCompare(String a, String b, boolean ignoreCase) {
        if (ignoreCase) {
            a = a.toLowerCase();
            b = b.toLowerCase();
        }

        int aLength = a.length();
        int bLength = b.length();
        int minSize = Math.min(aLength, bLength);
        boolean lastWasNumber = false;
        int lastNumberDiff = 0;


        for (int i = 0; i < minSize; i++) {
            char aChar = a.charAt(i);
            char bChar = b.charAt(i);
            boolean aChar_is_digit = (aChar >= '0' && aChar <= '9');
            boolean bChar_is_digit = (bChar >= '0' && bChar <= '9');

            // Example: for "a12x" and "a13x", the digits 1 and 1 tie, then 2 against 3 stores -1,
            // and at 'x' the stored -1 is returned.
            if (lastWasNumber) {
                if (aChar_is_digit && bChar_is_digit) {
                    // last & current were number, continue comparing
                    if (lastNumberDiff == 0) lastNumberDiff = aChar - bChar;
                } else {
                    // When one string's digit run continues and the other's has ended, the longer
                    // run is the larger number. So "a10b" is greater than "a1bb".
                    if (aChar_is_digit) return 1;
                    if (bChar_is_digit) return -1;
                    // Both runs ended at the same length, so the first digit difference decides.
                    // If there was none, the current characters are compared as plain text.
                    if (lastNumberDiff != 0) return lastNumberDiff;
                    if (aChar != bChar) return aChar - bChar;
                    lastWasNumber = false;
                }
            } else {
                if (aChar_is_digit && bChar_is_digit) {
                    lastWasNumber = true;
                    if (lastNumberDiff == 0) lastNumberDiff = aChar - bChar;
                } else {
                    // Outside digit runs, the first differing character decides. For "a2b" against
                    // "a2c", this returns 'b' minus 'c', which is -1.
                    if (aChar != bChar) {
                        return aChar - bChar;
                    }
                }
            }
        }

        // The loop ended inside a digit run; a digit just past the shorter string means that
        // string's number has fewer digits and is smaller. Equal numbers leave the shorter string
        // first.
        if (lastWasNumber) {
            // Example: for "wo10" against "wo9", the loop stops after three characters with a
            // stored -8, but a.charAt(3) is '0', so "wo10" is greater and 1 is returned.
            if (aLength > bLength && a.charAt(bLength) >= '0' && a.charAt(bLength) <= '9')
                return 1;  // A has bigger size, thus b is smaller.
            if (bLength > aLength && b.charAt(aLength) >= '0' && b.charAt(aLength) <= '9')
                return -1; // B has bigger size, thus a is smaller.
            return lastNumberDiff != 0 ? lastNumberDiff : aLength - bLength;
        } else {
            // the common prefix is equal, the shorter string comes first
            return aLength - bLength;
        }
    }

}
