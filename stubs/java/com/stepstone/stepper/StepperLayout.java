/*
 * Stand-in for Material Stepper's StepperLayout (com.stepstone.stepper, API of 4.3.1, on AndroidX fragments),
 * written for this project: a vertical LinearLayout, used from XML as
 * <com.stepstone.stepper.StepperLayout android:id="..." .../> (it reads no custom attributes), that builds
 *   R.id.ms_stepTitle           a TextView with the current step's title and subtitle,
 *   R.id.ms_stepPager           the FrameLayout the step fragments are added to,
 *   R.id.ms_stepPrevButton      the back button,
 *   R.id.ms_stepNextButton      the next button (every step but the last),
 *   R.id.ms_stepCompleteButton  the complete button (last step),
 * (ids in res/values/ids_stepper.xml). setAdapter adds every step fragment through the adapter's
 * FragmentManager and keeps them all added, hiding all but the current one, so their state survives and the
 * host can forward onActivityResult to them. Like the legacy FragmentPagerAdapter it calls
 * setUserVisibleHint(true) on the step it shows and setUserVisibleHint(false) on the others.
 * Next and complete first call the current step's verifyStep(): an error goes to step.onError and
 * listener.onError and the layout stays; otherwise next shows the following step (step.onSelected(),
 * listener.onStepSelected(position)) and complete calls listener.onCompleted(completeButton). Back shows the
 * previous step, or calls listener.onReturn() on the first. With setShowErrorStateEnabled(true) the title
 * shows the error message in red until the step passes or changes.
 */
package com.stepstone.stepper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;
import com.sylanex.homeinspection.R;

public class StepperLayout extends LinearLayout {

    public interface StepperListener {

        void onCompleted(View completeButton);

        void onError(VerificationError verificationError);

        void onStepSelected(int newStepPosition);

        void onReturn();
    }

    private static final String STEP_TAG = "com.stepstone.stepper:step:";
    private static final int ERROR_COLOR = 0xFFD32F2F;

    private final TextView mTitleView;
    private final ColorStateList mTitleColors;
    private final Button mBackButton;
    private final Button mNextButton;
    private final Button mCompleteButton;

    private AbstractFragmentStepAdapter mAdapter;
    private StepperListener mListener;
    private int mCurrentStepPosition;
    private boolean mShowErrorStateEnabled;

    public StepperLayout(Context context) {
        this(context, null);
    }

