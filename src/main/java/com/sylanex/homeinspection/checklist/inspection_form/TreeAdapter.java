/*
 * Feeds an ExpandableListView with areas (Home_Checklist2) as groups and their items
 * (Home_Checklist3) as children, and runs the dialogs that rename or delete an area and add, edit
 * or delete an item. Group rows index into listDataGroup, while child rows look up listDataChild
 * using the group object taken from that list, so each group needs a map entry keyed by that same
 * object. Area edits change the adapter's list directly. Item edits write through ChecklistDB3 and
 * then ask the hosting TreeChecklist to rebuild the whole adapter via refreshAdapter. Rows whose
 * master_email equals "JRSPIM", ignoring case, hide their edit controls and refuse deletion.
 */
package com.sylanex.homeinspection.checklist.inspection_form;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.checklist.ChecklistDB2;
import com.sylanex.homeinspection.checklist.ChecklistDB3;
import com.sylanex.homeinspection.util.LineEdittext;
import com.sylanex.homeinspection.util.SharedValue;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TreeAdapter extends BaseExpandableListAdapter {
    /**
     * Used to inflate rows, build dialogs and open the DB helpers; startSpeechToText casts it to
     * Activity, and item changes refresh only when it is a TreeChecklist.
     */
    private Context context;
    private List<Home_Checklist2> listDataGroup;
    /**
     * Keyed by the group objects themselves, not positions, so sorting listDataGroup does not
     * break the child lookups.
     */
    private HashMap<Home_Checklist2, List<Home_Checklist3>> listDataChild;
    private SharedValue shared;
    private String userEmail;

    public TreeAdapter(Context context, List<Home_Checklist2> header, HashMap<Home_Checklist2, List<Home_Checklist3>> listDataChild) {
        this.context = context;
        listDataGroup = header;
        this.listDataChild = listDataChild;
        shared = new SharedValue(context);
        // Read once here; every item added through addInspectionItenDialogBox takes this value as
        // its master_email.
        userEmail = shared.getValue("userEmail", null);

    }

    //Child
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the position within the group, so two groups can report the same child
        // id; hasStableIds returns false to match.
        return childPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Every group in listDataGroup must have a map entry; initListDataQuick guarantees this by
        // giving empty areas a placeholder row.
        return listDataChild.get(listDataGroup.get(groupPosition)).get(childPosition);

    }

    public void removeItemChild(final int childPosition) {

        listDataChild.remove(childPosition);
        notifyDataSetChanged();
    }

    public void addItemChild(Home_Checklist3 childTilte) {
        notifyDataSetChanged();

    }

    public void updateItemChild(String id, Home_Checklist3 childTilte) {
        notifyDataSetChanged();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final Home_Checklist3 childTitle = (Home_Checklist3) getChild(groupPosition, childPosition);
        // A row is inflated only when no recycled view is passed in, so every visibility below is
        // set on each bind; otherwise a reused row would keep the previous row's state.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.tree_list_item, null);
        }

        TextView inspection_tv = convertView.findViewById(R.id.inspection_tv);
        inspection_tv.setText(childTitle.getItem_name());
        String id = childTitle.getmId();

        ImageView edit = convertView.findViewById(R.id.edit);
        ExtendedFloatingActionButton add_new_item = convertView.findViewById(R.id.add_new_item);
        TextView inspectionNo_tv = convertView.findViewById(R.id.inspectionNo_tv);
        // Numbering is 1-based, e.g. childPosition 2 shows "3.".
        inspectionNo_tv.setText((childPosition + 1) + ".");
        TextView line = convertView.findViewById(R.id.line);
        // The "add item" button only shows under the last child of a user-owned area
        if (isLastChild) {

            // Edit visibility set in these branches is replaced by the later check, which also
            // hides it for the placeholder row.
            if (childTitle.getMaster_email().equalsIgnoreCase("JRSPIM")) {
                add_new_item.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                edit.setVisibility(View.GONE);

            } else {
                add_new_item.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                edit.setVisibility(View.VISIBLE);
            }
        } else {
            add_new_item.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        // Placeholder rows from TreeChecklist carry the id "sample"; they hide the number so only
        // the hint shows, and, being an empty area's only child, they still get the add button.
        if (id.equals("sample")) {
            inspectionNo_tv.setVisibility(View.GONE);

        } else {
            inspectionNo_tv.setVisibility(View.VISIBLE);

        }

        // The placeholder exists only in memory with no database row, so it never gets an edit
        // button.
        if (!childTitle.getMaster_email().equalsIgnoreCase("JRSPIM") && !id.equals("sample")) {
            edit.setVisibility(View.VISIBLE);
        } else {
            edit.setVisibility(View.GONE);
        }
        // Listeners are attached on every bind so the captured childTitle and groupPosition belong
        // to this row, not to whatever row the view showed before.
        add_new_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The new item goes into the same template and section as the row that was tapped.
                addInspectionItenDialogBox(childTitle.getTemplate_id(), childTitle.getSection_id(), groupPosition);
            }
        });
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Repeats the visibility rule as a guard, so a library row cannot reach the edit
                // dialog.
                if (childTitle.getMaster_email().equalsIgnoreCase("JRSPIM")) {
                    Toast.makeText(context, R.string.can_not_delete_library, Toast.LENGTH_SHORT).show();
                    return;
                }
                editInspectionItenDialogBox(childTitle, groupPosition);
            }
        });


        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An area with no stored items still counts 1 because of its placeholder row.
        return listDataChild.get(listDataGroup.get(groupPosition)).size();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    //Header
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }


    @Override
    public Object getGroup(int groupPosition) {
        return listDataGroup.get(groupPosition);

    }


    @Override
    public int getGroupCount() {
        return listDataGroup.size();
    }

    public void removeItem(final int groupPosition) {

        // Removes only from the list; the area's stale entry in listDataChild is never reached
        // because lookups go through the list.
        listDataGroup.remove(groupPosition);
        notifyDataSetChanged();
    }

    public void updateItem(final int groupPosition, Home_Checklist2 title) {
        // updateNewSection passes the same object it changed, so the key in listDataChild still
        // refers to it.
        listDataGroup.set(groupPosition, title);
        notifyDataSetChanged();
    }


    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The same recycling rule applies to headers: the listener and edit visibility are
        // reapplied on every bind.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.tree_list_header, null);
        }

        final Home_Checklist2 item = listDataGroup.get(groupPosition);
        TextView textViewGroup = convertView.findViewById(R.id.textViewGroup);
        ImageView edit = convertView.findViewById(R.id.edit);

        // A null typeface with BOLD applies bold to the default font.
        textViewGroup.setTypeface(null, Typeface.BOLD);
        textViewGroup.setText(item.getSection_name());

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getMaster_email().equalsIgnoreCase("JRSPIM")) {
                    Toast.makeText(context, R.string.can_not_delete_library, Toast.LENGTH_SHORT).show();
                    return;
                }
                updateNewSection(item, groupPosition);
            }
        });
        if (item.getMaster_email().equalsIgnoreCase("JRSPIM")) {
            edit.setVisibility(View.GONE);

        } else {
            edit.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Shows a rename dialog filled with the area name; the neutral button opens a delete
     * confirmation, and the positive button is rewired after show() so a blank name keeps the
     * dialog open.
     */
    private void updateNewSection(final Home_Checklist2 item, final int groupPosition) {
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(context);
        builder.setTitle(context.getString(R.string.area_name) + " " + context.getString(R.string.eg_interior_exterior_specific_rooms_etc));
        final EditText input = new EditText(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        builder.setView(input);

        input.setText(item.getSection_name());
        // Puts the cursor after the existing name; getSection_name must not be null here.
        input.setSelection(item.getSection_name().length());
        builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (item.getMaster_email().equalsIgnoreCase("JRSPIM")) {
                    Toast.makeText(context, R.string.can_not_delete_library, Toast.LENGTH_SHORT).show();
                    return;
                }
                AlertDialog.Builder builder = new MaterialAlertDialogBuilder(context);
                builder.setTitle(R.string.delete);
                builder.setMessage(R.string.delete_confirm);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Deletes the area's row by id, then drops it from the adapter's list
                        // without reloading from the database.
                        ChecklistDB2 db = new ChecklistDB2(context);
                        db.delete(item.getmId());
                        removeItem(groupPosition);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        DialogInterface.OnClickListener updateListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String caption = input.getText().toString().trim();
                // A blank name changes nothing and keeps the dialog open with the error; only a
                // non-blank one is written.
                if (caption.trim().isEmpty()) {
                    input.requestFocus();
                    input.setError(context.getString(R.string.required));
                } else {
                    // Changes the shared object first, so the header shows the new name as soon as
                    // updateItem notifies the list.
                    item.setSection_name("" + caption);
                    ChecklistDB2 sectionDB = new ChecklistDB2(context);
                    sectionDB.update(item);
                    updateItem(groupPosition, item);
                    dialog.dismiss();
                }
            }

        };
        builder.setPositiveButton(R.string.update, updateListener);
        final AlertDialog updateDialog = builder.create();
        // getButton returns null before show(), so the positive button can only be replaced after
        // this call.
        updateDialog.show();
        // The button's own click would close the dialog even on an error, so it runs the listener.
        updateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> updateListener.onClick(updateDialog, DialogInterface.BUTTON_POSITIVE));
    }


    /**
     * Collects a new item name, stores it in ChecklistDB3 after the current items of that template
     * and section, and then offers to add another. The sort order is the current item count plus
     * one: with 4 stored items the new one gets "5". The list is then rebuilt through
     * TreeChecklist.refreshAdapter.
     */
    public void addInspectionItenDialogBox(String template_id, String subgroup_id, final int groupPosition) {
        AlertDialog.Builder alertDialog = new MaterialAlertDialogBuilder(context);
        // Only the buttons close this dialog; tapping outside or pressing back does not.
        alertDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customview = inflater.inflate(R.layout.checklist_add_update, null);
        alertDialog.setView(customview);

        TextView title = customview.findViewById(R.id.vTitle);
        final LineEdittext et_newChecklist = customview.findViewById(R.id.et_newCheckList);
        ImageView mic = customview.findViewById(R.id.mic);
        mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 111 sends the recognizer result to the hosting Activity's
                // onActivityResult, not to this dialog.
                startSpeechToText(111);
            }
        });

        alertDialog.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String item = et_newChecklist.getText().toString().trim();
                // The default button handler dismisses the dialog after this listener runs, so a
                // blank name shows the toast and the dialog still closes.
                if (item.isEmpty()) {
                    Toast.makeText(context, R.string.item_required, Toast.LENGTH_SHORT).show();
                } else {
                    Home_Checklist3 itemObj = new Home_Checklist3();

                    ChecklistDB3 checklistDB = new ChecklistDB3(context);
                    // Fetched before the insert, so its size counts only the items that already
                    // exist.
                    List<Home_Checklist3> list = checklistDB.getChecklist(template_id, subgroup_id);

                    itemObj.setMaster_email("" + userEmail);
                    itemObj.setTemplate_id("" + template_id);
                    itemObj.setSection_id("" + subgroup_id);
                    itemObj.setItem_name("" + item);
                    itemObj.setSort_order((list.size() + 1) + "");
                    itemObj.setData_type("1");

                    new ChecklistDB3(context).insert(itemObj);

                    // A full reload is what makes the new item appear; when the context is not a
                    // TreeChecklist, the list is left as it was.
                    if (context instanceof TreeChecklist) {
                        ((TreeChecklist) context).refreshAdapter(groupPosition);
                    }
                    // Chains a yes/no prompt whose Yes reopens this dialog for the same area, so
                    // items can be added one after another.
                    addAnotherItemDialog(template_id, subgroup_id, groupPosition);

                    dialog.dismiss();

                }
            }
        });

        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = alertDialog.create();
        // Asks for the keyboard to be visible when the dialog opens; getWindow is available once
        // create() has run.
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        alert.show();
    }

    /**
     * Edits an item's name in place and saves it with ChecklistDB3.update, or deletes it after a
     * second confirmation. Either path ends by asking TreeChecklist to reload the list.
     */
    public void editInspectionItenDialogBox(final Home_Checklist3 childItem, final int groupPosition) {
        AlertDialog.Builder alertDialog = new MaterialAlertDialogBuilder(context);
        alertDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customview = inflater.inflate(R.layout.checklist_add_update, null);
        alertDialog.setView(customview);

        TextView title = customview.findViewById(R.id.vTitle);
        final LineEdittext et_newChecklist = customview.findViewById(R.id.et_newCheckList);
        ImageView mic = customview.findViewById(R.id.mic);
        mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        title.setText(R.string.edit_inspection_item);
        et_newChecklist.setText(childItem.getItem_name());
        // Cursor goes after the existing text; the item name must not be null.
        et_newChecklist.setSelection(childItem.getItem_name().length());

        alertDialog.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String item = et_newChecklist.getText().toString().trim();
                if (item.trim().isEmpty()) {
                    Toast.makeText(context, R.string.item_required, Toast.LENGTH_SHORT).show();
                } else {

                    // This is the same object held in the adapter's child list, so the new name is
                    // in memory even before the reload.
                    Home_Checklist3 itemObj = childItem;
                    itemObj.setItem_name("" + item);


                    new ChecklistDB3(context).update(itemObj);
                    if (context instanceof TreeChecklist) {
                        ((TreeChecklist) context).refreshAdapter(groupPosition);
                    }
                    dialog.dismiss();

                }
            }
        });

        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Library items are refused here as well, although their edit button is hidden.
                if (childItem.getMaster_email().equalsIgnoreCase("JRSPIM")) {
                    Toast.makeText(context, R.string.can_not_delete_library, Toast.LENGTH_SHORT).show();
                    return;
                }
                AlertDialog.Builder builder = new MaterialAlertDialogBuilder(context);
                builder.setTitle(R.string.delete);
                builder.setMessage(R.string.delete_confirm);
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        ChecklistDB3 db = new ChecklistDB3(context);
                        // Deletes by the item's id; the reload then rebuilds the area, and the
                        // area gets the placeholder again if it is now empty.
                        db.delete(childItem.getmId());
                        if (context instanceof TreeChecklist) {
                            ((TreeChecklist) context).refreshAdapter(groupPosition);
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                // Closes the edit dialog right after the confirmation opens, so only the
                // confirmation stays on screen.
                dialog.dismiss();
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Yes reopens addInspectionItenDialogBox with the same template, section and group; No simply
     * closes.
     */
    private void addAnotherItemDialog(final String template_id, final String subgroup_id, final int groupPosition) {
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(context);
        builder.setMessage(context.getString(R.string.inspection_item_alert));
        builder.setTitle(R.string.information);
        builder.setIcon(R.drawable.ic_success_alert);

        builder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                addInspectionItenDialogBox(template_id, subgroup_id,groupPosition);

            }
        });

        builder.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Starts free-form speech recognition in the device's default locale. It needs context to be
     * an Activity because of the cast. If no recognizer can handle the intent, a toast is shown
     * instead.
     */
    private void startSpeechToText(final int requestCode) {

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, context.getString(R.string.Speak_somthing));

        try {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(context, R.string.speech_notsupported, Toast.LENGTH_SHORT).show();
        }
    }
}
