/*
 * Hosts the three-step service order wizard in a StepperLayout fed by SOStepperAdapter and reacts
 * to its callbacks. An offscreen page limit of 4 is above the step count, so all three step
 * fragments stay alive while the user moves between them. Activity results are handed on to every
 * fragment, and both going back from the first step and the back key close the activity.
 */
package com.sylanex.homeinspection.service_order.create_order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.util.BaseActivity;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import java.util.List;

public class SOStepperActivity extends BaseActivity implements StepperLayout.StepperListener
{
    StepperLayout mStepperLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_inspection);

        mStepperLayout = findViewById(R.id.stepperLayout);
        mStepperLayout.setOffscreenPageLimit(4);

        mStepperLayout.setAdapter(new SOStepperAdapter(getSupportFragmentManager(), this));

        mStepperLayout.setListener(this);

    }

    @Override
    public void onCompleted(View completeButton)
    {

    }

    @Override
    public void onError(VerificationError verificationError)
    {
        mStepperLayout.setShowErrorStateEnabled(true);

    }

    @Override
    public void onStepSelected(int newStepPosition)
    {
        try
        {
            // getCurrentFocus can return null when no view has focus; the catch then lets the step
            // change go on without hiding the keyboard.
            InputMethodManager inputManager = (InputMethodManager) SOStepperActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch (Exception e) {}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments)
        {
            // Every fragment receives every result: CreateSO3 acts only on its own request codes,
            // while CreateSO2 refreshes its task list for any result.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onReturn()
    {
        // The stepper calls onReturn when back is pressed on the first step, so this ends in
        // finish as well.
        onBackPressed();
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }
}
