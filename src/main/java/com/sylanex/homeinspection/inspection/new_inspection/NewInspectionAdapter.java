/*
 * Supplies the stepper with its three pages and their button set-up. createStep builds a fresh
 * page for positions 0 to 2, and getViewModel gives each page its title, labels and arrow icons.
 * getCount must match the cases of createStep, because any other position throws.
 */
package com.sylanex.homeinspection.inspection.new_inspection;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;
import com.sylanex.homeinspection.R;

/**
 * Three pages in a fixed order: inspection info, checklist, then note and signature.
 */
public class NewInspectionAdapter extends AbstractFragmentStepAdapter {
    /**
     * Kept to resolve the back button labels, which the builder here is given as strings rather
     * than resource ids.
     */
    private final Context mContext;

    NewInspectionAdapter(FragmentManager fm, Context context) {
        super(fm, context);
        mContext = context;
    }

    @Override
    public Step createStep(int position) {
        // Position 0 is Step1, whose verifyStep saves the draft that Step2 and Step3 read through
        // Step1's static ids, so the order can't change freely.
        switch (position) {
            case 0:
                return new Step1();
            case 1:
                return new Step2();
            case 2:
                return new Step3();
            default:
                throw new IllegalArgumentException("Unsupported position: " + position);
        }
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public StepViewModel getViewModel(int position) {
        StepViewModel.Builder builder = new StepViewModel.Builder(mContext)
                .setBackButtonStartDrawableResId(R.drawable.ic_back)
                .setNextButtonEndDrawableResId(R.drawable.ic_next);
        // Only the first page sets its back button visible, labelled cancel. The last page's end
        // button reads complete, and any position past 1 falls to that default.
        switch (position) {
            case 0:
                builder.setTitle(R.string.step1)
                        .setEndButtonLabel(R.string.next)
                        .setBackButtonLabel(mContext.getString(R.string.cancel))
                        .setBackButtonVisible(true);
                break;
            case 1:
                builder.setTitle(R.string.step2)
                        .setEndButtonLabel(R.string.proceed)
                        .setBackButtonLabel(mContext.getString(R.string.back));
                break;
            default:
                builder.setTitle(R.string.step3)
                        .setEndButtonLabel(R.string.complete)
                        .setBackButtonLabel(mContext.getString(R.string.back));
                break;
        }
        return builder.create();
    }
}
