/*
 * Builds and saves the first page of a service order inside a stepper: order number, service date,
 * order type, title, description, client, address and inspector details. onCreateView binds the
 * views, wires the click and voice-input listeners, then initWorkorder either loads an existing
 * order (intent extra source equal to "update", with so_row_id) or prepares a new one with a
 * generated number, today's date and the stored inspector profile. Dialogs and speech results
 * write straight into the on-screen fields, which are the only working state until the stepper
 * calls verifyStep. verifyStep runs validation, and on success saveDraft writes the fields to
 * ServiceOrderDB, inserting the first time and updating after that under the static so_row_id.
 */
package com.sylanex.homeinspection.service_order.create_order;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.inspection.new_inspection.PropertyInspAdapter;
import com.sylanex.homeinspection.property.Home_Property;
import com.sylanex.homeinspection.property.PropertyDB;
import com.sylanex.homeinspection.service_order.Home_ServiceOrder;
import com.sylanex.homeinspection.service_order.ServiceOrderDB;
import com.sylanex.homeinspection.settings.Home_Settings;
import com.sylanex.homeinspection.settings.SettingDB;
import com.sylanex.homeinspection.user_profile.Home_User;
import com.sylanex.homeinspection.user_profile.UserDB;
import com.sylanex.homeinspection.util.SharedValue;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Implementing Step lets the stepper call verifyStep before leaving this page; onSelected and
 * onError are required by the interface and do nothing here.
 */
public class CreateSO1 extends Fragment implements Step {

    View rootView;
    String userEmail;
    /**
     * Mode flag compared with "update" in initWorkorder and saveDraft. The default is replaced in
     * onCreateView by the intent extra, which may be null; every comparison checks for null first.
     * saveDraft sets it to "update" after the first insert.
     */
    String source = "insert";
    /**
     * tv1, tv2 and tv3 show the order number, service date and order type; they are filled by
     * initWorkorder and the dialogs, and read back in saveDraft.
     */
    TextView tv1, tv2, tv3;

    /**
     * Inspector name and licence shown on the page, prefilled from the order or the user profile
     * and changed through inspectorDetailDialog.
     */
    TextView tv_inspector1, tv_inspector2;

    /**
     * The four layouts pair with et1 to et4 (title, description, client name, client address);
     * validate puts the required error on the layout and focus on its field.
     */
    TextInputLayout til1, til2, til3, til4;

    TextInputEditText et1, et2, et3, et4;

    /**
     * Row id of the order being edited. It is static, so it is one value shared by every instance
     * of this class, and saveDraft uses it both as the id of a new row and as the key of the row
     * to update.
     */
    static String so_row_id;

    ProgressDialog progress_dialog;
    SharedValue shared;

