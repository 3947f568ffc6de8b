/*
 * Opens PhotoEditorActivity on a plain white 900 by 450 JPEG and checks both ways out of it. A
 * horizontal stroke through the middle of the drawing view, followed by save, must finish with
 * RESULT_OK. Its "imurl" extra must name a new file in the photo's own directory, and that bitmap
 * must keep the photo's 900 pixel width and be red at its centre. Pressing back must finish with
 * "none" in "imurl". NATIVE graphics mode gives real pixels to decode.
 */
package com.sylanex.homeinspection.util.image_editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorActivityTest {

    private File photo;

    @Before
    public void writePhoto() throws IOException {
        // The photo is rewritten before every test at the same path in the app's files directory.
        photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "task.jpg");
        Bitmap bitmap = Bitmap.createBitmap(900, 450, Bitmap.Config.ARGB_8888);
        // Because the photo is all white, any red pixel found later can only come from the drawn
        // stroke.
        bitmap.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private PhotoEditorActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditorActivity.class);
        // The checklist extra is empty, and selectedImagePath is the absolute path of the photo
        // just written.
        intent.putExtra("checklist", "");
        intent.putExtra("selectedImagePath", photo.getAbsolutePath());
        return Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void drawingIsSavedToANewFileBesideThePhoto() {
        PhotoEditorActivity activity = open();
        View drawing = ((FrameLayout) activity.findViewById(R.id.editor_container)).getChildAt(0);
        // The stroke runs along the view's middle row from a quarter to three quarters of its
        // width, so it crosses the view's centre, which the test expects to land on the image
        // centre (450, 225).
        touch(drawing, MotionEvent.ACTION_DOWN, drawing.getWidth() / 4f, drawing.getHeight() / 2f);
        touch(drawing, MotionEvent.ACTION_MOVE, drawing.getWidth() / 2f, drawing.getHeight() / 2f);
        touch(drawing, MotionEvent.ACTION_UP, drawing.getWidth() * 3 / 4f, drawing.getHeight() / 2f);
        activity.findViewById(R.id.btn_save).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String imurl = shadowOf(activity).getResultIntent().getStringExtra("imurl");
        assertNotEquals(photo.getAbsolutePath(), imurl);
        assertEquals(photo.getParentFile(), new File(imurl).getParentFile());
        Bitmap edited = BitmapFactory.decodeFile(imurl);
        assertNotNull(edited);
        assertEquals(900, edited.getWidth());
        int centre = edited.getPixel(450, 225);
        // Red above 180 with green below 100 accepts a strong red and leaves room for small colour
        // shifts, while the white background would give green near 255.
        assertTrue(Color.red(centre) > 180 && Color.green(centre) < 100);
    }

    @Test
    public void backReturnsNone() {
        PhotoEditorActivity activity = open();
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertEquals("none", shadowOf(activity).getResultIntent().getStringExtra("imurl"));
    }
}
