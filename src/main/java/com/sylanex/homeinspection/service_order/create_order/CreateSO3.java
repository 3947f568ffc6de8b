/*
 * Final step of the wizard: it collects terms and conditions, an additional note and a customer
 * signature, with optional speech input for both text fields. The signature comes back from
 * CaptureSignature as an image file path and is decoded into a bitmap, which is the one required
 * item. On verification the two texts are saved to the order identified by CreateSO1.so_row_id. A
 * background thread then builds the report through ServiceOrderPDF while a non-cancelable progress
 * dialog is shown.
 */
package com.sylanex.homeinspection.service_order.create_order;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.service_order.Home_ServiceOrder;
import com.sylanex.homeinspection.service_order.ServiceOrderDB;
import com.sylanex.homeinspection.service_order.ServiceOrderPDF;
import com.sylanex.homeinspection.util.CaptureSignature;
import com.sylanex.homeinspection.util.LineEdittext;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.Locale;

public class CreateSO3 extends Fragment implements Step
{
    View rootView;
    /**
     * A value of 1 means the view has not been built yet; after the first inflate it becomes 2,
     * and later calls reuse rootView, which keeps the typed text, the signature preview and the
     * listeners.
     */
    int reload=1;
    ProgressDialog progress_dialog;
    String source = "insert";
    String absolutePath;
    /**
     * Set only when a signature file is returned and decoded; validation holds the step until it
     * is non-null.
     */
    Bitmap signeBitmap;
    ImageView signature;

    LineEdittext et1;
    LineEdittext et2;
    ImageView mic1;
    ImageView mic2;

    String id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (reload==1)
        {
            rootView = inflater.inflate(R.layout.so_create3, container, false);
            reload=2;

            progressStuff();

            Intent intent = getActivity().getIntent();
            source = intent.getStringExtra("source");
            et1 = rootView.findViewById(R.id.et1);
            et2 = rootView.findViewById(R.id.et2);
            mic1 = rootView.findViewById(R.id.mic1);
            mic2 = rootView.findViewById(R.id.mic2);
            signature = rootView.findViewById(R.id.signature);

            init();
        }

        return rootView;
    }


    private void init()
    {
        // Only update mode preloads the stored terms and note; insert mode leaves the fields
        // empty.
        if (source!= null && source.equals("update"))
        {
            ServiceOrderDB woDB = new ServiceOrderDB(getActivity());
            List<Home_ServiceOrder> woList = woDB.getWorkorderListByID(CreateSO1.so_row_id);

            if(woList.size()>0)
            {
                et1.setText(woList.get(0).getTerms_condition());
                et2.setText(woList.get(0).getAdditional_note());
            }
        }


        // Request codes 111 and 112 tell onActivityResult which field gets the recognized text,
        // and 101 marks the signature result.
        mic1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSpeechToText(111);
            }
        });
        mic2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSpeechToText(112);
            }
        });

        signature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), CaptureSignature.class);
                startActivityForResult(intent, 101);
            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    public boolean validation()
    {
        if (signeBitmap==null)
        {
            alertDialog(getString(R.string.signature)+" "+getString(R.string.required));
            return false;
        }
        else
        {
            // Shown here and dismissed by the report thread once the PDF constructor returns; this
            // method returns true before the report is finished.
            progress_dialog.show();

            ServiceOrderDB woDB = new ServiceOrderDB(getActivity());
            Home_ServiceOrder wo = woDB.getWoModelByID(CreateSO1.so_row_id);

            String terms_condition = et1.getText().toString();
            String additional_note = et2.getText().toString();

            wo.setTerms_condition(terms_condition);
            wo.setAdditional_note(additional_note);

            woDB.update(wo);

            reportGenerate();
            return true;
        }
    }

    private void reportGenerate()
    {
        // The order is read again after the update in validation, so the report includes the terms
        // and note just saved.
        ServiceOrderDB woDB = new ServiceOrderDB(getActivity());
        Home_ServiceOrder item = woDB.getWoModelByID(CreateSO1.so_row_id);

        Intent intent = getActivity().getIntent();
        String source = intent.getStringExtra("source");

        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // All report work happens inside the ServiceOrderPDF constructor, run off the main
                // thread with the signature bitmap, the order and the insert or update source.
                new ServiceOrderPDF(getActivity(), signeBitmap, item, source);
                progress_dialog.dismiss();
            }
        });
        t.start();
    }

    private void alertDialog(String msg)
    {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());

        builder.setMessage(msg);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(
                getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Asks for free-form recognition in the device's default locale; when no activity can handle
     * the intent, a short toast is shown instead.
     */
    private void startSpeechToText(int requestCode)
    {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.Speak_somthing));
        try
        {
            startActivityForResult(intent, requestCode);
        }
        catch (ActivityNotFoundException a)
        {
            Toast.makeText(getActivity(), R.string.speech_notsupported, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        // The first recognized phrase is appended after a space and the cursor moves to the end;
        // for example "Paid" plus "in full" becomes "Paid in full", while an empty field gets a
        // leading space.
        if (requestCode == 111 && resultCode == getActivity().RESULT_OK && null != intent)
        {
            List<String> result = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String mSpeech = result.get(0);
            String text = et1.getText().toString();
            et1.setText(text+" "+mSpeech);
            et1.setSelection(et1.length());
        }
        if (requestCode == 112 && resultCode == getActivity().RESULT_OK && null != intent)
        {
            List<String> result = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String mSpeech = result.get(0);
            String text = et2.getText().toString();
            et2.setText(text+" "+mSpeech);
            et2.setSelection(et2.length());
        }
        // The signature result counts only when its status extra equals "done", ignoring case, and
        // the file named by the image extra exists; the decoded bitmap then becomes both the
        // preview and signeBitmap.
        if (requestCode == 101 && resultCode == getActivity().RESULT_OK)
        {
            Bundle extras = intent.getExtras();
            String status = extras.getString("status");
            if (status.equalsIgnoreCase("done"))
            {
                String filename = extras.getString("image");
                absolutePath = extras.getString("image");

                File imgFile = new File(filename);
                if (imgFile.exists())
                {
                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    myBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    signeBitmap = myBitmap;
                    signature.setImageBitmap(myBitmap);
                }
            }
        }
    }

    private void progressStuff()
    {
        // Non-cancelable, so the user cannot dismiss it while the report thread runs.
        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.service_order_generating));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }


    @Override
    public void onSelected() {}

    /**
     * A null result lets the stepper complete; a non-null error keeps the user on this step.
     */
    @Override
    public VerificationError verifyStep()
    {
        VerificationError newErr = new VerificationError("errrrr");

        if (!validation())
        {
            return newErr;
        }
        else
        {
            return null;
        }
    }

    @Override
    public void onError(VerificationError error) {}
}
