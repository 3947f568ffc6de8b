/*
 * Checks that the About screen, once set up, shows the app name in tv1 and the version text in
 * tv2.
 */
package com.sylanex.homeinspection.account;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.sylanex.homeinspection.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void showsTheAppNameAndVersion() {
        // setup() runs the lifecycle up to resume, so both text views are filled before they are
        // read.
        About activity = Robolectric.buildActivity(About.class).setup().get();

        assertEquals("HomeInspecto", ((TextView) activity.findViewById(R.id.tv1)).getText().toString());
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.tv2)).getText().toString());
    }
}
