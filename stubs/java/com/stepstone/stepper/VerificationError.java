/*
 * Stand-in for Material Stepper's VerificationError (com.stepstone.stepper, API of 4.3.1), written for this
 * project: what Step.verifyStep() returns to keep the user on a step.
 */
package com.stepstone.stepper;

public class VerificationError {

    private final String mErrorMessage;

    public VerificationError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
