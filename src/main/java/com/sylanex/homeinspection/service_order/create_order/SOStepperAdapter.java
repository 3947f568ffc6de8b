/*
 * Tells the stepper library which fragment and which labels belong to each of the three wizard
 * positions. createStep builds a new CreateSO1, CreateSO2 or CreateSO3 for positions 0 to 2, each
 * carrying its position in its arguments bundle. getViewModel supplies the title, subtitle and
 * button labels shown for that step. getCount fixes the wizard at three steps, which matches the
 * cases in both switches.
 */
package com.sylanex.homeinspection.service_order.create_order;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.sylanex.homeinspection.R;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;

public class SOStepperAdapter extends AbstractFragmentStepAdapter
{
    /**
     * Kept so getViewModel can build the labels from string resources.
     */
    private Context mContext;
    SOStepperAdapter(FragmentManager fm, Context context)
    {
        super(fm, context);
        mContext = context;
    }

    @Override
    public Step createStep(int position)
    {
        switch (position)
        {
            case 0:
                final CreateSO1 step1 = new CreateSO1();
                Bundle b1 = new Bundle();
                // Each step gets its own position under CURRENT_STEP_POSITION_KEY in its arguments
                // bundle.
                b1.putInt("CURRENT_STEP_POSITION_KEY", position);
                step1.setArguments(b1);
                return step1;

            case 1:
                final CreateSO2 step2 = new CreateSO2();
                Bundle b2 = new Bundle();
                b2.putInt("CURRENT_STEP_POSITION_KEY", position);
                step2.setArguments(b2);
                return step2;

            case 2:
                final CreateSO3 step3 = new CreateSO3();
                Bundle b3 = new Bundle();
                b3.putInt("CURRENT_STEP_POSITION_KEY", position);
                step3.setArguments(b3);
                return step3;

            // Positions outside 0 to 2 fall back to a new first step; with getCount returning 3,
            // only 0 to 2 are expected.
            default:
                final CreateSO1 step11 = new CreateSO1();
                Bundle b11 = new Bundle();
                b11.putInt("CURRENT_STEP_POSITION_KEY", position);
                step11.setArguments(b11);
                return step11;
        }
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public StepViewModel getViewModel(int position)
    {
        //Override this method to set Step title and subtitle from code
        StepViewModel.Builder builder = new StepViewModel.Builder(mContext)
                .setTitle(R.string.step1); //can be a CharSequence instead

        switch (position)
        {
            case 0:
                // On the first step the back button reads cancel and is made visible; pressing it
                // reaches the activity's onReturn, which closes the wizard.
                builder
                        .setEndButtonLabel(R.string.next)
                        .setBackButtonLabel(mContext.getString(R.string.cancel))
                        .setBackButtonVisible(true)
                        .setBackButtonStartDrawableResId(R.drawable.ic_back)
                        .setNextButtonEndDrawableResId(R.drawable.ic_next)

                        .setSubtitle(R.string.order_info);
                break;

            case 1:
                builder
                        .setEndButtonLabel(R.string.proceed)
                        .setBackButtonLabel(mContext.getString(R.string.back))
                        .setBackButtonStartDrawableResId(R.drawable.ic_back)
                        .setNextButtonEndDrawableResId(R.drawable.ic_next)

                        .setTitle(R.string.step2)
                        .setSubtitle(R.string.task_part_details);
                break;

            case 2:
                // The last step's end button is labelled complete; CreateSO3's verification behind
                // it saves the texts and starts the report.
                builder
                        .setBackButtonLabel(mContext.getString(R.string.back))
                        .setEndButtonLabel(R.string.complete)
                        .setBackButtonStartDrawableResId(R.drawable.ic_back)
                        .setNextButtonEndDrawableResId(R.drawable.ic_next)

                        .setTitle(R.string.step3)
                        .setSubtitle(R.string.signature);
                break;

            default:
                // Unlike createStep, which falls back to the first step, an unknown position here
                // throws.
                throw new IllegalArgumentException("Unsupported position: " + position);
        }

        return builder.create();
    }
}