    public CreateSO1() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.so_create1, container, false);
        shared = new SharedValue(getActivity());
        userEmail = shared.getValue("userEmail", null);
        // Read from the hosting activity's intent, so the same activity decides the mode for this
        // step; a missing extra leaves source null, which is treated as a new order.
        source = getActivity().getIntent().getStringExtra("source");

        // Views must be bound before the listeners are attached and before initWorkorder writes
        // into them.
        setFindView();
        setClickListener();
        initWorkorder();

        return rootView;
    }


    /**
     * Looks up every field used by the rest of the class; all later methods assume these
     * references are set.
     */
    private void setFindView() {

        tv1 = rootView.findViewById(R.id.tv1);
        tv2 = rootView.findViewById(R.id.tv2);
        tv3 = rootView.findViewById(R.id.tv3);
        tv_inspector1 = rootView.findViewById(R.id.tv_inspector1);
        tv_inspector2 = rootView.findViewById(R.id.tv_inspector2);

        til1 = rootView.findViewById(R.id.til1);
        til2 = rootView.findViewById(R.id.til2);
        til3 = rootView.findViewById(R.id.til3);
        til4 = rootView.findViewById(R.id.til4);

        et1 = rootView.findViewById(R.id.et1);
        et2 = rootView.findViewById(R.id.et2);
        et3 = rootView.findViewById(R.id.et3);
        et4 = rootView.findViewById(R.id.et4);
    }

    /**
     * Wires taps on the page rows to their dialogs and each text field's end icon to voice input.
     * The request codes 111 to 114 map to et1 to et4 in onActivityResult, so a code changed here
     * must be changed there too.
     */
    private void setClickListener() {

        RelativeLayout rl_report1 = rootView.findViewById(R.id.rl_report1);
        RelativeLayout rl_report2 = rootView.findViewById(R.id.rl_report2);
        LinearLayout ll_report3 = rootView.findViewById(R.id.ll_report3);
        rl_report1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateReportNumberDialog();
            }
        });

        rl_report2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate();
            }
        });

        ll_report3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWoTypeDialog();
            }
        });

        til1.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSpeechToText(111);
            }
        });

        til2.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSpeechToText(112);
            }
        });

        RelativeLayout rl_inspector1 = rootView.findViewById(R.id.rl_inspector1);
        LinearLayout ll_inspector2 = rootView.findViewById(R.id.ll_inspector2);
        LinearLayout ll_inspector3 = rootView.findViewById(R.id.ll_inspector3);

        // The three inspector areas all open the same edit dialog.
        rl_inspector1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inspectorDetailDialog();
            }
        });

        ll_inspector2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inspectorDetailDialog();
            }
        });

        ll_inspector3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inspectorDetailDialog();
            }
        });

        RelativeLayout rl_client1 = rootView.findViewById(R.id.rl_client1);
        MaterialButton btn_select1 = rootView.findViewById(R.id.btn_select1);

        // Both the client row and the select button open the property picker, which fills the
        // client name and address.
        rl_client1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPropertylistDialog();
            }
        });

        btn_select1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPropertylistDialog();
            }
        });

        til3.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSpeechToText(113);
            }
        });

        til4.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSpeechToText(114);
            }
        });

    }

    /**
     * Runs once per view creation. In update mode it copies the first order returned for so_row_id
     * into the fields and leaves them as they are if none is found. Otherwise it prepares a new
     * order: today's date, a fresh row id, the next order number and the inspector from the user
     * profile.
     */
    private void initWorkorder() {

        if (source != null && source.equals("update")) {

            // Update mode takes the row id from the intent; a missing extra gives null, which is
            // passed to the lookup as is.
            so_row_id = getActivity().getIntent().getStringExtra("so_row_id");
            ServiceOrderDB db = new ServiceOrderDB(getActivity());
            List<Home_ServiceOrder> workorderListByID = db.getWorkorderListByID(so_row_id);
            if (workorderListByID.size() > 0) {

                tv1.setText(workorderListByID.get(0).getSo_number());
                tv2.setText(workorderListByID.get(0).getService_date());
                tv3.setText(workorderListByID.get(0).getSo_type());
                et1.setText(workorderListByID.get(0).getSo_title());
                et2.setText(workorderListByID.get(0).getDescription());

                et3.setText(workorderListByID.get(0).getClient_name());
                et4.setText(workorderListByID.get(0).getClient_address());

                tv_inspector1.setText(workorderListByID.get(0).getTechnician());
                tv_inspector2.setText(workorderListByID.get(0).getLicense_id());
            }

        } else {
            Calendar c = Calendar.getInstance();
            // Locale.ENGLISH fixes the month abbreviations, so the text matches the "Jan" to "Dec"
            // names that setDate writes.
            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            String formattedDate = df.format(c.getTime());

            // Seconds since the epoch, as text, become the id of the new row; two new orders
            // started within the same second would get the same id.
            so_row_id = Long.toString(System.currentTimeMillis() / 1000);

            ServiceOrderDB db = new ServiceOrderDB(getActivity());
            // The order count is only used when the number is built from the start number in the
            // settings.
            int soListCount = db.getSOListCount();
            List<Home_ServiceOrder> lastRecordList = db.getLastRecordList();
            String wo_no = null;

            List<Home_Settings> settings = new SettingDB(getActivity()).getSettings();
            if (settings.size() > 0) {
                if (lastRecordList.size() > 0) {
                    // The current prefix is taken off the last order number and only its digits
                    // are kept, and leading zeros are lost. For example, with prefix "SO-",
                    // "SO-0099" becomes "0099", then 99, and the next number is prefix + 100, so
                    // digits in the prefix (such as a year) are not counted. The prefix always
                    // comes from the current settings. A digit run too long for an int makes
                    // parseInt throw.
                    String last = lastRecordList.get(0).getSo_number();
                    String prefix = settings.get(0).getReport_prefix();
                    if (prefix != null && last.startsWith(prefix)) last = last.substring(prefix.length());
                    String digits = last.replaceAll("[^0-9]", "");
                    // If the last number has no digits left after removing the prefix, the number
                    // is built from the configured start instead. For example, start number "100"
                    // with 5 stored orders gives prefix + 106.
                    if (digits.isEmpty()) {
                        int i = Integer.parseInt(settings.get(0).getReport_start_no());
                        wo_no = settings.get(0).getReport_prefix() + (i + soListCount + 1);
                    } else  wo_no = settings.get(0).getReport_prefix() + (Integer.parseInt(digits) + 1);

                } else {
                    // With no stored order the same formula applies, so start "100" and a count of
                    // 0 gives prefix + 101. A start number that is not an integer makes parseInt
                    // throw.
                    int i = Integer.parseInt(settings.get(0).getReport_start_no());
                    wo_no = settings.get(0).getReport_prefix() + (i + soListCount + 1);
                }
            } else wo_no = "PIM" + String.format("%04d", (new Random().nextInt(100000)));

            tv1.setText(wo_no);
            tv2.setText(formattedDate);

            // The inspector name and licence for a new order come from the stored user profile,
            // which inspectorDetailDialog can change.
            UserDB userdb = new UserDB(getActivity());
            Home_User user = userdb.getUserProfileData();

            tv_inspector1.setText(user.getInspector_name());
            tv_inspector2.setText(user.getLicense());
        }
    }

    //Validation
    public boolean validation() {

        // The order type is a TextView filled by setWoTypeDialog, so it gets an alert and a red
        // hint instead of a field error.
        if (tv3.getText().toString().isEmpty()) {
            alertDialog(getString(R.string.select_order_type));
            tv3.setHintTextColor(getResources().getColor(R.color.red));
            return false;
        }
        // validate returns true when the field is blank, so each of these lines means stop on a
        // blank field.
        if (validate(til1, et1)) return false;
        if (validate(til2, et2)) return false;
        if (validate(til3, et3)) return false;
        if (validate(til4, et4)) return false;

        // The order is written on every successful verify. Passing this step again updates the
        // order saved with the same so_row_id.
        saveDraft();
        return true;
    }

    /**
     * Copies the on-screen values into a Home_ServiceOrder and writes it. The four required fields
     * are checked again, and a blank one returns without saving.
     */
    private void saveDraft() {
        String wo_no = tv1.getText().toString();
        String date = tv2.getText().toString();
        String ord_type = tv3.getText().toString();
        String subject = et1.getText().toString();
        String description = et2.getText().toString();
        String inspectorname = tv_inspector1.getText().toString();
        String licenseid = tv_inspector2.getText().toString();
        String client = et3.getText().toString();
        String address = et4.getText().toString();

        if (validate(til1, et1)) return;
        if (validate(til2, et2)) return;
        if (validate(til3, et3)) return;
        if (validate(til4, et4)) return;

        ServiceOrderDB db = new ServiceOrderDB(getActivity());
        Home_ServiceOrder wo_model = new Home_ServiceOrder();

        // In update mode the stored model is loaded first, so any fields this page does not set
        // keep their stored values; a new order starts from an empty model with only the id set.
        if (source != null && source.equals("update")) {

            wo_model = db.getWoModelByID(so_row_id);
        } else wo_model.setmId(so_row_id);

        wo_model.setSo_number(wo_no);
        wo_model.setService_date(date);
        wo_model.setSo_type(ord_type);
        wo_model.setSo_title(subject);
        wo_model.setDescription(description);

        wo_model.setTechnician(inspectorname);
        wo_model.setLicense_id(licenseid);

        wo_model.setClient_name(client);
        wo_model.setClient_address(address);

        ServiceOrderDB save_db = new ServiceOrderDB(getActivity());

        // After the first insert, source turns to "update", so the next verify of this step
        // updates the same row instead of inserting another one.
        if (source != null && source.equals("update")) {

            save_db.update(wo_model);
        } else { save_db.save(wo_model); source = "update"; }

    }


    /**
     * Single-choice list of order types from the so_type array. The dialog cannot be cancelled by
     * tapping outside, so it closes only on a choice, which is written to tv3, or on Close.
     */
    private void setWoTypeDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(R.string.select_order_type);

        final String[] so_type = getResources().getStringArray(R.array.so_type);

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_singlechoice, so_type);
        builder.setAdapter(
                adapter,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int pos) {
                        tv3.setText(adapter.getItem(pos));
                        dialog.dismiss();
                    }
                }
        );

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Close also keeps the soft keyboard hidden when the window regains focus.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Shows the so_priority list in the same way as the order type dialog, but choosing an item
     * only closes the dialog and stores nothing.
     */
    private void setSOPriorityDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setCancelable(false);

        final String[] so_priority = getResources().getStringArray(R.array.so_priority);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_singlechoice, so_priority);
        builder.setAdapter(
                adapter,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int pos) {
                        dialog.dismiss();
                    }
                }
        );

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        builder.show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 111){
            // A cancelled or failed recognition returns without data and leaves the field
            // unchanged.
            if (resultCode == getActivity().RESULT_OK && data != null) {
                List<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String s1 = result.get(0);
                String s2 = et1.getText().toString();
                // The phrase is appended after a space instead of replacing the text, so an empty
                // field "" with the phrase "hello" becomes " hello"; the cursor is then moved to
                // the end.
                et1.setText(s2 + " " + s1);
                et1.setSelection(et1.length());
            }
        }

        if (requestCode == 112){
            if (resultCode == getActivity().RESULT_OK && data != null) {
                List<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String s1 = result.get(0);
                String s2 = et2.getText().toString();
                et2.setText(s2 + " " + s1);
                et2.setSelection(et2.length());
            }
        }

        if (requestCode == 113){
            if (resultCode == getActivity().RESULT_OK && data != null) {
                List<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String s1 = result.get(0);
                String s2 = et3.getText().toString();
                et3.setText(s2 + " " + s1);
                et3.setSelection(et3.length());
            }
        }

        if (requestCode == 114){
            if (resultCode == getActivity().RESULT_OK && data != null) {
                List<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String s1 = result.get(0);
                String s2 = et4.getText().toString();
                et4.setText(s2 + " " + s1);
                et4.setSelection(et4.length());
            }
        }

    }

    /**
     * Lets the user overwrite the generated order number. Only tv1 changes; the number reaches the
     * database when the step is verified and saveDraft runs.
     */
    private void updateReportNumberDialog() {

        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        dialogBuilder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.report_number_dialog, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        // These til1 and et1 are the dialog's own views and hide the fields of the same names, so
        // validate marks the dialog field, not the page field.
        TextInputLayout til1 = dialogView.findViewById(R.id.til1);
        final TextInputEditText et1 = dialogView.findViewById(R.id.et1);
        et1.setText(tv1.getText().toString());

        Button btn_Save = dialogView.findViewById(R.id.btn_Save);
        Button btn_Cancel = dialogView.findViewById(R.id.btn_Cancel);

        btn_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String wo_no = et1.getText().toString();
                // A blank number keeps the dialog open with the required error; otherwise the text
                // is copied to tv1.
                if (validate(til1, et1)) return;
                else {
                    tv1.setText(wo_no);
                    alertDialog.dismiss();
                }

            }
        });
        btn_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Edits the inspector name and licence shown on the page and also writes them to the stored
     * user profile, so new orders created later are prefilled with them.
     */
    private void inspectorDetailDialog() {

        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        dialogBuilder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.inspector_dialog, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        // The dialog's own layouts and fields hide the page fields of the same names inside this
        // method.
        TextInputLayout til1 = dialogView.findViewById(R.id.til1);
        TextInputLayout til2 = dialogView.findViewById(R.id.til2);
        TextInputLayout til3 = dialogView.findViewById(R.id.til3);

        final TextInputEditText et1 = dialogView.findViewById(R.id.et1);
        final TextInputEditText et2 = dialogView.findViewById(R.id.et2);
        final TextInputEditText et3 = dialogView.findViewById(R.id.et3);

        et1.setText(tv_inspector1.getText().toString());
        et2.setText(tv_inspector2.getText().toString());

        Button btn_Save = dialogView.findViewById(R.id.btn_Save);
        Button btn_Cancel = dialogView.findViewById(R.id.btn_Cancel);

        btn_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String inspector_name = et1.getText().toString();
                String certificate = et2.getText().toString();
                String company = et3.getText().toString();

                // Only the name and the licence are required; the third field is read but is not
                // checked.
                if (validate(til1, et1)) return;
                else if (validate(til2, et2)) return;
                else {
                    tv_inspector1.setText(inspector_name);
                    tv_inspector2.setText(certificate);

                    UserDB db = new UserDB(getActivity());

                    // The profile is loaded, changed and written back through UserDB.update, so
                    // its other values stay as they were stored.
                    Home_User userdata = db.getUserProfileModel();
                    userdata.setInspector_name(inspector_name);
                    userdata.setLicense(certificate);
                    db.update(userdata);

                    alertDialog.dismiss();
                }
            }
        });

        btn_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Lists the stored properties with a search box; tapping one fills the client name and address
     * fields and closes the dialog.
     */
    private void pickPropertylistDialog() {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.tabbed_dialog, null);
        builder.setView(dialogView);

        final TextView tv = dialogView.findViewById(R.id.spinerTitle);
        final RecyclerView rv = dialogView.findViewById(R.id.list);
        final EditText et = dialogView.findViewById(R.id.searchBox);
        tv.setText(R.string.select_property);

        rv.setLayoutManager(new LinearLayoutManager(getActivity()));

        PropertyDB db = new PropertyDB(getActivity());
        ArrayList<Home_Property> data = db.getAllPropertyList();
        final PropertyInspAdapter adapter = new PropertyInspAdapter(getActivity(), data);
        rv.setAdapter(adapter);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        et.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When an edit removes more characters than it adds (deleting one character gives
                // before 1, count 0), the adapter's data is reset before the new filter runs.
                if (count < before) {
                    adapter.resetData();
                }
                adapter.getFilter().filter(s);
            }
        });

        // The dialog is created before the item listener is set, so the listener can close it
        // through this final reference.
        final AlertDialog dialog = builder.create();

        adapter.setClickListener(new PropertyInspAdapter.ItemClickListener() {
            @Override
            public void onClick(View v, int pos) {

                et3.setText(adapter.getItem(pos).getClient_name());
                // The address is built from the property address, town and postcode joined with
                // single spaces, for example "1 High St" + "Town" + "AB1" gives "1 High St Town
                // AB1".
                et4.setText(adapter.getItem(pos).getProperty_address() +" "+ adapter.getItem(pos).getTown() +" "+ adapter.getItem(pos).getPostcode());

                dialog.dismiss();

            }
        });

        dialog.show();

    }

    /**
     * Date picker that opens on today's date and writes the chosen day to tv2 in the same
     * day-month-year form initWorkorder uses.
     */
    private void setDate() {

        Calendar cal = Calendar.getInstance();
        int mYear = cal.get(Calendar.YEAR);
        int mMonth = cal.get(Calendar.MONTH);
        int mDay = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                String month = theMonth(monthOfYear);

                dayOfMonth = view.getDayOfMonth();
                // Days below 10 are padded, so day 5 with monthOfYear 2 gives "05-Mar-" followed
                // by the four-digit year.
                String date = (dayOfMonth < 10) ? "0" + dayOfMonth : dayOfMonth + "";

                String date_value = date + "-" + month + "-" + view.getYear();
                tv2.setText(date_value);

            }
        }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * Generic alert with an OK button, used by validation to report a missing order type.
     */
    private void alertDialog(String msg) {

        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(getActivity());
        alertDialog.setMessage(msg);
        alertDialog.setTitle(R.string.alert);
        alertDialog.setIcon(R.drawable.ic_failed_alert);
        alertDialog.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.show();
    }

    /**
     * Maps a zero-based month, as DatePicker reports it, to its English abbreviation: 0 gives
     * "Jan", 11 gives "Dec". Any value outside 0 to 11 throws ArrayIndexOutOfBoundsException.
     */
    public String theMonth(int month) {
        String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
                "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        return monthNames[month];
    }


    //Voice Input
    private void startSpeechToText(int request_code) {
        // Asks for free-form speech in the device's default language; the result comes back to
        // onActivityResult with the same request code.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.Speak_somthing));
        try {
            startActivityForResult(intent, request_code);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getActivity(), R.string.speech_notsupported, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public VerificationError verifyStep() {

        VerificationError error = new VerificationError("");

        if (!validation()) return error;
        return null;
    }

    @Override
    public void onSelected() {
    }

    @Override
    public void onError(@NonNull VerificationError error) {
    }

    /**
     * Grows a view from a height of one pixel to its measured wrap-content height over 600 ms,
     * then leaves it at WRAP_CONTENT so later content changes can resize it. With a target of 200
     * px, half-way through the animation the height is 100 px.
     */
    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the final frame the height is set to WRAP_CONTENT rather than the measured
                // number.
                v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(600);
        v.startAnimation(a);
    }

    /**
     * Shrinks a view from its current measured height to nothing over 600 ms and sets it to GONE
     * on the last frame. With a start of 200 px, a quarter of the way through the height is 150
     * px.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(600);
        v.startAnimation(a);
    }

    /**
     * Returns true when the field is empty or holds only whitespace, after setting the required
     * error on the layout and moving focus to the field; returns false and clears the error
     * otherwise. Callers stop on true.
     */
    private boolean validate(TextInputLayout textInputLayout, EditText editText) {

        if (editText.getText().toString().trim().isEmpty()) {
            textInputLayout.setError(getString(R.string.required));
            editText.requestFocus();
            return true;
        } else textInputLayout.setErrorEnabled(false);

        return false;
    }

}
