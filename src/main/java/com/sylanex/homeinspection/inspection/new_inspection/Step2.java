/*
 * Shows the checklist for the chosen template as an expandable list grouped by section, and checks
 * before the stepper moves on that at least one checklist item was saved as a draft for the
 * current inspection. The template and inspection come from static fields of Step1, so that step
 * must set them before this one is shown. Each time the step becomes visible the list is rebuilt
 * after a one-second delay, with the progress bar hidden and the list revealed in the same step.
 * verifyStep runs the check against saved draft rows, not against the on-screen state.
 */
package com.sylanex.homeinspection.inspection.new_inspection;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.checklist.ChecklistDB2;
import com.sylanex.homeinspection.checklist.ChecklistDB3;
import com.sylanex.homeinspection.checklist.inspection_form.Home_Checklist2;
import com.sylanex.homeinspection.checklist.inspection_form.Home_Checklist3;
import com.sylanex.homeinspection.inspection.draft_inspection.DraftDB;
import com.sylanex.homeinspection.inspection.draft_inspection.InspectionChkModel;
import com.sylanex.homeinspection.util.SharedValue;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class Step2 extends Fragment implements Step {

    ExpandableListAdapter expandableListAdapter;
    String userEmail;
    ProgressBar progress_bar;
    private ExpandableListView expandableListView;
    /**
     * Maps a required checklist item's ID to the name used in its alert; requiredChecklist1 lists
     * the IDs validation insists on.
     */
    HashMap<String, String> requiredChecklist;
    ArrayList<String> requiredChecklist1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.expand_activity_main, container,false);
        SharedValue sharedValue=new SharedValue(getActivity());
        // Read with a null default, so userEmail is null when no value was stored.
        userEmail = sharedValue.getValue("userEmail",null);

        progress_bar=view.findViewById(R.id.progress_bar);
        expandableListView = view.findViewById(R.id.expandableListView);

        requiredChecklist = new HashMap<>();
        requiredChecklist1 = new ArrayList<>();


        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {


            // The required-ID list is emptied each time the step is shown, before the list is
            // rebuilt.
            requiredChecklist1= new ArrayList<String>();

            // The Handler is created on the main thread here, so the delayed code runs there and
            // may touch views; it shows the progress bar for one second before building the list.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progress_bar.setVisibility(View.GONE);
                    expandableListView.setVisibility(View.VISIBLE);

                    initListDataDetail();

                }
            }, 1000);
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initListDataDetail() {

        List<String> listDataHeader = new ArrayList<>();
        HashMap<String, List<Home_Checklist3>> listDataChild = new HashMap<>();

        ChecklistDB2 checklistDBSec = new ChecklistDB2(getActivity());
        List<Home_Checklist2> listSec = checklistDBSec.getSection(Step1.TEMPLATE_ID);
        // sort_order is parsed as a number, so "2" sorts before "10", unlike a text sort; a value
        // that is not an integer makes parseInt throw during sorting.
        Collections.sort(listSec, new Comparator<Home_Checklist2>() {
            @Override
            public int compare(final Home_Checklist2 object1, final Home_Checklist2 object2) {
                return Integer.parseInt(object1.getSort_order()) - Integer.parseInt(object2.getSort_order());
            }
        });

        int k = 0;
        for (Home_Checklist2 section : listSec) {

            listDataHeader.add(section.getSection_name());

            ChecklistDB3 checklistDB = new ChecklistDB3(getActivity());
            List<Home_Checklist3> inspectionChk = checklistDB.getChecklist(Step1.TEMPLATE_ID,section.getmId());
            Collections.sort(inspectionChk, new Comparator<Home_Checklist3>() {
                @Override
                public int compare(final Home_Checklist3 object1, final Home_Checklist3 object2) {
                    return Integer.parseInt(object1.getSort_order()) - Integer.parseInt(object2.getSort_order());
                }
            });

            // k is the index of the header just added, so each section's sorted items are stored
            // under its name; two sections with the same name share one key, and the later items
            // replace the earlier ones.
            listDataChild.put(listDataHeader.get(k), inspectionChk);
            k++;

        }

        // The inspection ID is passed to the adapter so rows can be tied to the current
        // inspection's saved answers.
        expandableListAdapter=new ExpandableListAdapter(getActivity(), listDataHeader, listDataChild, Step1.INSPECTION_ID);
        expandableListView.setAdapter(expandableListAdapter);

    }


    public boolean validation(){
        DraftDB draftDB=new DraftDB(getActivity());
        ArrayList<InspectionChkModel> chkModels=draftDB.getStep2InspectionByID(Step1.INSPECTION_ID);

        // With no saved step-2 rows for this inspection the user is alerted and the step fails.
        if(chkModels.size()<1){
            alertDialog(getString(R.string.please_do_atleast_single_inspection));
            return false;
        }else{

            ArrayList <String> chkID=new ArrayList<>();

            for(int a=0;a<chkModels.size();a++){

                String mId=chkModels.get(a).getmId();
                chkID.add(mId);
            }


            // Each required ID must appear among the saved item IDs; the first one missing
            // triggers an alert naming it and stops the check.
            for(String sa:requiredChecklist1)
            {
                String name=requiredChecklist.get(sa);

                if(!chkID.contains(sa))
                {
                    alertDialog(name+" "+getString(R.string.is_required));
                    return false;
                }
            }


        }
        return true;
    }

    private void alertDialog(String message){
        MaterialAlertDialogBuilder builder=new MaterialAlertDialogBuilder(getActivity());
        builder.setMessage(message);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Redraws rows after returning from another screen so saved answers show; if the list
            // has not been built yet the adapter is null, and the exception is ignored.
            expandableListAdapter.notifyDataSetChanged();
        }catch (Exception e){

        }

    }

    @Override
    public VerificationError verifyStep() {
        //return null if the user can go to the next step, create a new VerificationError instance otherwise
        VerificationError verificationError = new VerificationError("Error");
        // Any failed check has already shown its own alert, so the error returned here only blocks
        // the stepper from advancing.
        if(!validation())
            return verificationError;

        return null;
    }

    @Override
    public void onSelected() {
    }

    @Override
    public void onError(@NonNull VerificationError error) {
    }


}
