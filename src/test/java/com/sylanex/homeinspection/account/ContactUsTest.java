/*
 * Checks that ContactUs shows the support address and that its email button starts a chooser.
 */
package com.sylanex.homeinspection.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.sylanex.homeinspection.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    @Test
    public void theButtonOpensAnEmailToSupport() {
        ContactUs activity = Robolectric.buildActivity(ContactUs.class).setup().get();
        assertEquals("contact@vendor.example", ((TextView) activity.findViewById(R.id.tv1)).getText().toString());

        activity.findViewById(R.id.btn_email).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual email intent in EXTRA_INTENT, and its mailto data must
        // hold the same address shown in tv1.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:contact@vendor.example", email.getDataString());
    }
}
