/*
 * Edits the four photo paths of one checklist answer and writes them to DraftDB on Save. Tapping
 * an image records its index in slot. The chosen action either clears the path or starts the
 * camera or gallery, and onActivityResult writes that result into urls[slot] before show redraws
 * it. Leaving through the up arrow discards the changes and returns without RESULT_OK.
 */
package com.sylanex.homeinspection.inspection.new_inspection;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.inspection.draft_inspection.DraftDB;
import com.sylanex.homeinspection.util.MakeDirectory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Up to four photos of one checklist answer (extras id, inspection_id, type, checklist and, for
 * "update", url1..4), each taken with the camera or chosen from the gallery; Save stores their
 * paths in the draft.
 */
public class Details_Activity extends AppCompatActivity {

    /**
     * Request codes that tell camera results apart from gallery results in onActivityResult.
     */
    private static final int CAMERA = 1, GALLERY = 2;
    /**
     * An empty string marks a slot with no photo.
     */
    private final String[] urls = new String[4];
    private final ImageView[] images = new ImageView[4];
    /**
     * Index of the last tapped image. onActivityResult writes there, so only one pick can be
     * pending at a time.
     */
    private int slot;
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("checklist"));

        int[] ids = {R.id.img1, R.id.img2, R.id.img3, R.id.img4};
        boolean update = "update".equals(getIntent().getStringExtra("type"));
        for (int i = 0; i < 4; i++) {
            final int index = i;
            images[i] = findViewById(ids[i]);
            // For "update", slot i reads the extra "url" + (i + 1), so slot 0 takes url1.
            // Otherwise every slot starts empty.
            urls[i] = update ? getIntent().getStringExtra("url" + (i + 1)) : "";
            show(i);
            images[i].setOnClickListener(v -> choose(index));
        }
        findViewById(R.id.btn_Save).setOnClickListener(v -> {
            // All four paths are written, empty ones included, keyed by the inspection_id and id
            // extras.
            new DraftDB(this).updateInspectionUrl(getIntent().getStringExtra("inspection_id"),
                    getIntent().getStringExtra("id"), urls[0], urls[1], urls[2], urls[3]);
            setResult(RESULT_OK);
            finish();
        });
    }

    /**
     * A null path or a path to a missing file becomes "" and shows the camera placeholder.
     */
    private void show(int i) {
        if (urls[i] != null && new File(urls[i]).exists()) {
            images[i].setImageBitmap(BitmapFactory.decodeFile(urls[i]));
        } else {
            urls[i] = "";
            images[i].setImageResource(R.drawable.ic_camera_black);
        }
    }

    private void choose(int i) {
        // Recorded before the dialog, so the delete branch and later results know which slot to
        // use.
        slot = i;
        String[] options = {getString(R.string.take_a), getString(R.string.choose_from), getString(R.string.delete)};
        new MaterialAlertDialogBuilder(this)
                .setItems(options, (dialog, which) -> {
                    if (which == 0) {
                        // A fresh file for each capture. Its path enters urls only if the camera
                        // returns OK and the file exists.
                        cameraFile = newFile();
                        // The authority must match a FileProvider declared for the app, or
                        // getUriForFile throws.
                        Uri uri = FileProvider.getUriForFile(this, "com.sylanex.homeinspection.provider", cameraFile);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivityForResult(intent, CAMERA);
                    } else if (which == 1) {
                        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GALLERY);
                    } else {
                        // Delete clears the path only, and the file stays on disk.
                        urls[slot] = "";
                        show(slot);
                    }
                })
                .show();
    }

    private File newFile() {
        // The name is IMG_ plus System.currentTimeMillis() plus .jpg, inside the folder
        // MakeDirectory returns for "HomeInspecto Pictures".
        return new File(new MakeDirectory().getDirectory(this, "HomeInspecto Pictures"),
                "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the slot as it was.
        if (resultCode != RESULT_OK) return;
        if (requestCode == CAMERA && cameraFile.exists()) {
            urls[slot] = cameraFile.getAbsolutePath();
        } else if (requestCode == GALLERY && data != null && data.getData() != null) {
            // The gallery item is copied into an app file, so the stored path is a plain file path
            // that show can decode.
            File file = newFile();
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                urls[slot] = file.getAbsolutePath();
            } catch (Exception e) {
                // A failed copy returns before show and leaves urls[slot] unchanged.
                return;
            }
        }
        show(slot);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
