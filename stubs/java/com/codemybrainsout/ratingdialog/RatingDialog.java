/*
 * Stand-in for smart-app-rate's RatingDialog (com.codemybrainsout.ratingdialog, Java API of 1.0.x-1.1.0),
 * written for this project: an AppCompatDialog built in code with a title, a five-star RatingBar and two
 * buttons (negative: never ask again; positive: not now). show() counts its calls in the dialog's own
 * SharedPreferences ("RatingDialog") and shows the dialog only on every session-th call, never again once the
 * user chose "never" or gave a rating. A rating at or above the threshold calls
 * RatingThresholdClearedListener.onThresholdCleared(dialog, rating, true) (or just dismisses without one);
 * a lower one turns the dialog into the feedback form (title, EditText, cancel/submit), whose submit calls
 * RatingDialogFormListener.onFormSubmitted(feedback) once the feedback is not empty. Colours are colour
 * resource ids.
 */
package com.codemybrainsout.ratingdialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

public class RatingDialog extends AppCompatDialog {

    private static final String PREFERENCES = "RatingDialog";
    private static final String SESSION_COUNT = "session_count";
    private static final String SHOW_NEVER = "show_never";

    private final Builder mBuilder;
    private final SharedPreferences mPreferences;
    private LinearLayout mRatingPart;
    private LinearLayout mFormPart;
    private EditText mFeedback;

    private RatingDialog(Context context, Builder builder) {
        super(context);
        mBuilder = builder;
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Context context = getContext();
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 2);

