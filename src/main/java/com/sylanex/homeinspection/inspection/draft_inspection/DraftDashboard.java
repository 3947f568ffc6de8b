/*
 * Shows the saved draft inspections, newest first, and lets the user continue or delete one
 * through a context menu. onCreateView inflates the layout and wires the list, then calls init,
 * which loads every draft from DraftDB into a new DraftAdapter, sets the empty-state view and
 * sorts by date. Choosing continue starts NewInspectionActivity for a result, and its return calls
 * init again to reload. Choosing delete asks for confirmation, then removes the draft from DraftDB
 * and from the adapter.
 */
package com.sylanex.homeinspection.inspection.draft_inspection;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.inspection.new_inspection.NewInspectionActivity;
import com.sylanex.homeinspection.util.SharedValue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DraftDashboard extends Fragment implements AdapterView.OnItemClickListener {

    ListView transactionalListView;
    DraftAdapter draftAdapter;
    List<DraftModel> mlist;
    TextView emptyText;

    SharedValue shared;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.draft_dashboard, container, false);

        shared = new SharedValue(getActivity());
        transactionalListView = rootView.findViewById(R.id.reportListView);
        emptyText = rootView.findViewById(R.id.empty);


        // Registering the list lets onItemClick open the same context menu with a plain tap that a
        // long press would open.
        registerForContextMenu(transactionalListView);
        transactionalListView.setOnItemClickListener(this);

        init();

        return rootView;
    }

    public void init() {
        // Each call replaces the list and the adapter, so init can be called again to reload from
        // the database.
        mlist = new DraftDB(getActivity()).getDraftInspectionAll();

        draftAdapter = new DraftAdapter(getActivity(), mlist);
        transactionalListView.setAdapter(draftAdapter);

        Log.i("avd", mlist.size() + "");

        // Both branches set the empty view, so the list shows emptyText by itself whenever the
        // adapter becomes empty, for example after the last draft is deleted.
        if (mlist.size() == 0) {

            emptyText.setVisibility(View.VISIBLE);
            transactionalListView.setEmptyView(emptyText);

        } else {
            emptyText.setVisibility(View.GONE);
            transactionalListView.setEmptyView(emptyText);
        }
        // The sort runs after the adapter is attached, so the list is shown newest first.
        sortByDate();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads on any return, whatever the request or result code, including a cancel, so
        // changes made to the draft appear.
        init();
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void sortByDate() {
        try {
            // If sorting throws, the exception is swallowed and the list keeps the order the
            // database returned.
            draftAdapter.sort(new Comparator<DraftModel>() {
                @Override
                public int compare(DraftModel item1, DraftModel item2) {

                    String itm1 = item1.getInspection_date();
                    String itm2 = item2.getInspection_date();

                    // Pads each stored date to the "dd-MMM-yyyy hh:mm a" pattern: 11 characters is
                    // "dd-MMM-yyyy" and gets " 01:00 PM", 17 is "dd-MMM-yyyy hh:mm" and gets "
                    // PM", and 10 is a one-digit day that gets a leading "0" as well; any other
                    // length is left as it is.
                    if (itm1.length() == 11) {
                        itm1 = itm1 + " 01:00 PM";
                    } else if (itm1.length() == 17) {
                        itm1 = itm1 + " PM";
                    } else if (itm1.length() == 10) {
                        itm1 = "0" + itm1 + " 01:00 PM";
                    }


                    if (itm2.length() == 11) {
                        itm2 = itm2 + " 01:00 PM";
                    } else if (itm2.length() == 17) {
                        itm2 = itm2 + " PM";
                    } else if (itm2.length() == 10) {
                        itm2 = "0" + itm2 + " 01:00 PM";
                    }


                    try {
                        DateFormat f = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                        Date date1 = f.parse(itm1);
                        Date date2 = f.parse(itm2);
                        // Comparing date2 to date1 reverses the natural order, which puts newer
                        // inspections first.
                        return date2.compareTo(date1);

                    } catch (Exception exc) {
                        return itm2.compareTo(itm1); // just use String ordering if date parsing is failing
                    }
                }
            });
        } catch (Exception ex) {
        }
    }


    @Override
    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
        Log.i("avd", "on click" + position);
        getActivity().openContextMenu(v);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Log.i("avd", "view1");
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getString(R.string.action));
        // Both items share the view's id, so onContextItemSelected tells them apart only by their
        // order, 0 for continue and 1 for delete.
        menu.add(0, v.getId(), 0, R.string.continue_inspection);
        menu.add(0, v.getId(), 1, R.string.delete);
        Log.i("avd", "view2");
    }


    public boolean onContextItemSelected(MenuItem item) {

        // Context item selections are offered to each fragment in turn; returning false when
        // hidden lets another fragment handle the item.
        if (!isVisible())
            return false;


        int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        Log.i("avd", position + "");

        if (item.getOrder() == 0) {

            String inspection_id = draftAdapter.getItem(position).getInspection_id();

            Intent intent = new Intent(getActivity(), NewInspectionActivity.class);
            intent.putExtra("inspection_id", inspection_id);
            intent.putExtra("origin", "draft");
            intent.putExtra("edit_report", "no");
            // onActivityResult does not check request code 201; any result triggers a reload.
            startActivityForResult(intent, 201);

        } else if (item.getOrder() == 1) {

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
            builder.setTitle(R.string.delete);
            builder.setMessage(R.string.delete_confirm);

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // The position is captured when the menu item is chosen and looked up again
                    // when OK is pressed.
                    String inspection_id = draftAdapter.getItem(position).getInspection_id();

                    // The draft is deleted from the database before it is removed from the
                    // adapter, so the list matches what init would load next time.
                    new DraftDB(getActivity()).deleteInspectionAll(inspection_id);
                    draftAdapter.remove(draftAdapter.getItem(position));
                    draftAdapter.notifyDataSetChanged();

                    Toast.makeText(getActivity(), R.string.delete, Toast.LENGTH_SHORT).show();

                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        } else {
            // Any other item order is not handled here.
            return false;
        }
        return true;
    }

}