    public StepperLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);

        mTitleView = new TextView(context);
        mTitleView.setId(R.id.ms_stepTitle);
        mTitleView.setPadding(padding, padding / 2, padding, padding / 2);
        mTitleColors = mTitleView.getTextColors();
        addView(mTitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        FrameLayout container = new FrameLayout(context);
        container.setId(R.id.ms_stepPager);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        mBackButton = addButton(bar, R.id.ms_stepPrevButton);
        bar.addView(new View(context), new LayoutParams(0, 0, 1f));
        mNextButton = addButton(bar, R.id.ms_stepNextButton);
        mCompleteButton = addButton(bar, R.id.ms_stepCompleteButton);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mBackButton.setOnClickListener(v -> onBackClicked());
        mNextButton.setOnClickListener(v -> {
            if (verifyCurrentStep()) {
                setCurrentStepPosition(mCurrentStepPosition + 1);
            }
        });
        mCompleteButton.setOnClickListener(v -> {
            if (verifyCurrentStep() && mListener != null) {
                mListener.onCompleted(v);
            }
        });
    }

    private Button addButton(LinearLayout bar, int id) {
        Button button = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
        button.setId(id);
        bar.addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    public void setAdapter(@NonNull AbstractFragmentStepAdapter adapter) {
        mAdapter = adapter;
        FragmentManager fragmentManager = adapter.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int position = 0; position < adapter.getCount(); position++) {
            // Steps the FragmentManager restored after a configuration change are kept.
            if (fragmentManager.findFragmentByTag(STEP_TAG + position) == null) {
                Fragment step = (Fragment) adapter.createStep(position);
                step.setUserVisibleHint(false);
                transaction.add(R.id.ms_stepPager, step, STEP_TAG + position);
            }
        }
        transaction.commitNow();
        setCurrentStepPosition(mCurrentStepPosition < adapter.getCount() ? mCurrentStepPosition : 0);
    }

    public void setListener(@Nullable StepperListener listener) {
        mListener = listener;
    }

    /** All steps stay added, so there is no page limit to set. */
    public void setOffscreenPageLimit(int limit) {
    }

    public void setShowErrorStateEnabled(boolean showErrorStateEnabled) {
        mShowErrorStateEnabled = showErrorStateEnabled;
    }

    public int getCurrentStepPosition() {
        return mCurrentStepPosition;
    }

    /** Shows the step at this position without verifying the current one. */
    public void setCurrentStepPosition(int position) {
        FragmentManager fragmentManager = mAdapter.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            Fragment step = fragmentManager.findFragmentByTag(STEP_TAG + i);
            if (i == position) {
                transaction.show(step);
            } else {
                step.setUserVisibleHint(false);
                transaction.hide(step);
            }
        }
        transaction.commitNow();
        mCurrentStepPosition = position;
        Fragment current = fragmentManager.findFragmentByTag(STEP_TAG + position);
        current.setUserVisibleHint(true);

        StepViewModel viewModel = mAdapter.getViewModel(position);
        showTitle(viewModel, null);
        boolean last = position == mAdapter.getCount() - 1;
        Boolean backVisible = viewModel.getBackButtonVisible();
        mBackButton.setVisibility((backVisible != null ? backVisible : position > 0) ? VISIBLE : GONE);
        mBackButton.setText(labelOr(viewModel.getBackButtonLabel(), "Back"));
        mBackButton.setCompoundDrawablesRelativeWithIntrinsicBounds(viewModel.getBackButtonStartDrawableResId(), 0, 0, 0);
        mNextButton.setVisibility(last ? GONE : VISIBLE);
        mNextButton.setText(labelOr(viewModel.getEndButtonLabel(), "Next"));
        mNextButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, viewModel.getNextButtonEndDrawableResId(), 0);
        mCompleteButton.setVisibility(last ? VISIBLE : GONE);
        mCompleteButton.setText(labelOr(viewModel.getEndButtonLabel(), "Complete"));

        ((Step) current).onSelected();
        if (mListener != null) {
            mListener.onStepSelected(position);
        }
    }

    private void onBackClicked() {
        if (mCurrentStepPosition > 0) {
            setCurrentStepPosition(mCurrentStepPosition - 1);
        } else if (mListener != null) {
            mListener.onReturn();
        }
    }

    private boolean verifyCurrentStep() {
        Step step = (Step) mAdapter.getFragmentManager().findFragmentByTag(STEP_TAG + mCurrentStepPosition);
        VerificationError error = step.verifyStep();
        StepViewModel viewModel = mAdapter.getViewModel(mCurrentStepPosition);
        if (error == null) {
            showTitle(viewModel, null);
            return true;
        }
        step.onError(error);
        if (mListener != null) {
            mListener.onError(error);
        }
        if (mShowErrorStateEnabled) {
            showTitle(viewModel, error);
        }
        return false;
    }

    private void showTitle(StepViewModel viewModel, @Nullable VerificationError error) {
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(viewModel.getTitle())) {
            text.append(viewModel.getTitle());
        }
        if (!TextUtils.isEmpty(viewModel.getSubtitle())) {
            text.append(text.length() > 0 ? " - " : "").append(viewModel.getSubtitle());
        }
        if (error != null && !TextUtils.isEmpty(error.getErrorMessage())) {
            text.append(text.length() > 0 ? "\n" : "").append(error.getErrorMessage());
        }
        mTitleView.setText(text);
        mTitleView.setVisibility(text.length() > 0 ? VISIBLE : GONE);
        if (error != null) {
            mTitleView.setTextColor(ERROR_COLOR);
        } else {
            mTitleView.setTextColor(mTitleColors);
        }
    }

    private static CharSequence labelOr(@Nullable CharSequence label, String defaultLabel) {
        return TextUtils.isEmpty(label) ? defaultLabel : label;
    }
}
