/*
 * Binds an inspection checklist to an expandable list. Groups are area titles, and children are
 * checklist items found by looking up the title in a map. Each child row shows one of four toggle
 * groups, a text field or a number field, chosen by the item's data type. The row restores any
 * saved answer for the current inspection id from DraftDB and writes new answers back through
 * insertItem or readingDialog. A tap that saves a condition or value first creates the item's
 * record. Note and camera open their activities only once that record exists, and show an alert
 * otherwise.
 */
package com.sylanex.homeinspection.inspection.new_inspection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.checklist.inspection_form.Home_Checklist3;
import com.sylanex.homeinspection.inspection.draft_inspection.DraftDB;
import com.sylanex.homeinspection.inspection.draft_inspection.InspectionChkModel;
import com.sylanex.homeinspection.settings.Home_Settings;
import com.sylanex.homeinspection.settings.SettingDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter over two linked structures: listDataGroup orders the groups by position, and
 * listDataChild is keyed by those same title strings, so positions index the list while titles
 * index the map.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate rows, open DraftDB and SettingDB, and build dialogs; the note and camera
     * handlers also cast it to Activity to start screens for a result.
     */
    private Context context;

    /**
     * Group titles in display order; each title is also the key into listDataChild and the area
     * name stored with any new record from that group.
     */
    private List<String> listDataGroup;

    /**
     * Items for each group title. Every title in listDataGroup must be a key here, because
     * children and counts are read from the looked-up list with no null check.
     */
    private HashMap<String, List<Home_Checklist3>> listDataChild;
    /**
     * Key of the inspection whose saved answers are read and written; every DraftDB call in this
     * class passes it.
     */
    private String inspection_id;



    /**
     * Keeps the given list and map references as they are, so later changes the caller makes to
     * them are seen on the next bind.
     */
    public ExpandableListAdapter(Context context,
                                 List<String> listDataGroup,
                                 HashMap<String, List<Home_Checklist3>> listChildData, String inspection_id) {
        this.context = context;
        this.listDataGroup = listDataGroup;
        this.listDataChild = listChildData;
        this.inspection_id = inspection_id;

    }

    /**
     * Resolves in two steps: group position to title through listDataGroup, then title to list
     * through the map, then child position within that list.
     */
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this.listDataChild.get(this.listDataGroup.get(groupPosition))
                .get(childPosititon);
    }


    /**
     * The child id is its position within the group, so ids repeat across groups; hasStableIds
     * returns false to match.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Returning true lets the list treat rows as clickable, although each row handles its taps
     * through the buttons and fields wired in getChildView.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    /**
     * Builds or reuses a child row and resets it for the item at this position. A recycled view
     * still carries the previous item's tints, checked buttons, text and listeners, so each bind
     * overwrites them. Each bind reads settings and the draft database, chooses controls by data
     * type, and restores the saved answer if the item has a record. It also wires click handlers
     * that capture this item's id, name, area, type and sort order.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final String childText = ((Home_Checklist3) getChild(groupPosition, childPosition)).getItem_name();
        // A null convertView means there is no row to recycle. Inflating with a null parent means
        // the layout root's own layout params are not applied.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.inspection_list_row_detail,
                    null);
        }
        TextView TxtItemName = convertView.findViewById(R.id.inspection_tv);
        TextView tv_note = convertView.findViewById(R.id.tv_note);
        CardView cardCamera = convertView.findViewById(R.id.img_view_card1);
        ImageView cameraImg = convertView.findViewById(R.id.img_view1);

        TxtItemName.setText(childText);
        // All four values come from the same item. sort_order is not shown in the row and is
        // passed unchanged into the database when the item is first saved.
        String checklistID = ((Home_Checklist3) getChild(groupPosition, childPosition)).getmId();
        String checklistName = ((Home_Checklist3) getChild(groupPosition, childPosition)).getItem_name();
        String data_type = ((Home_Checklist3) getChild(groupPosition, childPosition)).getData_type();
        String sort_order = ((Home_Checklist3) getChild(groupPosition, childPosition)).getSort_order();


        // An item with no type is handled as type "1", the four-condition group.
        if (data_type == null){
            data_type = "1";
        }
        TextView inspectionNo_tv = convertView.findViewById(R.id.inspectionNo_tv);
        // Numbering restarts in each group and is 1-based. The int sum is evaluated before the
        // string join, so childPosition 0 shows "1." and 4 shows "5.".
        inspectionNo_tv.setText(childPosition+1+".");

        // The group title also serves as the area name stored with a new record.
        String area_name = (String) getGroup(groupPosition);

        // The layout holds four toggle groups, and only the one matching data_type is made visible
        // below. Group 1 has four buttons; groups 2 to 4 have three each.
        MaterialButtonToggleGroup toggleGroup1 = convertView.findViewById(R.id.status_toggle1);
        MaterialButton status1 = convertView.findViewById(R.id.status1);
        MaterialButton status2 = convertView.findViewById(R.id.status2);
        MaterialButton status3 = convertView.findViewById(R.id.status3);
        MaterialButton status4 = convertView.findViewById(R.id.status4);
        MaterialButtonToggleGroup toggleGroup2 = convertView.findViewById(R.id.status_toggle2);
        MaterialButton status11 = convertView.findViewById(R.id.status11);
        MaterialButton status12 = convertView.findViewById(R.id.status12);
        MaterialButton status13 = convertView.findViewById(R.id.status13);
        MaterialButtonToggleGroup toggleGroup3 = convertView.findViewById(R.id.status_toggle3);
        MaterialButton status21 = convertView.findViewById(R.id.status21);
        MaterialButton status22 = convertView.findViewById(R.id.status22);
        MaterialButton status23 = convertView.findViewById(R.id.status23);

        MaterialButtonToggleGroup toggleGroup4 = convertView.findViewById(R.id.status_toggle4);
        MaterialButton status31 = convertView.findViewById(R.id.status31);
        MaterialButton status32 = convertView.findViewById(R.id.status32);
        MaterialButton status33 = convertView.findViewById(R.id.status33);

        // The first three type-1 button labels come from stored settings on every bind; the labels
        // of the other buttons are not set here.
        Home_Settings home_settings = new SettingDB(context).getSetting();
        status1.setText(home_settings.getCondition1());
        status2.setText(home_settings.getCondition2());
        status3.setText(home_settings.getCondition3());

        // data_type is reassigned above, so lambdas need this copy. It is never null here: a null
        // type has become "1". An empty string stays empty and, like "1", shows condition buttons.
        String finalData_type = data_type;
        // Type-1 buttons save condition codes "1" to "4" in button order and tint the chosen one
        // green, yellow, red or grey, turning the other three grey_10. The tint is applied by hand
        // on each tap, just as the restore code below sets colour through tints.
        status1.setOnClickListener(view -> {
            status1.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.green_lite));
            status2.setBackgroundTintList(ContextCompat.getColorStateList(context,  R.color.grey_10));
            status3.setBackgroundTintList(ContextCompat.getColorStateList(context,  R.color.grey_10));
            status4.setBackgroundTintList(ContextCompat.getColorStateList(context,  R.color.grey_10));

            insertItem(checklistID,checklistName,"1",area_name, finalData_type, sort_order);
        });
        status2.setOnClickListener(view -> {
            status1.setBackgroundTintList(ContextCompat.getColorStateList(context,  R.color.grey_10));
            status2.setBackgroundTintList(ContextCompat.getColorStateList(context,R.color.yellow_lite));
            status3.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status4.setBackgroundTintList(ContextCompat.getColorStateList(context,R.color.grey_10));
            insertItem(checklistID,checklistName,"2",area_name, finalData_type, sort_order);

        });
        status3.setOnClickListener(view -> {
            status1.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status2.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status3.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.red_lite));
            status4.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            insertItem(checklistID,checklistName,"3",area_name, finalData_type, sort_order);

        });
        status4.setOnClickListener(view -> {
            status1.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status2.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status3.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status4.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_lite));

            insertItem(checklistID,checklistName,"4",area_name, finalData_type, sort_order);

        });
        // Three-button groups skip code "3": their buttons save "1", "2" and "4", tinted green,
        // red and grey. The third button therefore stores the same code as the fourth type-1
        // button.
        status11.setOnClickListener(view -> {
            status11.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.green_lite));
            status12.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status13.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));

            insertItem(checklistID,checklistName,"1",area_name, finalData_type, sort_order);
        });
        status12.setOnClickListener(view -> {
            status11.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status12.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.red_lite));
            status13.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));

            insertItem(checklistID,checklistName,"2",area_name, finalData_type, sort_order);
        });
        status13.setOnClickListener(view -> {
            status11.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status12.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status13.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_lite));
            insertItem(checklistID,checklistName,"4",area_name, finalData_type, sort_order);

        });
        // Type-5 buttons use the same "1", "2", "4" codes and colours as type 2.
        status21.setOnClickListener(view -> {
            status21.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.green_lite));
            status22.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status23.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));

            insertItem(checklistID,checklistName,"1",area_name, finalData_type, sort_order);
        });
        status22.setOnClickListener(view -> {
            status21.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status22.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.red_lite));
            status23.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));

            insertItem(checklistID,checklistName,"2",area_name, finalData_type, sort_order);
        });
        status23.setOnClickListener(view -> {
            status21.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status22.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status23.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_lite));
            insertItem(checklistID,checklistName,"4",area_name, finalData_type, sort_order);
        });
        // Type-6 buttons repeat that mapping for toggle group 4.
        status31.setOnClickListener(view -> {
            status31.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.green_lite));
            status32.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status33.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));

            insertItem(checklistID,checklistName,"1",area_name, finalData_type, sort_order);
        });
        status32.setOnClickListener(view -> {
            status31.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status32.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.red_lite));
            status33.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));

            insertItem(checklistID,checklistName,"2",area_name, finalData_type, sort_order);
        });
        status33.setOnClickListener(view -> {
            status31.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status32.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status33.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_lite));

            insertItem(checklistID,checklistName,"4",area_name, finalData_type, sort_order);

        });

        ImageView instruction = convertView.findViewById(R.id.instruction);
        EditText numberField = convertView.findViewById(R.id.number_field);
        EditText textField = convertView.findViewById(R.id.text_field);
        ImageView note = convertView.findViewById(R.id.note);
        ImageView camera = convertView.findViewById(R.id.camera);

        // The id list loaded here decides, further down, whether this item already has a saved
        // record in this inspection.
        DraftDB dbHolder = new DraftDB(context);

        ArrayList<String> allInspections = dbHolder.getInspectionAllArray(inspection_id);

        // Controls by type: "1" or empty shows group 1, "2" group 2, "3" the text field, "4" the
        // number field, "5" group 3 and "6" group 4. Each branch sets all six controls, so a
        // recycled row keeps nothing from the previous type. A value outside these leaves the
        // visibility unchanged.
        if (data_type.equals("1") || TextUtils.isEmpty(data_type)) {
            toggleGroup1.setVisibility(View.VISIBLE);
            toggleGroup2.setVisibility(View.GONE);
            toggleGroup3.setVisibility(View.GONE);
            toggleGroup4.setVisibility(View.GONE);
            numberField.setVisibility(View.GONE);
            textField.setVisibility(View.GONE);
        }else if(data_type.equals("2")){
            toggleGroup1.setVisibility(View.GONE);
            toggleGroup2.setVisibility(View.VISIBLE);
            toggleGroup3.setVisibility(View.GONE);
            toggleGroup4.setVisibility(View.GONE);
            numberField.setVisibility(View.GONE);
            textField.setVisibility(View.GONE);
        }else if (data_type.equals("3")){
            toggleGroup1.setVisibility(View.GONE);
            toggleGroup2.setVisibility(View.GONE);
            toggleGroup3.setVisibility(View.GONE);
            toggleGroup4.setVisibility(View.GONE);
            textField.setVisibility(View.VISIBLE);
            numberField.setVisibility(View.GONE);
        }else if (data_type.equals("4")){
            toggleGroup1.setVisibility(View.GONE);
            toggleGroup2.setVisibility(View.GONE);
            toggleGroup3.setVisibility(View.GONE);
            toggleGroup4.setVisibility(View.GONE);
            textField.setVisibility(View.GONE);
            numberField.setVisibility(View.VISIBLE);
        }else if (data_type.equals("5")){
            toggleGroup1.setVisibility(View.GONE);
            toggleGroup2.setVisibility(View.GONE);
            toggleGroup3.setVisibility(View.VISIBLE);
            toggleGroup4.setVisibility(View.GONE);
            textField.setVisibility(View.GONE);
            numberField.setVisibility(View.GONE);
        }else if (data_type.equals("6")){
            toggleGroup1.setVisibility(View.GONE);
            toggleGroup2.setVisibility(View.GONE);
            toggleGroup3.setVisibility(View.GONE);
            toggleGroup4.setVisibility(View.VISIBLE);
            textField.setVisibility(View.GONE);
            numberField.setVisibility(View.GONE);
        }

        // Saved state is restored only when the item has a record; the first model returned for
        // this inspection and item supplies the condition, texts and photo URL.
        if (allInspections.contains(checklistID)) {
            ArrayList<InspectionChkModel> getInspField = dbHolder.getInspectionModel
                    (inspection_id, checklistID);
            // All four buttons go grey first, and then the stored code selects one to check and
            // tint. check sets the checked state without running the click listener, so restoring
            // writes nothing back to the database. A code outside "1" to "4" leaves every button
            // grey.
            if (data_type.equals("1") || TextUtils.isEmpty(data_type)) {
                status1.setBackgroundTintList(ContextCompat.getColorStateList(context,  R.color.grey_10));
                status2.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status3.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status4.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));

                switch (getInspField.get(0).getCondition().trim()) {
                    case "1":
                        toggleGroup1.check(status1.getId());
                        status1.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.green_lite));
                        break;
                    case "2":
                        toggleGroup1.check(status2.getId());
                        status2.setBackgroundTintList(ContextCompat.getColorStateList(context,  R.color.yellow_lite));

                        break;
                    case "3":
                        toggleGroup1.check(status3.getId());
                        status3.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.red_lite));
                        break;
                    case "4":
                        toggleGroup1.check(status4.getId());
                        status4.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_lite));
                        break;
                    default:
                        break;
                }
            }else if (data_type.equals("2")) {
                status11.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status12.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status13.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                switch (getInspField.get(0).getCondition().trim()) {
                    case "1":
                        toggleGroup2.check(status11.getId());
                        status11.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.green_lite));
                        break;
                    case "2":
                        toggleGroup2.check(status12.getId());
                        status12.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.red_lite));
                        break;
                    case "4":
                        toggleGroup2.check(status13.getId());
                        status13.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_lite));
                        break;
                    default:
                        break;
                }

            }else if (data_type.equals("3")){
                // Text and number types store the entered value itself as the condition, so it is
                // shown as stored, without trimming.
                textField.setText(getInspField.get(0).getCondition());
            }else if (data_type.equals("4")){
                numberField.setText(getInspField.get(0).getCondition());
            }
            else if (data_type.equals("5")) {
                // Type 5 restores the same way as type 2, but into toggle group 3.
                status21.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status22.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status23.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                switch (getInspField.get(0).getCondition().trim()) {
                    case "1":
                        toggleGroup3.check(status21.getId());
                        status21.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.green_lite));
                        break;
                    case "2":
                        toggleGroup3.check(status22.getId());
                        status22.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.red_lite));
                        break;
                    case "4":
                        toggleGroup3.check(status23.getId());
                        status23.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_lite));
                        break;
                    default:
                        break;
                }

            }else if (data_type.equals("6")){
                // Type 6 restores into toggle group 4 with the same codes.
                status31.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status32.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                status33.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
                switch (getInspField.get(0).getCondition().trim()) {
                    case "1":
                        toggleGroup4.check(status31.getId());
                        status31.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.green_lite));
                        break;
                    case "2":
                        toggleGroup4.check(status32.getId());
                        status32.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.red_lite));
                        break;
                    case "4":
                        toggleGroup4.check(status33.getId());
                        status33.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_lite));
                        break;
                    default:
                        break;
                }

            }
            // Note, description and observation together decide the note icon and the preview;
            // blank here means null or only whitespace.
            String getNote = getInspField.get(0).getNote();
            String describe = getInspField.get(0).getDescribe();
            String observation = getInspField.get(0).getObservation();

            // The plain note icon appears and the preview is hidden only when all three texts are
            // blank; any one non-blank text switches to the blue icon.
            if ((getNote == null || getNote.trim().equals(""))
                    && (describe == null || describe.trim().equals(""))
                    && (observation == null || observation.trim().equals(""))) {

                note.setImageResource(R.drawable.ic_note);
                tv_note.setVisibility(View.GONE);

            } else {
                note.setImageResource(R.drawable.ic_note_blue);
                tv_note.setVisibility(View.VISIBLE);

                // The preview is the first non-blank text, in the order describe, observation,
                // note.
                if (describe != null && !describe.trim().equals("")){
                    tv_note.setText(describe);

                }else if (observation != null && !observation.trim().equals("")){
                    tv_note.setText(observation);
                }else {
                    tv_note.setText(getNote);

                }
            }
            // Only the first photo URL decides the camera icon: green when it is non-blank, black
            // otherwise.
            String url1 = getInspField.get(0).getUrl1();
            if (url1 == null || url1.trim().equals("")) {
                camera.setImageResource(R.drawable.ic_camera_black);
            } else {
                camera.setImageResource(R.drawable.ic_camera_green);
            }
        }else {
            // No record yet. Every icon, tint, checked state and field is reset, so a row recycled
            // from a saved item shows none of that item's answers.
            note.setImageResource(R.drawable.ic_note);
            camera.setImageResource(R.drawable.ic_camera_black);
            cardCamera.setVisibility(View.GONE);
            tv_note.setVisibility(View.GONE);

            status1.setBackgroundTintList(ContextCompat.getColorStateList(context,  R.color.grey_10));
            status2.setBackgroundTintList(ContextCompat.getColorStateList(context,  R.color.grey_10));
            status3.setBackgroundTintList(ContextCompat.getColorStateList(context,  R.color.grey_10));
            status4.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));

            status11.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status12.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status13.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));

            status21.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status22.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status23.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));

            status31.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status32.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));
            status33.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_10));

            toggleGroup1.clearChecked();
            toggleGroup2.clearChecked();
            toggleGroup3.clearChecked();
            toggleGroup4.clearChecked();


            textField.setText("");
            numberField.setText("");

        }

        // Queries the database again on tap rather than using the bind-time list, so a record
        // created by an earlier tap on this row is found even before the list rebinds.
        note.setOnClickListener(v -> {
            DraftDB db = new DraftDB(context);
            ArrayList<String> allCheckList = db.getInspectionAllArray
                    (inspection_id);
            ArrayList<InspectionChkModel> getInspField = db.getInspectionModel
                    (inspection_id, checklistID);
            if (allCheckList.contains(checklistID)) {
                // The adapter's context must be an Activity here; the cast throws otherwise.
                Activity activity = (Activity) context;
                Intent intent = new Intent(context, Note_Activity.class);
                intent.putExtra("id", checklistID);
                intent.putExtra("inspection_id", inspection_id);
                intent.putExtra("checklist", checklistName);

                // With a stored model, its describe, observation and note are sent as value1 to
                // value3 under type "update". An empty model list sends type "insert" with no
                // values. The result returns to the activity under request code 999.
                if (getInspField.size() != 0) {
                    String describe = getInspField.get(0).getDescribe();
                    String observation = getInspField.get(0).getObservation();
                    String comments = getInspField.get(0).getNote();

                    intent.putExtra("type", "update");
                    intent.putExtra("value1", describe);
                    intent.putExtra("value2", observation);
                    intent.putExtra("value3", comments);
                    activity.startActivityForResult(intent, 999);
                } else {
                    intent.putExtra("type", "insert");
                    activity.startActivityForResult(intent, 999);
                }
            } else if (finalData_type.equals("3") || finalData_type.equals("4")){
                alertDialog(context.getString(R.string.please_enter_value_infield_first));
            } else {
                alertDialog(context.getString(R.string.please_select_condition_first));
            }
        });
        instruction.setOnClickListener(v -> {
        });

        // Follows the same checks as the note handler. It sends the four stored photo URLs and the
        // checklist name to Details_Activity with request code 888, or type "insert" when no model
        // is returned.
        camera.setOnClickListener(v -> {
            DraftDB db = new DraftDB(context);
            ArrayList<String> allCheckList = db.getInspectionAllArray
                    (inspection_id);


            ArrayList<InspectionChkModel> getInspField = db.getInspectionModel
                    (inspection_id, checklistID);
            if (allCheckList.contains(checklistID)) {
                Activity activity = (Activity) context;
                Intent intent = new Intent(context, Details_Activity.class);
                intent.putExtra("id", checklistID);
                intent.putExtra("inspection_id", inspection_id);

                if (getInspField.size() != 0) {
                    String image1 = getInspField.get(0).getUrl1();
                    String image2 = getInspField.get(0).getUrl2();
                    String image3 = getInspField.get(0).getUrl3();
                    String image4 = getInspField.get(0).getUrl4();

                    intent.putExtra("type", "update");
                    intent.putExtra("url1", image1);
                    intent.putExtra("url2", image2);
                    intent.putExtra("url3", image3);
                    intent.putExtra("url4", image4);
                    intent.putExtra("checklist", checklistName);

                    activity.startActivityForResult(intent, 888);

                } else {
                    intent.putExtra("type", "insert");
                    intent.putExtra("checklist", checklistName);
                    activity.startActivityForResult(intent, 888);
                }
            } else if (finalData_type.equals("3") || finalData_type.equals("4")){
                alertDialog(context.getString(R.string.please_enter_value_infield_first));
            } else {
                alertDialog(context.getString(R.string.please_select_condition_first));
            }

        });
        // Tapping either field opens readingDialog seeded with the field's current text, an empty
        // range and the item's sort order; the dialog performs the save, not the row.
        textField.setOnClickListener(v->{
            String value = textField.getText().toString();
            readingDialog(checklistID,value, checklistName, area_name, finalData_type,"", sort_order);
        });

        numberField.setOnClickListener(v->{
            String value = numberField.getText().toString();
            readingDialog(checklistID,value, checklistName, area_name, finalData_type,"", sort_order);
        });
        return convertView;
    }

    /**
     * Saves a condition tap. An existing record has only its condition updated, which keeps its
     * notes and photos. Otherwise a record is inserted with the item's name, area, type and sort
     * order, and an empty string in the range position. Membership is checked against a freshly
     * loaded id list, so repeated taps on one item update its record instead of inserting again.
     */
    private void insertItem(String checklistID, String checklistName, String condition, String area_name, String data_type, String sort_order){
        DraftDB db1 = new DraftDB(context);
        ArrayList<String> allInspections = db1.getInspectionAllArray(inspection_id);

        DraftDB dbHolder = new DraftDB(context);
        if (allInspections.contains(checklistID)) {
            dbHolder.updateInspectionCondition(inspection_id, checklistID, condition);

        } else {
            dbHolder.insertInspection(inspection_id, checklistID, checklistName, condition, area_name, data_type,"", sort_order);

        }
    }
    /**
     * Shows a dialog with a number or a text input, prefilled with valueData and with the cursor
     * at the end. Save trims the input: a non-empty value updates the record's condition or
     * inserts a record using range and order, and an empty value stores nothing. The dialog closes
     * either way, and cancel closes it without saving.
     */
    private void readingDialog(String checklistID, String valueData, String checklistName, String area_name, String data_type, String range, String order) {

        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(context);
        // Not cancelable, so only the cancel and save buttons close it.
        alertDialogBuilder.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") final View mView = inflater.inflate(R.layout.entry_dialog_activity, null);
        alertDialogBuilder.setView(mView);

        alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());

        TextView title = mView.findViewById(R.id.title);
        EditText number_field = mView.findViewById(R.id.number_field);
        EditText text_field = mView.findViewById(R.id.text_field);

        title.setText(checklistName);
        // Forces the soft keyboard open so the focused input can be typed into at once.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);

        // Only type "4" uses the number input; every other type, "3" included, uses the text
        // input. Focus and cursor go to whichever input is shown.
        if (data_type.equals("4")){
            number_field.setVisibility(View.VISIBLE);
            number_field.requestFocus();
            text_field.setVisibility(View.GONE);
            number_field.setText(valueData);
            number_field.setSelection(number_field.length());
        }else {
            number_field.setVisibility(View.GONE);
            text_field.setVisibility(View.VISIBLE);
            text_field.requestFocus();
            text_field.setText(valueData);
            text_field.setSelection(text_field.length());
        }



        // The save button is given no listener here. Its real handler is attached in the show
        // listener, because getButton returns the button only once the dialog is showing.
        alertDialogBuilder.setPositiveButton(R.string.save, null);

        final AlertDialog dialog1 = alertDialogBuilder.create();
        dialog1.setOnShowListener(dialog -> {
            Button buttonPositive = dialog1.getButton(DialogInterface.BUTTON_POSITIVE);
            buttonPositive.setOnClickListener(view -> {

                String  value;
                // The value is read from the same input that was made visible, so the choice again
                // depends only on whether the type is "4".
                if (data_type.equals("4")){
                    value =  number_field.getText().toString().trim();

                }else {
                    value = text_field.getText().toString().trim();
                }
                // Input of only spaces trims to empty and is not stored; for example "  12 " is
                // saved as "12".
                if (!(value.isEmpty())) {
                    DraftDB db1 = new DraftDB(context);
                    ArrayList<String> allInspections = db1.getInspectionAllArray(inspection_id);

                    DraftDB dbHolder = new DraftDB(context);
                    // Same update-or-insert choice as insertItem, except that the typed value is
                    // stored as the condition and the caller's range and order are used.
                    if (allInspections.contains(checklistID)) {
                        dbHolder.updateInspectionCondition(inspection_id, checklistID, value);


                    } else {
                        dbHolder.insertInspection(inspection_id, checklistID, checklistName, value, area_name, data_type, range,order);

                    }
                }


                // Dismissal is explicit because this handler replaced the builder's default save
                // behaviour.
                dialog1.dismiss();

            });
        });
        dialog1.show();
    }
    /**
     * Shows a non-cancelable dialog titled with the item name and containing the given instruction
     * text, closed only by its cancel button.
     */
    private void instructionDialog(String instruction, String checklistName) {

        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(context);
        alertDialogBuilder.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") final View mView = inflater.inflate(R.layout.instruction_activity, null);
        alertDialogBuilder.setView(mView);

        alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());

        TextView title = mView.findViewById(R.id.title);
        TextView inst = mView.findViewById(R.id.inst);
        title.setText(checklistName);
        inst.setText(instruction);

        // show on the builder creates and displays the dialog in one call.
        alertDialogBuilder.show();
    }

    /**
     * Shared alert for note or camera taps on an item with no record yet; its OK button only
     * dismisses it.
     */
    private void alertDialog(String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context );
        builder.setMessage(message);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(context.getString(R.string.ok), (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Uses the same title lookup as getChild; a title with no map entry throws here.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return this.listDataChild.get(this.listDataGroup.get(groupPosition)).size();
    }

    /**
     * The title string itself is the group object, used as header text and as the area name.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return this.listDataGroup.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listDataGroup.size();
    }

    /**
     * The group position is the id, in line with getChildId.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Inflates or reuses the group header and sets its title in bold. Expansion state is passed in
     * but not shown.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
// get the name of the group
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expand_list_row_group,
                    null);
        }

        TextView tv = convertView
                .findViewById(R.id.textViewGroup);
        // The typeface is applied on every bind, so reused headers are bold as well.
        tv.setTypeface(null, Typeface.BOLD);
        tv.setText(headerTitle);
        return convertView;
    }

    /**
     * Ids are positions and change whenever the lists change; false tells the list not to rely on
     * them.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }
}
