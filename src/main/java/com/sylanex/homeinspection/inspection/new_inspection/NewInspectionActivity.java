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
import com.sylanex.homeinspection.util.BaseActivity;

import java.util.List;

/**
 * Hosts the three inspection steps built by NewInspectionAdapter. Extras, read by Step1: origin
 * ("new", "draft" or "checklist"), edit_report ("yes"/"no"), inspection_id (draft) and
 * checklist_id (template chosen beforehand).
 */
public class NewInspectionActivity extends BaseActivity implements StepperLayout.StepperListener {
    StepperLayout mStepperLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_inspection);

        mStepperLayout = findViewById(R.id.stepperLayout);
        mStepperLayout.setOffscreenPageLimit(4);
        mStepperLayout.setAdapter(new NewInspectionAdapter(getSupportFragmentManager(), this));
        mStepperLayout.setListener(this);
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
