/*
 * A form screen that creates a new task for a service order or edits an existing one, with an
 * optional photo and voice dictation into two fields. The intent extra "source" picks the mode:
 * "update" loads the task with "task_id" from SOTaskDB and fills the form, and any other value
 * builds a new task for "so_id". A photo can come from the camera, the gallery or the photo
 * editor. Each returns through onActivityResult, keyed by its request code, which stores the path
 * in imgPath1 and shows a rotated, downsampled preview. Done validates the task name, inserts or
 * updates through SOTaskDB, then finishes with RESULT_OK.
 */
package com.sylanex.homeinspection.service_order.service_task;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.util.BaseActivity;
import com.sylanex.homeinspection.util.MakeDirectory;
import com.sylanex.homeinspection.util.SharedValue;
import com.sylanex.homeinspection.util.image_editor.PhotoEditorActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CreateSOTask extends BaseActivity {

    TextInputEditText et1, et2, et3, et4, et5;
    Spinner sp1;
    ImageView cam1;
    /**
     * dir is the picture directory path, used as the base for camera files. source must be
     * present, because it is compared with equals without a null check.
     */
    String dir, so_id,  userEmail, source, task_id;
    SharedValue shared;
    /**
     * Path of the current photo. Null or blank means no photo: it selects the short menu in
     * selectImage, and it is saved unchanged into the task.
     */
    String imgPath1;
    Uri outputFileUri;
    /**
     * Set by createImageFile to "file:" plus an absolute path, so that Uri.parse gives a file URI
     * whose getPath is the plain path again.
     */
    String mCurrentPhotoPath;
    TextInputLayout til1, til2, til3, til4, til5;
    MaterialButton done, cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.so_task_create);

        shared = new SharedValue(this);
        userEmail = shared.getValue("userEmail", null);
        so_id = getIntent().getStringExtra("so_id");
        source = getIntent().getStringExtra("source");
        task_id = getIntent().getStringExtra("task_id");
        TextView title = findViewById(R.id.title);

        //views initilization with findviewbyid
        til1 = findViewById(R.id.til1);
        til2 = findViewById(R.id.til2);
        til3 = findViewById(R.id.til3);
        til4 = findViewById(R.id.til4);
        til5 = findViewById(R.id.til5);

        et1 = findViewById(R.id.et1);
        et2 = findViewById(R.id.et2);
        et3 = findViewById(R.id.et3);
        et4 = findViewById(R.id.et4);
        et5 = findViewById(R.id.et5);

        sp1 = findViewById(R.id.sp1);
        cam1 = findViewById(R.id.cam1);
        done = findViewById(R.id.done);
        cancel = findViewById(R.id.cancel);

        //set speech to text
        til1.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 201 routes the recognised text into et1 in onActivityResult.
                startSpeechToText(201);
            }
        });

        til5.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 202 routes the recognised text into et5.
                startSpeechToText(202);
            }
        });


        //set on click listener

        cam1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no photo the menu offers only take and choose. With a photo it also offers
                // edit and delete.
                if (imgPath1 == null || imgPath1.trim().isEmpty()) {
                    selectImage(false);
                } else {
                    selectImage(true);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addUpdateTask();
            }
        });

        //get directory for image
        MakeDirectory obj = new MakeDirectory();
        // Camera files are created under this directory, both here for API below 23 and in
        // createImageFile.
        File tmpFile = obj.getDirectory(CreateSOTask.this, "HomeInspecto Pictures");
        dir = tmpFile.toString();

        if (source.equals("update")) {
            SOTaskDB db = new SOTaskDB(this);
            Home_SO_Task task = db.getTaskModelById(task_id);
            et1.setText(task.getTask_name());
            et2.setText(task.getPart_name());
            et3.setText(task.getQuantity());
            et4.setText(task.getCost());
            et5.setText(task.getNote());

            String[] arraySpinner = getResources().getStringArray(R.array.part_unit);
            try {
                // If the stored unit is not in the part_unit array, indexOf gives -1. Any
                // exception from setSelection is swallowed, and the spinner keeps its current
                // item.
                sp1.setSelection(Arrays.asList(arraySpinner).indexOf(task.getUnit()));
            } catch (Exception e) {

            }

            imgPath1 = task.getImage();
            if (imgPath1 != null && !imgPath1.trim().isEmpty()) {
                // The stored path is trimmed before it is reused, so surrounding spaces do not
                // reach Uri.parse or the saved task.
                imgPath1 = imgPath1.trim();
                cam1.setImageBitmap(RotateBitmapImage(Uri.parse(imgPath1)));
            }
        }
    }

    private void addUpdateTask() {

        // The field mapping is not by number: txt4 is the spinner unit, txt5 is the cost from et4
        // and txt6 is the note from et5.
        String
                txt1 = et1.getText().toString(),
                txt2 = et2.getText().toString(),
                txt3 = et3.getText().toString(),
                txt4 = sp1.getSelectedItem().toString(),
                txt5 = et4.getText().toString(),
                txt6 = et5.getText().toString();

        // Only the task name is required. The other fields may be saved empty.
        if (!validation(txt1, et1, til1))
            return;


        SOTaskDB db = new SOTaskDB(this);
        Home_SO_Task task = new Home_SO_Task();
        if (source.equals("update")) {
            // In update mode the stored task is reloaded, so fields not set below, such as so_id
            // and the created date, keep their stored values.
            task = db.getTaskModelById(task_id);
        } else {
            task.setSo_id(so_id);
            task.setCreated_date(shared.getTime());
        }

        task.setTask_name(txt1);
        task.setPart_name(txt2);
        task.setQuantity(txt3);
        task.setUnit(txt4);
        task.setCost(txt5);
        task.setNote(txt6);
        // A null imgPath1, as left after delete, is stored as well, which clears the image.
        task.setImage(imgPath1);

        if (source.equals("update")) {
            db.update(task);
        } else {
            db.insert(task);
        }

        // RESULT_OK tells the calling screen that a task was written.
        setResult(RESULT_OK);
        finish();
    }

    /*Explains and requests the camera or storage permission if it is not granted yet*/
    private boolean permissionDialog(final int select, String permission) {
        if (permission.equals("camera")) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
                builder.setMessage(R.string.camera_permission_info);
                builder.setTitle(R.string.information);
                builder.setIcon(R.drawable.ic_info_green);
                builder.setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ActivityCompat.requestPermissions(CreateSOTask.this, new String[]{
                                        Manifest.permission.CAMERA}, select);
                            }
                        });
                builder.show();

                return false;
            } else {
                return true;
            }
        } else if (permission.equals("gallery")) {
            // From API 33 (TIRAMISU) image reading is checked through READ_MEDIA_IMAGES. Older
            // versions check WRITE_EXTERNAL_STORAGE.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_MEDIA_IMAGES) : ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
                builder.setMessage(R.string.storage_permission);
                builder.setTitle(R.string.information);
                builder.setIcon(R.drawable.ic_info_green);
                builder.setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    ActivityCompat.requestPermissions(CreateSOTask.this, new String[]{
                                            Manifest.permission.READ_MEDIA_IMAGES}, select);
                                } else {
                                    ActivityCompat.requestPermissions(CreateSOTask.this, new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, select);
                                }


                            }
                        });
                builder.show();
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * f is true when a photo exists. Both menus share indexes: 0 opens the camera and 1 the
     * gallery. Only the four-item menu can reach 2, edit, and 3, delete.
     */
    private void selectImage(boolean f) {
        final String[] items;

        if (f) {
            items = new String[]{
                    getString(R.string.replace_picture),
                    getString(R.string.replace_from_gallary),
                    getString(R.string.edit_image),
                    getString(R.string.delete)
            };
        } else {
            items = new String[]{
                    getString(R.string.take_a),
                    getString(R.string.choose_from)
            };
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.add_photo);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // permissionDialog runs only for item 0. If it returns false, the dialog is
                // already showing and the later branches are still tested against item.
                if (item == 0 && permissionDialog(1, "camera")) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {    // for < API 23
                        Calendar cal = Calendar.getInstance();
                        File file = new File(dir + cal.getTimeInMillis() + ".jpg");
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            Log.i("avd123", "" + e.getMessage());
                        }

                        outputFileUri = Uri.fromFile(file);

                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                        startActivityForResult(takePictureIntent, 11);

                    } else {
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        // Ensure that there's a camera activity to handle the intent
                        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

                            // createImageFile also records mCurrentPhotoPath, which the request 1
                            // result reads back. The camera receives a FileProvider content URI
                            // with read permission granted.
                            File photoFile = createImageFile();
                            Uri photoUri = FileProvider.getUriForFile(CreateSOTask.this, "com.sylanex.homeinspection.provider", photoFile);
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            startActivityForResult(takePictureIntent, 1);
                        }
                    }

                } else if (item == 1 && permissionDialog(111, "gallery")) {
                    // The gallery picker returns a content URI, which is resolved to a file path
                    // in editDialogGallary.
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 111);

                } else if (item == 2) {

                    // The editor receives the current path and returns "imurl" under request 901:
                    // either a new path or "none".
                    Intent intent = new Intent(CreateSOTask.this, PhotoEditorActivity.class);
                    intent.putExtra("checklist", "");
                    intent.putExtra("selectedImagePath", imgPath1);
                    startActivityForResult(intent, 901);
                /*Removes the current photo*/
                } else if (item == 3) {
                    imgPath1 = null;
                    cam1.setImageResource(R.drawable.ic_camera_black);
                }

            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //for voice to text for et1
        if (requestCode == 201 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The first recognition result is appended after a space, with the cursor moved to the
            // end. For example, "Fix roof" plus "leak" becomes "Fix roof leak", and an empty field
            // becomes " leak".
            String txt = result.get(0);
            String previous_txt = et1.getText().toString();
            et1.setText(previous_txt + " " + txt);
            et1.setSelection(et1.length());

        }

        //for voice to text for et5
        if (requestCode == 202 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String txt = result.get(0);
            String previous_txt = et5.getText().toString();
            et5.setText(previous_txt + " " + txt);
            et5.setSelection(et5.length());
        }

        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Uri.parse of "file:/dir/x.jpg" has the path "/dir/x.jpg", and that plain path is
            // what gets stored.
            if (mCurrentPhotoPath != null) {   // for API >= 23
                Uri selectedImage = Uri.parse(mCurrentPhotoPath);
                imgPath1 = selectedImage.getPath();
                cam1.setImageBitmap(RotateBitmapImage(selectedImage));
            }
        }

        if (requestCode == 11 && resultCode == RESULT_OK) {
            // The stored path is the file path of the pre-API 23 capture file created in
            // selectImage.
            imgPath1 = outputFileUri.getPath();
            cam1.setImageBitmap(RotateBitmapImage(outputFileUri));
        }

        if (requestCode == 111 && resultCode == RESULT_OK && data != null) {
            editDialogGallary(1, data);
        }

        // This result is handled whatever the resultCode. "none" leaves the current photo
        // unchanged.
        if (requestCode == 901) {
            String imPath = data.getStringExtra("imurl");

            if (!imPath.equals("none")) {
                imgPath1 = "" + imPath;
                cam1.setImageBitmap(RotateBitmapImage(Uri.parse(imgPath1)));
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            selectImage(false);
        } else {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setMessage(R.string.you_have_denied_storage_camera_permission);
            builder.setTitle(R.string.alert);
            builder.setIcon(R.drawable.ic_failed_alert);
            builder.setPositiveButton(getString(R.string.close),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(getString(R.string.permission_settings),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent();
                            String packageName = getPackageName();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A "package" URI with this app's name opens the app details settings
                            // screen.
                            intent.setData(Uri.fromParts("package", packageName, null));
                            startActivity(intent);

                            dialog.dismiss();
                        }
                    });
            builder.show();
        }
    }

    /**
     * Resolves the picked content URI to a file path through the MediaStore DATA column. If the
     * provider gives no row or no path, or no file exists at that path, a toast is shown and the
     * previous image stays.
     */
    private void editDialogGallary(int whichOne, Intent data) {
        Uri selectedImage = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = selectedImage == null ? null : getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        String imurl = null;
        if (cursor != null) {
            // getColumnIndex returns -1 when the provider has no DATA column, so the index is
            // checked before getString.
            if (cursor.moveToFirst() && cursor.getColumnIndex(filePathColumn[0]) >= 0) {
                imurl = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
            }
            cursor.close();
        }

        File imageFile = imurl == null ? null : new File(imurl);
        if (imageFile == null || !imageFile.exists()) {
            Toast.makeText(this, "Ooooops!! file is corrupted", Toast.LENGTH_SHORT).show();
        } else {
            imgPath1 = imurl;
            cam1.setImageBitmap(RotateBitmapImage(Uri.parse(imgPath1)));
        }
    }


    /**
     * The file name is "JPEG_", then the timestamp, then "_", with createTempFile adding a unique
     * part before ".jpg". If creation fails, the IOException is only logged.
     */
    private File createImageFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(dir);
        File image = null;
        try {
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
            Log.i("avd", "" + e.getMessage());
        }

        // Remember the path so the camera result can be loaded
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();

        return image;
    }

    private void alertDialog() {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(R.string.multiple_image_feature_is_available_for_enterprise_plan);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_info_green);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The Up/home action closes the form without saving.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Works from photoUri.getPath(), so the URI must be a file URI or a plain path. A media-scan
     * broadcast is sent first. The EXIF orientation then gives the angle: only ROTATE_90, 180 and
     * 270 map to an angle, and every other value, including the mirrored ones, gives 0.
     */
    public Bitmap RotateBitmapImage(Uri photoUri) {

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(photoUri);
        sendBroadcast(mediaScanIntent);

        String imgPath = photoUri.getPath();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        Bitmap b = BitmapFactory.decodeFile(imgPath, new BitmapFactory.Options());
        int angle = 0;


        try {
            ExifInterface exif = new ExifInterface(imgPath);
            String exifOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            // A missing orientation tag counts as ORIENTATION_NORMAL, so the angle stays 0.
            int orientation = exifOrientation != null ? Integer.parseInt(exifOrientation) : ExifInterface.ORIENTATION_NORMAL;


            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                angle = 90;
            }

            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                angle = 180;
            }

            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                angle = 270;
            }


        } catch (IOException e) {
            e.printStackTrace();

        }


        Uri imageUri = Uri.parse(imgPath);
        BitmapFactory.Options options1 = new BitmapFactory.Options();
        // inSampleSize 4 makes the preview a quarter of the width and height. For example,
        // 4000x3000 decodes to 1000x750.
        options1.inSampleSize = 4;
        options1.inPreferredConfig = Bitmap.Config.ALPHA_8;
        Bitmap original = BitmapFactory.decodeFile(imageUri.getPath(), options1);

        // If the decode fails, original is null and the result is null.
        return rotateImage(original, angle);
    }

    /**
     * A value that is blank after trimming sets the "required" error on the layout and moves focus
     * to the field. Otherwise the error display is turned off.
     */
    private boolean validation(String txt1, EditText et1, TextInputLayout til1) {
        if (txt1.trim().isEmpty()) {
            til1.setError(getString(R.string.required));
            et1.requestFocus();

            return false;
        } else {
            til1.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * code is the request code that onActivityResult uses to choose the target field. If no speech
     * recogniser app is installed, a toast is shown instead of crashing.
     */
    private void startSpeechToText(int code) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.Speak_somthing));
        try {
            startActivityForResult(intent, code);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(CreateSOTask.this, R.string.speech_notsupported, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The rotation uses a matrix about the origin, and createBitmap re-fits the result with
     * filtering on. For example, 90° turns 1000x750 into 750x1000. A null source returns null.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        // create new matrix object
        Matrix matrix = new Matrix();
        // setup rotation degree
        matrix.postRotate(degree);
        // return new bitmap rotated using matrix

        Bitmap bmp = null;
        if (src != null) {
            bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        }
        return bmp;
    }


}
