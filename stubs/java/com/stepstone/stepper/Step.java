/*
 * Stand-in for Material Stepper's Step (com.stepstone.stepper, API of 4.3.1), written for this project:
 * the interface a step fragment implements so that StepperLayout can check it before moving on.
 */
package com.stepstone.stepper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface Step {

    /** Returns null when the user may leave this step, or the error that keeps the user on it. */
    @Nullable
    VerificationError verifyStep();

    /** Called when this step becomes the visible one. */
    void onSelected();

    /** Called when verifyStep() returned an error. */
    void onError(@NonNull VerificationError error);
}
