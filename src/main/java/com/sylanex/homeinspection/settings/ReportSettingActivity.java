/*
 * Loads one Home_Settings object through SettingDB and copies its fields into the form. On Save it
 * validates the prefix and start number, then copies the trimmed form back into the same object
 * and stores it. Whether the store is an insert or an update depends only on the object's id being
 * null. settings and settingDB are set in onCreate and used by save, so save must not run before
 * onCreate.
 */
package com.sylanex.homeinspection.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.util.SharedValue;

import java.util.Arrays;
import java.util.List;

/**
 * Edits the report settings of the signed-in user (Home_Settings, row id = the user's email):
 * header, font, footers, logo, number prefix and start, layout, condition labels, area unit,
 * introduction and conclusion with the flags that put them in the report.
 */
public class ReportSettingActivity extends AppCompatActivity {

    /**
     * Created in onCreate and kept for the insert or update in save.
     */
    private SettingDB settingDB;
    /**
     * The same object is filled on load and changed on save, so its id stays as loaded and decides
     * between insert and update.
     */
    private Home_Settings settings;
    private EditText etHeader, etFont, etFooterLeft, etFooterRight, etLogo, etPrefix, etStartNo,
            etCondition1, etCondition2, etCondition3, etIntroduction, etConclusion;
    private Spinner spLayout, spUnit;
    private CheckBox cbIntroduction, cbConclusion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_setting);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.report_settings);

        etHeader = findViewById(R.id.etHeader);
        etFont = findViewById(R.id.etFont);
        etFooterLeft = findViewById(R.id.etFooterLeft);
        etFooterRight = findViewById(R.id.etFooterRight);
        etLogo = findViewById(R.id.etLogo);
        etPrefix = findViewById(R.id.etPrefix);
        etStartNo = findViewById(R.id.etStartNo);
        etCondition1 = findViewById(R.id.etCondition1);
        etCondition2 = findViewById(R.id.etCondition2);
        etCondition3 = findViewById(R.id.etCondition3);
        etIntroduction = findViewById(R.id.etIntroduction);
        etConclusion = findViewById(R.id.etConclusion);
        spLayout = findViewById(R.id.spLayout);
        spUnit = findViewById(R.id.spUnit);
        cbIntroduction = findViewById(R.id.cbIntroduction);
        cbConclusion = findViewById(R.id.cbConclusion);
        // spUnit gets no adapter in this code, and its selection below uses positions in
        // R.array.unit, so its entries must follow that array's order.
        spLayout.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.report_layout)));

        settingDB = new SettingDB(this);
        // The returned object is used as is; a null id on it makes save insert a new row.
        settings = settingDB.getSetting();
        etHeader.setText(settings.getReport_header());
        etFont.setText(settings.getReport_font());
        etFooterLeft.setText(settings.getFooter_left());
        etFooterRight.setText(settings.getFooter_right());
        etLogo.setText(settings.getLogo());
        etPrefix.setText(settings.getReport_prefix());
        etStartNo.setText(settings.getReport_start_no());
        etCondition1.setText(settings.getCondition1());
        etCondition2.setText(settings.getCondition2());
        etCondition3.setText(settings.getCondition3());
        etIntroduction.setText(settings.getReport_introduction());
        etConclusion.setText(settings.getReport_conclusion());
        // Only the exact text "1" ticks a box; null or "0" leaves it clear.
        cbIntroduction.setChecked("1".equals(settings.getIntroduction_flag()));
        cbConclusion.setChecked("1".equals(settings.getConclusion_flag()));
        // "2" selects position 1, and anything else, including null, selects position 0. save
        // writes the position plus one, so both directions agree for a two-item array.
        spLayout.setSelection("2".equals(settings.getReport_layout()) ? 1 : 0);
        List<String> units = Arrays.asList(getResources().getStringArray(R.array.unit));
        // indexOf returns -1 for a null or unknown unit, and max turns that into 0, so such a
        // value shows as the first entry.
        spUnit.setSelection(Math.max(0, units.indexOf(settings.getUnit())));

        findViewById(R.id.btn_Save).setOnClickListener(v -> save());
    }

    private void save() {
        // Validation stops at the first failing field and returns before any setter runs, so a
        // rejected save leaves the object unchanged.
        if (TextUtils.isEmpty(etPrefix.getText().toString().trim())) {
            etPrefix.setError(getString(R.string.required));
            return;
        }
        // Digits only after trimming: "12" and "007" pass, while "-5", "1.5" and "1 2" fail.
        if (!etStartNo.getText().toString().trim().matches("[0-9]+")) {
            etStartNo.setError(getString(R.string.hint_enter_number));
            return;
        }
        settings.setReport_header(etHeader.getText().toString().trim());
        settings.setReport_font(etFont.getText().toString().trim());
        settings.setFooter_left(etFooterLeft.getText().toString().trim());
        settings.setFooter_right(etFooterRight.getText().toString().trim());
        settings.setLogo(etLogo.getText().toString().trim());
        settings.setReport_prefix(etPrefix.getText().toString().trim());
        settings.setReport_start_no(etStartNo.getText().toString().trim());
        settings.setCondition1(etCondition1.getText().toString().trim());
        settings.setCondition2(etCondition2.getText().toString().trim());
        settings.setCondition3(etCondition3.getText().toString().trim());
        settings.setReport_introduction(etIntroduction.getText().toString().trim());
        settings.setReport_conclusion(etConclusion.getText().toString().trim());
        settings.setIntroduction_flag(cbIntroduction.isChecked() ? "1" : "0");
        settings.setConclusion_flag(cbConclusion.isChecked() ? "1" : "0");
        // Position 0 stores "1" and position 1 stores "2", matching the mapping used on load.
        settings.setReport_layout(String.valueOf(spLayout.getSelectedItemPosition() + 1));
        // Stores the entry's text itself, which the load step finds again with indexOf.
        settings.setUnit(spUnit.getSelectedItem().toString());
        if (settings.getmId() == null) {
            // No settings row yet: the row is keyed by the user's email.
            settings.setmId(new SharedValue(this).getValue("userEmail", null));
            settingDB.insert(settings);
        } else {
            settingDB.update(settings);
        }
        // The toast and finish follow the store call directly; no result from insert or update is
        // checked.
        Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without saving, so unsaved edits are dropped.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
