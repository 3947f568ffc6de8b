/*
 * Collects the inspection's details on the first stepper page and saves them as a draft row.
 * onCreateView inflates once and calls load(), which either fills the form from an existing draft
 * or starts a new one with a fresh report number, today's date, the profile's inspector data and
 * the settings' unit. The template dialog, date picker and property picker (request 77) fill
 * fields in place. verifyStep then checks the template and client and inserts the draft on the
 * first pass or updates it afterwards. The static ids it sets are how later steps and Template1
 * find the draft.
 */
package com.sylanex.homeinspection.inspection.new_inspection;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.checklist.ChecklistDB1;
import com.sylanex.homeinspection.checklist.inspection_form.Home_Checklist1;
import com.sylanex.homeinspection.inspection.DashboardDB;
import com.sylanex.homeinspection.inspection.Home_Dashboard;
import com.sylanex.homeinspection.inspection.draft_inspection.DraftDB;
import com.sylanex.homeinspection.inspection.draft_inspection.DraftModel;
import com.sylanex.homeinspection.property.Home_Property;
import com.sylanex.homeinspection.property.PropertyDB;
import com.sylanex.homeinspection.property.PropertyList;
import com.sylanex.homeinspection.settings.Home_Settings;
import com.sylanex.homeinspection.settings.SettingDB;
import com.sylanex.homeinspection.user_profile.Home_User;
import com.sylanex.homeinspection.user_profile.UserDB;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * First stepper page: the inspection's details. It creates the draft, or loads it for the origins
 * "draft" (a draft continued, or with edit_report "yes" a completed report edited), and presets
 * the template for the origin "checklist". Step2 and Step3 read TEMPLATE_ID and INSPECTION_ID.
 */
public class Step1 extends Fragment implements Step {

    /**
     * Static, so they outlive this fragment and any earlier inspection; load() clears them first
     * for that reason.
     */
    public static String TEMPLATE_ID;
    public static String INSPECTION_ID;

    private View rootView;
    private TextView tvReport, tvDate, tvTemplate;
    private EditText etClient, etAddress, etCity, etPostal, etCountry, etYear, etArea, etType,
            etWeather, etPrice, etInspector, etLicense;
    private Spinner spUnit;
    /**
     * currency is never shown: it is copied from the profile or the draft and written back
     * unchanged by verifyStep.
     */
    private String templateName, currency;
    /** True once the draft row exists in DraftDB. */
    private boolean saved;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning the kept view means load() runs once per fragment instance, so text typed
        // earlier isn't overwritten by draft or default values when the stepper asks for the view
        // again.
        if (rootView != null) return rootView;
        rootView = inflater.inflate(R.layout.fragment_step1, container, false);
        tvReport = rootView.findViewById(R.id.tv_report);
        tvDate = rootView.findViewById(R.id.tv_date);
        tvTemplate = rootView.findViewById(R.id.tv_template);
        etClient = rootView.findViewById(R.id.et_client);
        etAddress = rootView.findViewById(R.id.et_address);
        etCity = rootView.findViewById(R.id.et_city);
        etPostal = rootView.findViewById(R.id.et_postal);
        etCountry = rootView.findViewById(R.id.et_country);
        etYear = rootView.findViewById(R.id.et_year);
        etArea = rootView.findViewById(R.id.et_area);
        spUnit = rootView.findViewById(R.id.sp_unit);
        etType = rootView.findViewById(R.id.et_type);
        etWeather = rootView.findViewById(R.id.et_weather);
        etPrice = rootView.findViewById(R.id.et_price);
        etInspector = rootView.findViewById(R.id.et_inspector);
        etLicense = rootView.findViewById(R.id.et_license);

