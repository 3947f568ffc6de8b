/*
 * Loads a photo from the caller's path, downsampled and turned upright, and shows it in a
 * DrawingView that records finger strokes in photo pixels. On save, the strokes are drawn onto a
 * full copy of the photo, which is written as a JPEG beside the original. The view keeps two
 * matrices: toView fits the photo to the view for drawing, and toPhoto, its inverse, maps touches
 * back, so strokes stay aligned at any view size. onCreate first sets a cancelled result, and save
 * or back replaces it before finishing.
 */
package com.sylanex.homeinspection.util.image_editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.ExifInterface;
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
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user draw on the photo of extra "selectedImagePath". Save writes the result as a new
 * file beside the original. It always finishes with extra "imurl": the new file's path, or "none"
 * when nothing was drawn or the user went back.
 */
public class PhotoEditorActivity extends AppCompatActivity {

    /** The longest side the photo is loaded at. */
    private static final int MAX_SIDE = 2048;

    /**
     * The source path; save builds the output file's name and folder from it.
     */
    private String imagePath;
    /**
     * Set only once a photo has loaded, before any button listener is attached, so the listeners
     * can rely on it.
     */
    private DrawingView drawing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);
        // The caller reads "imurl" whatever the result, so every way out carries one.
        setResult(RESULT_CANCELED, result("none"));

        imagePath = getIntent().getStringExtra("selectedImagePath");
        // A missing extra skips decoding; either that or an undecodable file ends the screen with
        // the cancelled result already set.
        Bitmap photo = imagePath == null ? null : loadPhoto(imagePath);
        if (photo == null) {
            Toast.makeText(this, R.string.util_photo_not_loaded, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Added in code because DrawingView takes the bitmap in its constructor and cannot be
        // inflated from the layout.
        drawing = new DrawingView(this, photo);
        ((FrameLayout) findViewById(R.id.editor_container)).addView(drawing);

        findViewById(R.id.btn_red).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A colour change affects only strokes begun afterwards; each stroke keeps the
                // Paint it started with.
                drawing.setColor(Color.RED);
            }
        });
        findViewById(R.id.btn_blue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawing.setColor(Color.BLUE);
            }
        });
        findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawing.clear();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes through back handling, so both give the same "none" result.
                onBackPressed();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Resets the result explicitly, since save also comes here when nothing was drawn.
        setResult(RESULT_CANCELED, result("none"));
        finish();
    }

    private Intent result(String imurl) {
        Intent data = new Intent();
        data.putExtra("imurl", imurl);
        return data;
    }

    private void save() {
        // With no strokes there is nothing new to write, so it ends as a cancel with "none".
        if (!drawing.isEdited()) {
            onBackPressed();
            return;
        }
        File original = new File(imagePath);
        String name = original.getName();
        int dot = name.lastIndexOf('.');
        // The extension is cut only when the dot isn't the first character, so ".hidden" keeps its
        // whole name; e.g. "IMG_12.png" becomes "IMG_12".
        if (dot > 0) name = name.substring(0, dot);
        // The millisecond stamp gives each save its own name, e.g. IMG_12_edited_<millis>.jpg; the
        // output is always JPEG, whatever the source format.
        File edited = new File(original.getParentFile(), name + "_edited_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(edited)) {
            // JPEG at quality 90; try-with-resources closes the stream whether or not writing
            // fails.
            drawing.getEditedBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // On failure the screen stays open with its strokes, so the user can try again or
            // cancel.
            Toast.makeText(this, R.string.util_not_saved, Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, result(edited.getAbsolutePath()));
        finish();
    }

    /** The photo upright as its EXIF orientation says, no larger than MAX_SIDE; null if unreadable. */
    private Bitmap loadPhoto(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels; if the file
        // can't be decoded they are -1, the loop below doesn't run and the real decode returns
        // null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size until the longest side fits, using integer division; e.g.
        // 4000x3000: 4000/1 exceeds 2048, 4000/2 = 2000 does not, so inSampleSize is 2 and the
        // photo decodes at about 2000x1500.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap photo = BitmapFactory.decodeFile(path, options);
        if (photo == null) return null;

        int angle = 0;
        try {
            // Only the three plain rotations are handled; any other value, including the mirrored
            // orientations, leaves angle at 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) angle = 90;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) angle = 180;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) angle = 270;
        } catch (IOException e) {
            // No EXIF data: the photo is shown as decoded.
        }
        if (angle == 0) return photo;
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // A rotated copy is returned; at 90 or 270 degrees width and height swap, e.g. 2000x1500
        // becomes 1500x2000.
        return Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
    }

    /** Shows the photo fitted to the view and keeps the finger's strokes in photo coordinates. */
    public static class DrawingView extends View {

        private final Bitmap photo;
        /**
         * Parallel lists: the Path at index i is drawn with the Paint at index i. They are only
         * added to together and only cleared together.
         */
        private final List<Path> paths = new ArrayList<>();
        private final List<Paint> paints = new ArrayList<>();
        /**
         * Both are identity until onSizeChanged sets them.
         */
        private final Matrix toView = new Matrix(), toPhoto = new Matrix();
        private final float strokeWidth;
        private int color = Color.RED;

        public DrawingView(Context context, Bitmap photo) {
            super(context);
            this.photo = photo;
            // Stroke width scales with the photo, so strokes look equally thick at any resolution;
            // e.g. a 2000x1500 photo gives 13.3-pixel strokes.
            strokeWidth = Math.max(photo.getWidth(), photo.getHeight()) / 150f;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // CENTER keeps the aspect ratio and centres the photo; e.g. 2000x1500 in a 1000x1000
            // view scales by 0.5 and moves it down 125 pixels.
            toView.setRectToRect(new RectF(0, 0, photo.getWidth(), photo.getHeight()), new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            toView.invert(toPhoto);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.save();
            // Strokes are stored in photo pixels, so drawing them through the same matrix as the
            // photo keeps them on the spots that were touched.
            canvas.concat(toView);
            canvas.drawBitmap(photo, 0, 0, null);
            drawStrokes(canvas);
            canvas.restore();
        }

        /**
         * Shared by onDraw and getEditedBitmap, so the screen and the saved file show the same
         * strokes.
         */
        private void drawStrokes(Canvas canvas) {
            for (int i = 0; i < paths.size(); i++) {
                canvas.drawPath(paths.get(i), paints.get(i));
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float[] point = {event.getX(), event.getY()};
            // Converts the touch from view pixels to photo pixels before it is stored.
            toPhoto.mapPoints(point);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new Paint per stroke captures the colour chosen at the moment the finger
                    // goes down.
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(color);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setStrokeWidth(strokeWidth);
                    Path path = new Path();
                    path.moveTo(point[0], point[1]);
                    paths.add(path);
                    paints.add(paint);
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    // A move or lift with no stroke begun, e.g. after clear during a gesture, is
                    // not consumed.
                    if (paths.isEmpty()) return false;
                    paths.get(paths.size() - 1).lineTo(point[0], point[1]);
                    break;
                default:
                    // Other actions, such as cancel or extra pointers, are left unhandled.
                    return false;
            }
            invalidate();
            // Returning true for ACTION_DOWN is what makes the view receive the gesture's later
            // MOVE and UP events.
            return true;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public void clear() {
            paths.clear();
            paints.clear();
            invalidate();
        }

        public boolean isEdited() {
            return !paths.isEmpty();
        }

        /** A copy of the photo with the strokes drawn on it. */
        public Bitmap getEditedBitmap() {
            // A mutable ARGB_8888 copy at the decoded size, so a Canvas can draw on it; no view
            // matrix is needed, as the strokes are already in photo pixels.
            Bitmap edited = photo.copy(Bitmap.Config.ARGB_8888, true);
            drawStrokes(new Canvas(edited));
            return edited;
        }
    }
}