        mRatingPart = new LinearLayout(context);
        mRatingPart.setOrientation(LinearLayout.VERTICAL);
        mRatingPart.addView(titleView(mBuilder.mTitle, mBuilder.mTitleTextColor));
        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        if (mBuilder.mRatingBarColor != 0) {
            ratingBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(context, mBuilder.mRatingBarColor)));
        }
        // The dialog never sets a rating itself, so every change is the user's.
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> onRated(rating));
        LinearLayout.LayoutParams ratingParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ratingParams.gravity = Gravity.CENTER_HORIZONTAL;
        mRatingPart.addView(ratingBar, ratingParams);
        Button never = button(mBuilder.mNegativeButtonText, mBuilder.mNegativeButtonTextColor);
        never.setOnClickListener(v -> {
            mPreferences.edit().putBoolean(SHOW_NEVER, true).apply();
            dismiss();
        });
        Button notNow = button(mBuilder.mPositiveButtonText, mBuilder.mPositiveButtonTextColor);
        notNow.setOnClickListener(v -> dismiss());
        mRatingPart.addView(buttonRow(never, notNow));
        root.addView(mRatingPart);

        mFormPart = new LinearLayout(context);
        mFormPart.setOrientation(LinearLayout.VERTICAL);
        mFormPart.setVisibility(View.GONE);
        mFormPart.addView(titleView(mBuilder.mFormTitle, mBuilder.mTitleTextColor));
        mFeedback = new EditText(context);
        mFeedback.setHint(mBuilder.mFormHint);
        mFormPart.addView(mFeedback);
        Button cancel = button(mBuilder.mFormCancelText, 0);
        cancel.setOnClickListener(v -> dismiss());
        Button submit = button(mBuilder.mFormSubmitText, 0);
        submit.setOnClickListener(v -> {
            String feedback = mFeedback.getText().toString().trim();
            if (feedback.isEmpty()) {
                mFeedback.setError(mBuilder.mFormHint);
                return;
            }
            if (mBuilder.mFormListener != null) {
                mBuilder.mFormListener.onFormSubmitted(feedback);
            }
            dismiss();
        });
        mFormPart.addView(buttonRow(cancel, submit));
        root.addView(mFormPart);

        setContentView(root);
    }

    /** Shows the dialog on every session-th call, unless the user chose "never" or already rated. */
    @Override
    public void show() {
        if (mPreferences.getBoolean(SHOW_NEVER, false)) {
            return;
        }
        int count = mPreferences.getInt(SESSION_COUNT, 0) + 1;
        if (count < mBuilder.mSession) {
            mPreferences.edit().putInt(SESSION_COUNT, count).apply();
            return;
        }
        mPreferences.edit().putInt(SESSION_COUNT, 0).apply();
        super.show();
    }

    private void onRated(float rating) {
        mPreferences.edit().putBoolean(SHOW_NEVER, true).apply();
        if (rating >= mBuilder.mThreshold) {
            if (mBuilder.mThresholdClearedListener != null) {
                mBuilder.mThresholdClearedListener.onThresholdCleared(this, rating, true);
            } else {
                // With no listener this stub only dismisses, unlike the library, which falls back
                // to a listener that opens the app's Play Store page and then dismisses.
                dismiss();
            }
        } else {
            mRatingPart.setVisibility(View.GONE);
            mFormPart.setVisibility(View.VISIBLE);
        }
    }

    private TextView titleView(String text, int colorRes) {
        TextView title = new TextView(getContext());
        title.setText(text);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        if (colorRes != 0) {
            title.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        }
        return title;
    }

    private Button button(String text, int colorRes) {
        Button button = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        if (colorRes != 0) {
            button.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        }
        return button;
    }

    private LinearLayout buttonRow(Button left, Button right) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.END);
        row.addView(left);
        row.addView(right);
        return row;
    }

    public static class Builder {

        public interface RatingThresholdClearedListener {
            void onThresholdCleared(RatingDialog ratingDialog, float rating, boolean thresholdCleared);
        }

        public interface RatingDialogFormListener {
            void onFormSubmitted(String feedback);
        }

        private final Context mContext;
        private float mThreshold = 1;
        private int mSession = 1;
        private String mTitle;
        private int mTitleTextColor;
        private String mPositiveButtonText;
        private String mNegativeButtonText;
        private int mPositiveButtonTextColor;
        private int mNegativeButtonTextColor;
        private String mFormTitle;
        private String mFormHint;
        private String mFormSubmitText;
        private String mFormCancelText;
        private int mRatingBarColor;
        private RatingThresholdClearedListener mThresholdClearedListener;
        private RatingDialogFormListener mFormListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder threshold(float threshold) {
            mThreshold = threshold;
            return this;
        }

        public Builder session(int session) {
            mSession = session;
            return this;
        }

        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        public Builder titleTextColor(int titleTextColor) {
            mTitleTextColor = titleTextColor;
            return this;
        }

        public Builder positiveButtonText(String positiveButtonText) {
            mPositiveButtonText = positiveButtonText;
            return this;
        }

        public Builder negativeButtonText(String negativeButtonText) {
            mNegativeButtonText = negativeButtonText;
            return this;
        }

        public Builder positiveButtonTextColor(int positiveButtonTextColor) {
            mPositiveButtonTextColor = positiveButtonTextColor;
            return this;
        }

        public Builder negativeButtonTextColor(int negativeButtonTextColor) {
            mNegativeButtonTextColor = negativeButtonTextColor;
            return this;
        }

        public Builder formTitle(String formTitle) {
            mFormTitle = formTitle;
            return this;
        }

        public Builder formHint(String formHint) {
            mFormHint = formHint;
            return this;
        }

        public Builder formSubmitText(String formSubmitText) {
            mFormSubmitText = formSubmitText;
            return this;
        }

        public Builder formCancelText(String formCancelText) {
            mFormCancelText = formCancelText;
            return this;
        }

        public Builder ratingBarColor(int ratingBarColor) {
            mRatingBarColor = ratingBarColor;
            return this;
        }

        public Builder onThresholdCleared(RatingThresholdClearedListener listener) {
            mThresholdClearedListener = listener;
            return this;
        }

        /** (sic) The library's own spelling, which the callers use. */
        public Builder onRatingBarFormSumbit(RatingDialogFormListener listener) {
            mFormListener = listener;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(mContext, this);
        }
    }
}