        tvDate.setOnClickListener(v -> pickDate());
        tvTemplate.setOnClickListener(v -> pickTemplate());
        rootView.findViewById(R.id.btn_property).setOnClickListener(v ->
                startActivityForResult(new Intent(getActivity(), PropertyList.class).putExtra("value", "select"), 77));
        // load() must come after every findViewById above, since show() and the defaults write
        // into those views.
        load();
        return rootView;
    }

    private void load() {
        Intent intent = getActivity().getIntent();
        String origin = intent.getStringExtra("origin");
        // Reset before anything else so a template or id left by a previous inspection can't carry
        // over; saved false means verifyStep will insert a new row.
        TEMPLATE_ID = null;
        INSPECTION_ID = null;
        saved = false;
        // An origin of "draft" whose id finds no row falls through and starts as a new inspection.
        if ("draft".equals(origin)) {
            List<DraftModel> drafts = new DraftDB(getActivity()).getStep1InspectionByID(intent.getStringExtra("inspection_id"));
            if (!drafts.isEmpty()) {
                show(drafts.get(0));
                return;
            }
        }
        tvReport.setText(nextReportNo());
        tvDate.setText(new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime()));
        Home_User user = new UserDB(getActivity()).getUserProfileData();
        etInspector.setText(user.getInspector_name());
        etLicense.setText(user.getLicense());
        currency = user.getCurrency();
        // For a new inspection the unit comes from the settings; drafts and picked properties set
        // their own unit.
        selectUnit(new SettingDB(getActivity()).getSetting().getUnit());
        if ("checklist".equals(origin)) {
            Home_Checklist1 template = new ChecklistDB1(getActivity()).getTemplateModel(intent.getStringExtra("checklist_id"));
            // A null id from getTemplateModel is taken as no such template, leaving the choice to
            // the user.
            if (template.getmId() != null) setTemplate(template);
        }
    }

    private void show(DraftModel d) {
        INSPECTION_ID = d.getInspection_id();
        TEMPLATE_ID = d.getTemplate_id();
        templateName = d.getTemplate_name();
        currency = d.getCurrency();
        // Marks the row as existing, so verifyStep updates this draft instead of inserting a
        // second one.
        saved = true;
        tvTemplate.setText(templateName);
        tvReport.setText(d.getReport_no());
        tvDate.setText(d.getInspection_date());
        etClient.setText(d.getClient_name());
        etAddress.setText(d.getAddress());
        etCity.setText(d.getCity());
        etPostal.setText(d.getPostal());
        etCountry.setText(d.getCountry());
        etYear.setText(d.getYear());
        etArea.setText(d.getArea());
        selectUnit(d.getArea_unit());
        etType.setText(d.getInspection_type());
        etWeather.setText(d.getWeather());
        etPrice.setText(d.getPrice());
        etInspector.setText(d.getInspector_name());
        etLicense.setText(d.getLicense());
    }

    private void selectUnit(String unit) {
        List<String> units = Arrays.asList(getResources().getStringArray(R.array.unit));
        // indexOf gives -1 for a unit that is null or not in the array, and Math.max turns that
        // into the first entry.
        spUnit.setSelection(Math.max(0, units.indexOf(unit)));
    }

    /**
     * The report prefix of the settings and the digits of the last report number + 1, or the
     * start number + the report count + 1 when there is no usable last number, and past the
     * numbers that open drafts already hold.
     */
    private String nextReportNo() {
        List<Home_Settings> settings = new SettingDB(getActivity()).getSettings();
        // Without any settings row the number is a fixed prefix plus a random number padded to at
        // least four digits, e.g. 42 gives PIM0042.
        if (settings.isEmpty()) return "PIM" + String.format("%04d", new Random().nextInt(100000));
        DashboardDB db = new DashboardDB(getActivity());
        List<Home_Dashboard> last = db.getLastRecord();
        String prefix = settings.get(0).getReport_prefix();
        // With prefix "INS" and last report "INS0041" the digits are "0041", so next is 42. With
        // no usable digits, start number "100" and 5 reports, next is 100 + 5 + 1 = 106.
        String digits = last.isEmpty() ? "" : digits(last.get(0).getReport_no(), prefix);
        int next = digits.isEmpty()
                ? Integer.parseInt(settings.get(0).getReport_start_no()) + db.getDashboardListCount() + 1
                : Integer.parseInt(digits) + 1;
        // Drafts are checked afterwards so a number one of them already holds isn't handed out
        // again: with next 42 and a draft holding INS45, next becomes 46.
        for (DraftModel draft : new DraftDB(getActivity()).getDraftInspectionAll()) {
            String held = digits(draft.getReport_no(), prefix);
            if (!held.isEmpty()) next = Math.max(next, Integer.parseInt(held) + 1);
        }
        // The result carries no padding: 42 yields "INS42" even when the last number was
        // "INS0041".
        return prefix + next;
    }

    /** The digits of a report number after the current prefix (which may hold a year), "" for none or null. */
    private static String digits(String reportNo, String prefix) {
        // Stripping the prefix first keeps its own digits out: with prefix "A7-" the number
        // "A7-15" gives "15", not "715". A number without the current prefix keeps all its digits.
        if (reportNo != null && prefix != null && reportNo.startsWith(prefix)) reportNo = reportNo.substring(prefix.length());
        return reportNo == null ? "" : reportNo.replaceAll("[^0-9]", "");
    }

    private void setTemplate(Home_Checklist1 template) {
        TEMPLATE_ID = template.getmId();
        templateName = template.getTemplate_name();
        tvTemplate.setText(templateName);
        // Clears the required mark that verifyStep may have set before a template was chosen.
        tvTemplate.setError(null);
    }

    private void pickTemplate() {
        View dialogView = getLayoutInflater().inflate(R.layout.tabbed_dialog, null);
        ((TextView) dialogView.findViewById(R.id.spinerTitle)).setText(R.string.select_template);
        RecyclerView rv = dialogView.findViewById(R.id.list);
        EditText et = dialogView.findViewById(R.id.searchBox);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The list holds the templates from getDefaultGroupAll; tapping one sets it and closes the
        // dialog.
        FormAdapter adapter = new FormAdapter(getActivity(), new ChecklistDB1(getActivity()).getDefaultGroupAll());
        rv.setAdapter(adapter);
        AlertDialog dialog = new MaterialAlertDialogBuilder(getActivity())
                .setView(dialogView)
                .setNegativeButton(R.string.cancel, null)
                .show();
        et.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When characters were removed (count < before), the adapter's data is reset, and
                // then it is filtered with the full current text.
                if (count < before) adapter.resetData();
                adapter.getFilter().filter(s);
            }

            public void afterTextChanged(Editable s) {
            }
        });
        adapter.setClickListener((view, position) -> {
            setTemplate(adapter.getItem(position));
            dialog.dismiss();
        });
    }

    private void pickDate() {
        Calendar c = Calendar.getInstance();
        // DatePickerDialog and Calendar.set both use zero-based months, so the picked values pass
        // straight through; the picker opens on today.
        new DatePickerDialog(getActivity(), (picker, year, month, day) -> {
            c.set(year, month, day);
            tvDate.setText(new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(c.getTime()));
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** PropertyList in pick mode answers 77 with the chosen property's id. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 77 and data present. A picked property overwrites these fields even
        // if the user typed in them, while weather, price, inspector and license stay as they are.
        if (requestCode == 77 && resultCode == 77 && data != null) {
            Home_Property p = new PropertyDB(getActivity()).getPropertyModel(data.getStringExtra("id"));
            etClient.setText(p.getClient_name());
            etAddress.setText(p.getProperty_address());
            etCity.setText(p.getTown());
            etPostal.setText(p.getPostcode());
            etCountry.setText(p.getCountry());
            etYear.setText(p.getYear_Built());
            etArea.setText(p.getSquare_Footage());
            selectUnit(p.getArea_unit());
            etType.setText(p.getProperty_type());
        }
    }

    /** Refuses a missing template or client; otherwise saves the draft. */
    @Nullable
    @Override
    public VerificationError verifyStep() {
        // A non-null return keeps the stepper on this page and calls the activity's onError; null
        // lets it advance.
        if (TEMPLATE_ID == null) {
            tvTemplate.setError(getString(R.string.required));
            return alert(getString(R.string.select_template));
        }
        if (etClient.getText().toString().trim().isEmpty()) {
            etClient.setError(getString(R.string.required));
            return alert(getString(R.string.client_name) + " " + getString(R.string.required));
        }
        DraftModel d = new DraftModel();
        d.setReport_no(tvReport.getText().toString());
        d.setInspection_date(tvDate.getText().toString());
        d.setTemplate_id(TEMPLATE_ID);
        d.setTemplate_name(templateName);
        d.setClient_name(etClient.getText().toString().trim());
        d.setAddress(etAddress.getText().toString().trim());
        d.setCity(etCity.getText().toString().trim());
        d.setPostal(etPostal.getText().toString().trim());
        d.setCountry(etCountry.getText().toString().trim());
        d.setYear(etYear.getText().toString().trim());
        d.setArea(etArea.getText().toString().trim());
        d.setArea_unit(spUnit.getSelectedItem().toString());
        d.setInspection_type(etType.getText().toString().trim());
        d.setWeather(etWeather.getText().toString().trim());
        d.setPrice(etPrice.getText().toString().trim());
        d.setCurrency(currency);
        d.setInspector_name(etInspector.getText().toString().trim());
        d.setLicense(etLicense.getText().toString().trim());
        // Image, location and GPS address are blanked on each save of this page; Step3 writes its
        // own values over them later.
        d.setImage("");
        d.setLat_long("");
        d.setGps_address("");
        DraftDB draftDB = new DraftDB(getActivity());
        if (saved) {
            draftDB.updateDraft(INSPECTION_ID, d);
        } else {
            // The new id is the current time in whole seconds, as text.
            INSPECTION_ID = Long.toString(System.currentTimeMillis() / 1000);
            draftDB.insertDraft(INSPECTION_ID, d);
            saved = true;
        }
        return null;
    }

    private VerificationError alert(String message) {
        new MaterialAlertDialogBuilder(getActivity())
                .setTitle(R.string.alert)
                .setIcon(R.drawable.ic_failed_alert)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
        // The same message is shown to the user in the dialog and carried by the error returned to
        // the stepper.
        return new VerificationError(message);
    }

    @Override
    public void onSelected() {
    }

    @Override
    public void onError(@NonNull VerificationError error) {
    }
}
