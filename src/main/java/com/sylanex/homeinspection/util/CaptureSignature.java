/*
 * Lets the user sign with a finger on a SignaturePad placed in the layout's container. Clear wipes
 * the pad and Cancel finishes without data. Save refuses an unsigned pad, writes the bitmap to a
 * timestamped file and hands its path back. SignaturePad keeps finished strokes on an off-screen
 * bitmap and the stroke in progress as a Path, and draws both each frame.
 */
package com.sylanex.homeinspection.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sylanex.homeinspection.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A signature pad. Save writes the signature as a PNG in the "Signature" folder and returns
 * RESULT_OK with "status" = "done" and "image" = its absolute path; Cancel returns RESULT_CANCELED.
 */
public class CaptureSignature extends AppCompatActivity {

    private SignaturePad pad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_signature);
        pad = new SignaturePad(this);
        ((FrameLayout) findViewById(R.id.signature_container)).addView(pad);

        findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pad.clear();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // signed becomes true only after the finger moves, so a tap alone counts as unsigned.
        if (!pad.isSigned()) {
            Toast.makeText(this, R.string.util_sign_first, Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = new MakeDirectory().getDirectory(this, "Signature");
        // The millisecond timestamp gives each save its own file name, so earlier signature files
        // remain.
        File file = new File(dir, "signature_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, and the quality value 100 is ignored for this format.
            pad.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // On a write failure the screen stays open so the user can save again.
            Toast.makeText(this, R.string.util_not_saved, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("status", "done");
        data.putExtra("image", file.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }

    /** Draws the finger's strokes in black on a white bitmap the size of the view. */
    public static class SignaturePad extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        /**
         * Holds the finished strokes. It is created in onSizeChanged, so it stays null until the
         * view has been laid out.
         */
        private Bitmap bitmap;
        private Canvas canvas;
        private boolean signed;

        public SignaturePad(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // Stroke width is 4 dp. For example, at density 2.0 this is 8 pixels.
            paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Each size change makes a new blank bitmap, so anything drawn before the change is
            // lost.
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            clear();
        }

        @Override
        protected void onDraw(Canvas c) {
            if (bitmap != null) c.drawBitmap(bitmap, 0, 0, null);
            // The open path is drawn over the bitmap so a stroke shows while the finger is still
            // down.
            c.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Touches are ignored before the first layout, since there is no canvas to draw into
            // yet.
            if (canvas == null) return false;
            float x = event.getX(), y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(x, y);
                    signed = true;
                    break;
                case MotionEvent.ACTION_UP:
                    path.lineTo(x, y);
                    // When the finger lifts, the stroke is drawn into the bitmap and the path is
                    // reset, so path holds at most the current stroke.
                    canvas.drawPath(path, paint);
                    path.reset();
                    break;
                default:
                    // Other actions, such as ACTION_CANCEL, return false and are left unhandled.
                    return false;
            }
            invalidate();
            return true;
        }

        public void clear() {
            path.reset();
            // Before the first layout there is no canvas, so clear only resets the path and the
            // flag.
            if (canvas != null) canvas.drawColor(Color.WHITE);
            signed = false;
            invalidate();
        }

        public boolean isSigned() {
            return signed;
        }

        /** The signature with any stroke still under the finger. */
        public Bitmap getBitmap() {
            // Drawing the path here covers a save made while a stroke is still open. The canvas
            // exists whenever signed is true, because touches are handled only once it does.
            canvas.drawPath(path, paint);
            path.reset();
            return bitmap;
        }
    }
}
