/*
 * Drives the CaptureSignature screen with synthetic touches on its signature pad and checks what
 * the save button does. A drawn stroke must finish the activity with RESULT_OK, a status of "done"
 * and an image path whose bitmap has the pad's width, with dark ink on the stroke and white off
 * it. An untouched pad must stay open and show the util_sign_first toast. NATIVE graphics mode
 * makes Robolectric draw real pixels, which the pixel checks need.
 */
package com.sylanex.homeinspection.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.sylanex.homeinspection.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureSignatureTest {

    /**
     * Sends one single-pointer event with no meta state, at the view's own coordinates, and then
     * recycles it back into the MotionEvent pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void strokeIsSavedAsPngAndReturnedDone() {
        CaptureSignature activity = Robolectric.buildActivity(CaptureSignature.class).setup().get();
        // The pad is taken as the first child of signature_container.
        View pad = ((FrameLayout) activity.findViewById(R.id.signature_container)).getChildAt(0);
        touch(pad, MotionEvent.ACTION_DOWN, 10, 10);
        touch(pad, MotionEvent.ACTION_MOVE, 35, 35);
        touch(pad, MotionEvent.ACTION_UP, 60, 60);
        activity.findViewById(R.id.btn_save).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals("done", data.getStringExtra("status"));
        Bitmap signature = BitmapFactory.decodeFile(data.getStringExtra("image"));
        assertNotNull(signature);
        assertEquals(pad.getWidth(), signature.getWidth());
        // (30,30) lies on the diagonal drawn from (10,10) through (35,35), so its red channel must
        // be dark. (60,10) is about 35 px from that line, so it must stay white.
        assertTrue(Color.red(signature.getPixel(30, 30)) < 64);
        assertEquals(Color.WHITE, signature.getPixel(60, 10));
    }

    @Test
    public void emptyPadIsNotSaved() {
        CaptureSignature activity = Robolectric.buildActivity(CaptureSignature.class).setup().get();
        activity.findViewById(R.id.btn_save).performClick();

        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.util_sign_first), ShadowToast.getTextOfLatestToast());
    }
}
