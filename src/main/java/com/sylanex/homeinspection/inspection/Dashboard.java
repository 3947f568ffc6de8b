/*
 * Shows locally stored inspection reports in a list, newest first, and lets the user act on a row
 * through a context menu. Each reload reads all records from DashboardDB into a fresh
 * DashboardAdapter, and the search box narrows that adapter through its filter. The menu choices
 * view a report from the local PDF or its remote path, share the remote path as text, upload the
 * PDF with Retrofit and record the outcome in the database, delete a record after confirmation, or
 * reopen a draft for editing. The list is read again when the edit screen returns.
 */
package com.sylanex.homeinspection.inspection;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.inspection.draft_inspection.DraftDB;
import com.sylanex.homeinspection.inspection.new_inspection.NewInspectionActivity;
import com.sylanex.homeinspection.util.NetworkCheck;
import com.sylanex.homeinspection.util.ViewPDF;
import com.sylanex.homeinspection.util.retrofit_class.ApiInterface;
import com.sylanex.homeinspection.util.retrofit_class.RetrofitApiClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Dashboard extends Fragment implements AdapterView.OnItemClickListener {

    View rootView;
    ListView listView;
    /**
     * Built once in progressStuff and shown only while an upload is in flight.
     */
    private ProgressDialog progress_dialog;
    DashboardAdapter dashboardAdapter;
    AlertDialog.Builder dialogBuilder;
    /**
     * Shown in place of the list when the database returns no reports.
     */
    TextView empty;


    public Dashboard() {
    }

    /**
     * Wires tap and long press to the same context menu, loads the data, and then attaches the
     * search box to the adapter that setListView has just created.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dashboard4, container, false);
        listView = rootView.findViewById(R.id.clodInspectionListView);
        empty = rootView.findViewById(R.id.empty_cloudinspection);

        dialogBuilder = new AlertDialog.Builder(getActivity());
        listView.setOnItemClickListener(this);
        // A long press opens the menu through this registration, and onItemClick opens the same
        // menu for a plain tap.
        registerForContextMenu(listView);
        setListView();
        progressStuff();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.detectFileUriExposure();
        }

        EditText search = rootView.findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count < before) {
                    // We're deleting char so we need to reset the adapter data
                    dashboardAdapter.resetData();
                }
                // The filter searches the full list, so each query matches all reports whether it
                // was typed longer or shorter.
                dashboardAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return rootView;
    }

    /**
     * Reloads from the database on each call and builds a new adapter, so the rows start
     * unfiltered.
     */
    public void setListView() {
        DashboardDB dashboardDB = new DashboardDB(getActivity());
        ArrayList<Home_Dashboard> myList = dashboardDB.getDashboardList();
        dashboardAdapter = new DashboardAdapter(getActivity(), myList);
        listView.setAdapter(dashboardAdapter);
        if (myList.size() < 1) {
            listView.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
        }
        // Runs after setAdapter; ArrayAdapter.sort notifies the list, so the new order is drawn.
        sortByDate();
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        getActivity().openContextMenu(view);
    }

    /**
     * Group and order both carry the action number, and onContextItemSelected dispatches on the
     * order: 1 view, 2 share, 3 upload, 4 delete, 5 edit.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.actionchose);
        menu.add(1, v.getId(), 1, R.string.viewreport1);
        menu.add(2, v.getId(), 2, R.string.share);
        menu.add(3, v.getId(), 3, R.string.upload_to_cloud);
        menu.add(4, v.getId(), 4, R.string.delete);
        menu.add(5, v.getId(), 5, R.string.edit_inspection);
    }

    public boolean onContextItemSelected(MenuItem item) {
        // Context menu selections reach every fragment in the activity, and returning false while
        // hidden lets another fragment handle the item.
        if (!isVisible())
            return false;

        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // This is the position in the adapter's current rows, which are the search result while a
        // filter is active, so getItem(index) returns the row that was tapped.
        final int index = menuInfo.position;
        Log.i("avd dashborad", "" + index);
        if (item.getOrder() == 1) {
            String local_path = dashboardAdapter.getItem(index).getLocal_path();
            String pdf_blob_path = dashboardAdapter.getItem(index).getPdf_blob_path();
            // Viewing takes the first source available: an existing local file, then a remote path
            // longer than 12 characters opened in ViewPDF, else an alert. For example, a local
            // path whose file is gone plus a stored remote path falls through to ViewPDF.
            if (local_path != null) {
                File pdf = new File(local_path);
                if (pdf.exists()) {
                    showReport(local_path);
                } else {
                    if (pdf_blob_path != null && pdf_blob_path.length() > 12) {
                        Intent intent = new Intent(getActivity(), ViewPDF.class);
                        intent.putExtra("pdf_url", pdf_blob_path);
                        startActivity(intent);
                    } else {
                        alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                    }
                }
            } else {
                if (pdf_blob_path != null && pdf_blob_path.length() > 12) {
                    Intent intent = new Intent(getActivity(), ViewPDF.class);
                    intent.putExtra("pdf_url", pdf_blob_path);
                    startActivity(intent);
                } else {
                    alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                }
            }
        }

        else if (item.getOrder() == 2) {
            // Only the exact value "0" blocks sharing, because the message links to the remote
            // path; a null flag counts as uploaded.
            String report_uploaded = dashboardAdapter.getItem(index).getUploaded();
            if (report_uploaded != null && report_uploaded.equals("0"))
                alertDialog(getString(R.string.alert), getString(R.string.report_not_on_cloud));
            else {
                String pdf_blob_path = dashboardAdapter.getItem(index).getPdf_blob_path();
                String report_no = dashboardAdapter.getItem(index).getReport_no();
                // The body is the client name, fixed text lines, the client address, more fixed
                // text, and then the remote PDF path as the link.
                String mShareBody = dashboardAdapter.getItem(index).getClient_name() + "," + "\n\n" + getString(R.string.report_sharing1) + "\n" + getString(R.string.report_sharing2)
                        + dashboardAdapter.getItem(index).getClient_address() + "\n\n" + "\n" + getString(R.string.report_sharing3) + "\n" + getString(R.string.report_sharing4) + "\n\n" +
                        getString(R.string.pleaseclick) + pdf_blob_path;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.pireport) + " - " + report_no);
                shareIntent.putExtra(Intent.EXTRA_TEXT, mShareBody);

                startActivity(Intent.createChooser(shareIntent, getString(R.string.send_pdf)));
            }
        }

        else if (item.getOrder() == 4) {
            // Nothing is removed until the user confirms.
            new MaterialAlertDialogBuilder(getActivity())
                    .setTitle(R.string.alert)
                    .setMessage(R.string.delete_confirm)
                    .setIcon(R.drawable.ic_failed_alert)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // The index was captured when the menu item was chosen, and the rows
                            // are read again inside the click, so that position is removed from
                            // both the database and the list.
                            String mId = dashboardAdapter.getItem(index).getmId();
                            DashboardDB dashboardDB = new DashboardDB(getActivity());
                            dashboardDB.delete(mId);

                            // The adapter's remove takes the row out of both the shown list and
                            // the full list, and notifyDataSetChanged then redraws.
                            dashboardAdapter.remove(dashboardAdapter.getItem(index));
                            dashboardAdapter.notifyDataSetChanged();
                            listView.invalidateViews();
                            Toast.makeText(getActivity(), R.string.deleted, Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .show();
        }

        else if (item.getOrder() == 3) {
            String report_uploaded = dashboardAdapter.getItem(index).getUploaded();
            // Upload is offered only for records flagged "0", and a fast connection check comes
            // before any request is made.
            if (report_uploaded != null && report_uploaded.equals("0")) {
                NetworkCheck networkCheck = new NetworkCheck(getActivity());
                if (networkCheck.isConnectedFast()) {
                    uploadReport(index);
                } else {
                    alertDialog(getString(R.string.failed), getString(R.string.uploading_failed));
                }
            } else {
                alertDialog(getString(R.string.alert), getString(R.string.report_already_uploaded));
            }

        }

        if (item.getOrder() == 5) {
            String inspectionID = dashboardAdapter.getItem(index).getmId();
            DraftDB draftDB = new DraftDB(getActivity());

            // Editing needs the step-one draft data still stored under the same id; without it the
            // edit screen is not opened and an alert is shown instead.
            if (draftDB.getStep1InspectionByID(inspectionID).size() > 0) {

                Intent intent = new Intent(getActivity(), NewInspectionActivity.class);
                intent.putExtra("inspection_id", inspectionID);
                intent.putExtra("origin", "draft");
                intent.putExtra("edit_report", "yes");
                // Request code 201 is not checked, because onActivityResult reloads the list for
                // any result.
                startActivityForResult(intent, 201);
            } else {
                alertDialog(getString(R.string.alert), getString(R.string.can_not_edit_inspection));
            }

        }

        // Returning true marks the selection as handled, even for orders that no branch takes.
        return true;
    }

    /**
     * Builds the remote name and path, then sends the local PDF. The record's uploaded flag is
     * written to the database in both callbacks, through the application context, so it is kept
     * even when this screen has gone by the time the answer arrives.
     */
    private void uploadReport(int index) {
        // Shown first, and only the callbacks close it, and only while the fragment is still
        // added.
        progress_dialog.show();
        String inspectionID = dashboardAdapter.getItem(index).getmId();
        String local_path = dashboardAdapter.getItem(index).getLocal_path();
        String master_email = dashboardAdapter.getItem(index).getMaster_email();
        String report_no = dashboardAdapter.getItem(index).getReport_no();
        long epoch = System.currentTimeMillis() / 1000;
        String unix_timestamp = Long.toString(epoch);
        // Keeps only letters, digits, dots and commas. For example, "R-12/3" becomes "R123", and
        // at second 500 the blob name is "R123_500", so repeated uploads of one report get
        // different names.
        report_no = report_no.replaceAll("[^.,a-zA-Z0-9]", "");
        String blob_name = report_no + "_" + unix_timestamp;
        // The email with "@" and dots removed names the remote folder and is also sent as a form
        // field.
        String email = master_email.replaceAll("[@.]", "");
        String pdf_blob = "https://pdfhost.example/pdf_android/report/" + email + "/" + blob_name + ".pdf";
        // The application context outlives the fragment, so the callbacks can still open the
        // database after the fragment is gone.
        final Context context = getActivity().getApplicationContext();
        DashboardDB dashboardDB = new DashboardDB(getActivity());
        // The record is read fresh from the database so that the callbacks write back this record
        // with the new path and name.
        Home_Dashboard item = dashboardDB.getTransactioalDatas(inspectionID);
        item.setPdf_blob_path("" + pdf_blob);
        item.setBlob_name("" + blob_name);

        ApiInterface apiInterface = RetrofitApiClient.getClient().create(ApiInterface.class);
        File file = new File(local_path);
        // The multipart request holds the PDF under part name "pdf" with its file name, plus the
        // email and blob name as plain form parts.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/pdf"), file);
        MultipartBody.Part image = MultipartBody.Part.createFormData("pdf", file.getName(), requestBody);
        RequestBody email_rb = RequestBody.create(MultipartBody.FORM, email);
        RequestBody blob_name_rb = RequestBody.create(MultipartBody.FORM, blob_name);
        Call<String> call1 = apiInterface.inspectionPDFupload(image, email_rb, blob_name_rb);
        call1.enqueue(new Callback<String>() {
            // Retrofit calls this for any HTTP reply, so an error status is handled as a failure.
            // The list and dialogs are touched only while this fragment is still added.
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // The remote path and blob name set earlier are saved together with the flag.
                item.setUploaded("1");
                DashboardDB dashboardDB = new DashboardDB(context);
                dashboardDB.update(item);
                if (isAdded()) {
                    setListView();
                    progress_dialog.cancel();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On failure the path and name are still written, with the flag kept at "0" so the
                // upload can be offered again.
                item.setUploaded("0");
                DashboardDB dashboardDB = new DashboardDB(context);
                dashboardDB.update(item);
                if (isAdded()) {
                    alertDialog(getString(R.string.failed), getString(R.string.uploading_failed));
                    progress_dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        setListView();
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void showReport(String filepath1) {
        if (filepath1 != null) {
            File file = new File(filepath1);
            // A content URI from the app's FileProvider, with read permission granted, lets an
            // outside PDF viewer open the app's file. If no viewer is installed,
            // ActivityNotFoundException is raised and the alert is shown instead.
            Uri uri = FileProvider.getUriForFile(getActivity(), "com.sylanex.homeinspection.provider", file);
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

    private void progressStuff() {
        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setMessage(getString(R.string.uploading) + "....");
        // The user cannot dismiss it while an upload runs; the upload callbacks close it.
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

    private void alertDialog(String title, String msg) {
        new MaterialAlertDialogBuilder(getActivity())
                .setTitle(title)
                .setMessage(msg)
                .setIcon(R.drawable.ic_failed_alert)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                }).show();
    }

    /**
     * Orders by unix time, largest first. For example, compare(300, 100) returns 100 - 300 = -200,
     * which places 300 before 100.
     */
    private void sortByDate() {
        // A null time throws on unboxing; the catch prints the trace and the method returns
        // normally.
        try {
            dashboardAdapter.sort(new Comparator<Home_Dashboard>() {
                @Override
                public int compare(Home_Dashboard s1, Home_Dashboard s2) {
                    Integer t1 = s1.getUnix_time();
                    Integer t2 = s2.getUnix_time();
                    return t2 - t1;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
