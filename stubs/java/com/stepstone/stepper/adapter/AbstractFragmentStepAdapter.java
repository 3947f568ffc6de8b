/*
 * Stand-in for Material Stepper's AbstractFragmentStepAdapter (com.stepstone.stepper.adapter, API of 4.3.1,
 * on AndroidX fragments), written for this project: makes the step fragments and their view models for
 * StepperLayout, which adds the fragments through this adapter's FragmentManager.
 */
package com.stepstone.stepper.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.viewmodel.StepViewModel;

public abstract class AbstractFragmentStepAdapter {

    private final FragmentManager mFragmentManager;
    protected final Context context;

    public AbstractFragmentStepAdapter(@NonNull FragmentManager fm, @NonNull Context context) {
        mFragmentManager = fm;
        this.context = context;
    }

    /** Makes the step for a position; it must be an androidx.fragment.app.Fragment. */
    public abstract Step createStep(int position);

    public abstract int getCount();

    /** The title and button settings of a step; a blank model unless overridden. */
    @NonNull
    public StepViewModel getViewModel(int position) {
        return new StepViewModel.Builder(context).create();
    }

    @NonNull
    public FragmentManager getFragmentManager() {
        return mFragmentManager;
    }
}
