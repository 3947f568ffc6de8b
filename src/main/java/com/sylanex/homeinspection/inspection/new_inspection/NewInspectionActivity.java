package com.sylanex.homeinspection.inspection.new_inspection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.inspection.draft_inspection.DraftDB;
import com.sylanex.homeinspection.inspection.draft_inspection.DraftModel;
import com.sylanex.homeinspection.util.BaseActivity;

import java.util.List;

/**
 * Hosts the three inspection steps built by NewInspectionAdapter. Extras, read by Step1: origin
 * ("new", "draft" or "checklist"), edit_report ("yes"/"no"), inspection_id (draft) and
 * checklist_id (template chosen beforehand).
 */
public class NewInspectionActivity extends BaseActivity implements StepperLayout.StepperListener {
    StepperLayout mStepperLayout;
    private boolean step3Shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_inspection);

        mStepperLayout = findViewById(R.id.stepperLayout);
        mStepperLayout.setOffscreenPageLimit(4);
        mStepperLayout.setAdapter(new NewInspectionAdapter(getSupportFragmentManager(), this));
        mStepperLayout.setListener(this);
    }

    /**
     * A draft continued or a report edited again keeps the additional note and the location that
     * Step3 saved last time; Step3 itself starts blank and saves its fields over them. Called when
     * Step3 is first shown, once its views exist.
     */
    private void showStep3Draft() {
        List<DraftModel> drafts = new DraftDB(this).getStep1InspectionByID(getIntent().getStringExtra("inspection_id"));
        if (drafts.isEmpty()) return;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Step3) {
                Step3 step3 = (Step3) fragment;
                step3.et_note.setText(drafts.get(0).getAdditional_note());
                step3.tv1.setText(drafts.get(0).getLat_long());
                step3.tv2.setText(drafts.get(0).getGps_address());
            }
        }
    }

    @Override
    public void onCompleted(View completeButton) {
    }

    @Override
    public void onError(VerificationError verificationError) {
        mStepperLayout.setShowErrorStateEnabled(true);
    }

    @Override
    public void onStepSelected(int newStepPosition) {
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
        if (newStepPosition == 2 && !step3Shown) {
            step3Shown = true;
            if ("draft".equals(getIntent().getStringExtra("origin"))) showStep3Draft();
        }
    }

    /** The checklist rows start the note (999) and photo (888) screens through this activity. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onReturn() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
