/*
 * Stand-in for Material Stepper's StepViewModel (com.stepstone.stepper.viewmodel, API of 4.3.1), written for
 * this project: the title, subtitle and button settings StepperLayout shows for one step.
 * The end button is the next button on every step but the last, and the complete button on the last.
 * The back button shows on every step but the first unless setBackButtonVisible(false); on the first step
 * only after setBackButtonVisible(true).
 */
package com.stepstone.stepper.viewmodel;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

public class StepViewModel {

    private CharSequence mTitle;
    private CharSequence mSubtitle;
    private CharSequence mEndButtonLabel;
    private CharSequence mBackButtonLabel;
    private Boolean mBackButtonVisible;
    private int mBackButtonStartDrawableResId;
    private int mNextButtonEndDrawableResId;

    private StepViewModel() {
    }

    @Nullable
    public CharSequence getTitle() {
        return mTitle;
    }

    @Nullable
    public CharSequence getSubtitle() {
        return mSubtitle;
    }

    @Nullable
    public CharSequence getEndButtonLabel() {
        return mEndButtonLabel;
    }

    @Nullable
    public CharSequence getBackButtonLabel() {
        return mBackButtonLabel;
    }

    /** Null when the builder was not told; the layout then decides by the step's position. */
    @Nullable
    public Boolean getBackButtonVisible() {
        return mBackButtonVisible;
    }

    @DrawableRes
    public int getBackButtonStartDrawableResId() {
        return mBackButtonStartDrawableResId;
    }

    @DrawableRes
    public int getNextButtonEndDrawableResId() {
        return mNextButtonEndDrawableResId;
    }

    public static class Builder {

        private final Context mContext;
        private final StepViewModel mViewModel = new StepViewModel();

        public Builder(@NonNull Context context) {
            mContext = context;
        }

        public Builder setTitle(@StringRes int titleId) {
            mViewModel.mTitle = mContext.getString(titleId);
            return this;
        }

        public Builder setSubtitle(@StringRes int subtitleId) {
            mViewModel.mSubtitle = mContext.getString(subtitleId);
            return this;
        }

        public Builder setEndButtonLabel(@StringRes int endButtonLabelId) {
            mViewModel.mEndButtonLabel = mContext.getString(endButtonLabelId);
            return this;
        }

        public Builder setBackButtonLabel(@Nullable CharSequence backButtonLabel) {
            mViewModel.mBackButtonLabel = backButtonLabel;
            return this;
        }

        public Builder setBackButtonVisible(boolean backButtonVisible) {
            mViewModel.mBackButtonVisible = backButtonVisible;
            return this;
        }

        public Builder setBackButtonStartDrawableResId(@DrawableRes int drawableResId) {
            mViewModel.mBackButtonStartDrawableResId = drawableResId;
            return this;
        }

        public Builder setNextButtonEndDrawableResId(@DrawableRes int drawableResId) {
            mViewModel.mNextButtonEndDrawableResId = drawableResId;
            return this;
        }

        public StepViewModel create() {
            return mViewModel;
        }
    }
}
