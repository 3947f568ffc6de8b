/*
 * Third step of a stepper-library wizard: it gathers a free-text note (typed or dictated), a
 * signature image and a GPS position with its address, then saves them and builds the report.
 * onCreateView inflates the layout only once and wires the click listeners in init. Speech and
 * signature results come back through onActivityResult under request codes 111 and 101 and land in
 * et_note and signeBitmap. When the stepper calls verifyStep, validation blocks until a signature
 * exists, then reportGenerate writes the note and location to DraftDB and constructs Template1 on
 * a worker thread while a progress dialog is shown.
 */
package com.sylanex.homeinspection.inspection.new_inspection;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.inspection.draft_inspection.DraftDB;
import com.sylanex.homeinspection.util.CaptureSignature;
import com.sylanex.homeinspection.util.GeoLocation;
import com.sylanex.homeinspection.util.LineEdittext;
import com.sylanex.homeinspection.util.NetworkCheck;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

public class Step3 extends Fragment implements Step {

    LineEdittext et_note;
    ImageView mic, signature;
    /**
     * Stays null until CaptureSignature returns a readable image file, and validation refuses to
     * pass the step while it is null.
     */
    Bitmap signeBitmap;
    /**
     * 1 means the view has not been built yet. After the first inflate it becomes 2, so later
     * onCreateView calls return the cached rootView with the typed note, signature and location
     * still in it, and listeners are not added a second time.
     */
    int reload = 1;
    ProgressDialog progress_dialog, progress_dialog1;
    /**
     * Path of the last signature file returned under request code 101.
     */
    String absolutePath;
    LinearLayout get_location, location_layout;
    String id;
    View rootView;
    /**
     * tv1 holds "lat,long" at six decimals and tv2 the first address line; reportGenerate reads
     * its GPS values back from these views' text.
     */
    TextView tv1 , tv2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (reload == 1) {
            rootView = inflater.inflate(R.layout.fragment_step3, container, false);
            reload = 2;
            // Both dialogs are built before init wires any listener that can show them.
            progressStuff();
            progressStuff1();
            et_note = rootView.findViewById(R.id.et_note);
            mic = rootView.findViewById(R.id.mic);
            signature = rootView.findViewById(R.id.signature);
            get_location = rootView.findViewById(R.id.get_location);
            location_layout = rootView.findViewById(R.id.location_layout);
            tv1 =  rootView.findViewById(R.id.tv1);
            tv2 =  rootView.findViewById(R.id.tv2);
            init();
        }
        return rootView;
    }

    private void init() {
        mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 111 is the request code that onActivityResult treats as a dictation result.
                startSpeechToText(111);
            }
        });
        signature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 101 is the request code that onActivityResult treats as a signature result.
                startActivityForResult(new Intent(getActivity(), CaptureSignature.class), 101);
            }
        });
        get_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkCheck networkCheck = new NetworkCheck(getActivity());
                // Checks run in order: fast connection, then fine-location permission, then GPS
                // provider. Each failing branch shows its own prompt and starts no location fetch.
                if (networkCheck.isConnectedFast()) {
                    if (checkPermissions()) {
                        if (isLocationEnabled()) {
                            // The non-cancellable location dialog closes only inside
                            // onAddressFetched.
                            progress_dialog1.show();
                            GeoLocation geoLocation = new GeoLocation(getActivity());
                            geoLocation.startLocationUpdates(new GeoLocation.AddressFetchedListener() {
                                @Override
                                public void onAddressFetched(Address address) {
                                    progress_dialog1.dismiss();
                                    // Locale.ENGLISH forces a period as the decimal mark, so the
                                    // comma only separates the two values; for example 12.3456789
                                    // and 77.1234567 become "12.345679,77.123457".
                                    tv1.setText(String.format(Locale.ENGLISH, "%.6f", address.getLatitude()) + "," +
                                            String.format(Locale.ENGLISH, "%.6f", address.getLongitude()));
                                    tv2.setText(address.getAddressLine(0));
                                }
                            });
                        } else {
                            showLocationSettingsDialog();
                        }
                    } else {
                        progress_dialog.dismiss();
                        // The permission request is made on the activity with code 34, and nothing
                        // in this class resumes the fetch after a grant, so the user's next tap
                        // repeats the checks.
                        requestPermissions();
                    }
                } else {
                    alertDialog(getString(R.string.no_internet_connection));
                }
            }
        });
    }

    /**
     * Only the GPS provider counts, so a device using network-only location gets the settings
     * dialog.
     */
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void showLocationSettingsDialog() {
        // OK opens the system location settings. Nothing re-checks on return, so the user taps
        // get_location again.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.location_services_disabled)
                .setMessage(R.string.please_enable_location_services_to_use_this_feature)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * Nothing is refreshed on selection; the cached rootView keeps the step's state.
     */
    @Override
    public void onSelected() {

    }

    @Override
    public void onError(@NonNull VerificationError verificationError) {

    }

    /**
     * On success this starts the report in the background and returns true right away, so the
     * stepper moves on without waiting for Template1 to finish.
     */
    public boolean validation() {
        if (signeBitmap == null) {
            alertDialog(getString(R.string.signMiss));
            return false;
        } else {
            progress_dialog.show();
            reportGenerate(1);
            return true;
        }
    }

    /**
     * Runs off the UI thread. The note, the "lat,long" text and the address are taken straight
     * from the views and saved to the draft under Step1.INSPECTION_ID. These saves come before
     * Template1 is built with the signature bitmap. The progress dialog is dismissed after
     * Template1's constructor returns, or when any step fails, with a "Failed" toast.
     */
    private void reportGenerate(int i) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String additinalNote = et_note.getText().toString();
                    String gps = tv1.getText().toString();
                    String gpsaddress = tv2.getText().toString();

                    // Joins the device's ANDROID_ID with a fresh random UUID, so each run logs a
                    // different value.
                    String avd = Settings.Secure.getString(getActivity().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    avd = avd + " * " + UUID.randomUUID().toString();
                    Log.i("avd", avd);


                    DraftDB draftDB = new DraftDB(getActivity());
                    // The three draft updates all use the same Step1.INSPECTION_ID key.
                    draftDB.updateAdditionalNote(Step1.INSPECTION_ID, additinalNote);

                    draftDB.updategpsaddress(Step1.INSPECTION_ID, gpsaddress);
                    draftDB.updatelatlong(Step1.INSPECTION_ID, gps);

                    // Template1 does its work in its constructor; the instance is not kept.
                    new Template1(getActivity(), signeBitmap);
                    progress_dialog.dismiss();


                } catch (Exception e) {
                    e.printStackTrace();
                    progress_dialog.dismiss();
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> Toast.makeText(activity, R.string.failed, Toast.LENGTH_SHORT).show());
                    }
                }
            }
        });
        t.start();
    }

    private void alertDialog(String message) {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setTitle(R.string.alert);
        alertDialogBuilder.setIcon(R.drawable.ic_failed_alert);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * val becomes the request code, so the caller chooses how onActivityResult routes the result.
     */
    private void startSpeechToText(int val) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.Speak_somthing));
        try {
            startActivityForResult(intent, val);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getActivity(), R.string.speech_notsupported, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111) {
            // Only the top match, index 0, is appended after a space. "Roof ok" plus "leak"
            // becomes "Roof ok leak", and an empty note becomes " leak". The cursor then moves to
            // the end.
            if (resultCode == getActivity().RESULT_OK && null != data) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String recorded_text = result.get(0);
                String vetText = et_note.getText().toString();
                vetText = vetText + " " + recorded_text;
                et_note.setText(vetText);
                et_note.setSelection(et_note.length());
            }
        }
        if (requestCode == 101) {
            if (resultCode == getActivity().RESULT_OK) {
                Bundle extras = data.getExtras();
                // Only a "done" status replaces the signature; any other status keeps the previous
                // one.
                if (extras.getString("status").equalsIgnoreCase("done")) {
                    String path = extras.getString("image");
                    absolutePath = extras.getString("image");

                    File fff = new File(path);
                    // If the returned file is missing, signeBitmap and the preview keep their
                    // earlier values.
                    if (fff.exists()) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(fff.getAbsolutePath());
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        myBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        // Setting signeBitmap here is what lets validation pass.
                        signeBitmap = myBitmap;
                        signature.setImageBitmap(myBitmap);
                    }
                }
            }
        }
    }

    /**
     * This dialog is not cancellable, so the user waits until reportGenerate dismisses it, on
     * success or failure.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.reportgenerating));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

    /**
     * Shown while a location fix and address are fetched; it cannot be cancelled and closes in
     * onAddressFetched.
     */
    private void progressStuff1() {
        progress_dialog1 = new ProgressDialog(getActivity());
        progress_dialog1.setMessage(getString(R.string.getting_location));
        progress_dialog1.setCancelable(false);
        progress_dialog1.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress));
    }

    @Override
    public VerificationError verifyStep() {
        VerificationError error = new VerificationError("errrrr");
        if (validation()) {
            return null;
        } else {
            return error;
        }
    }

    /**
     * Only fine location is checked, so a coarse-only grant counts as not granted.
     */
    private boolean checkPermissions() {
        int locationPermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        return locationPermission == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {
        // The rationale dialog appears when the platform reports an earlier denial; otherwise
        // permission is asked for directly. Both paths use request code 34.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.location_permission_required)
                    .setMessage(R.string.we_need_your_location_to_provide_you_with_better_services)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    34);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    34);
        }
    }
}
