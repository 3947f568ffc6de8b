/*
 * Screen that lists the user's properties from PropertyDB, sorted newest first, with a search
 * filter, a count in the options menu, a dialog to add or edit a property and a context menu to
 * update or delete one. getPropertyList rebuilds the adapter from the local store after each add
 * or edit, and invalidateOptionsMenu makes onCreateOptionsMenu count the rows again. The intent
 * extra "value" chooses the mode: "view" opens the context menu on a tap, and any other value
 * returns the tapped property's id with result code 77 and closes the screen. Each add, edit,
 * delete, refresh and menu build creates its own PropertyDB.
 */
package com.sylanex.homeinspection.property;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.settings.Home_Settings;
import com.sylanex.homeinspection.settings.SettingDB;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class PropertyList extends AppCompatActivity implements AdapterView.OnItemClickListener {

    ListView listView;
    PropertyAdapter propertyAdapter;
    /**
     * Holds the id of the row picked in the context menu until the delete confirmation runs.
     */
    String ids;
    String userEmail;
    String unita;
    String mSqure;
    AlertDialog.Builder dialogBuilder;
    MenuItem menuItem;
    /**
     * Parsed from the "propertylimit" preferences in onCreate.
     */
    int propertylimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_list);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.property_list);

        SharedPreferences prefs = getSharedPreferences("PIM", MODE_PRIVATE);
        userEmail = prefs.getString("userEmail", null);

        getPropertyList();

        //get areaunit
        SharedPreferences pref = getSharedPreferences("areaunit", MODE_PRIVATE);
        // "Sq. Foot" is used when the "areaunit" preferences have no "unit" entry.
        unita = pref.getString("unit", "Sq. Foot");

        ExtendedFloatingActionButton fab = findViewById(R.id.fab);
        dialogBuilder = new AlertDialog.Builder(this);

        // get property limit
        SharedPreferences ab = getSharedPreferences("propertylimit", MODE_PRIVATE);
        String limit = ab.getString("limit", "3");
        // A stored value that is not a decimal integer makes parseInt throw a
        // NumberFormatException here, outside any try block.
        propertylimit = Integer.parseInt(limit);

        //event to add property
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new, empty model; saving it in the dialog calls PropertyDB.save, which stamps
                // its time.
                addUpdatePropertyDialog("add", new Home_Property());
            }
        });

        //click to view context menu
        listView.setOnItemClickListener(this);
        registerForContextMenu(listView); //get reference to view; view is listview

        EditText etSearch = findViewById(R.id.search); //declare reference to edittext

        //make the search work
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // count<before means text was removed. For example, selecting 3 characters and
                // typing 1 gives before=3, count=1. The adapter then shows the full list until the
                // filter, which always searches the full list, publishes.
                if (count<before){
                    propertyAdapter.resetData();
                }
                // Runs on each keystroke, so the adapter is filtered by the full current text.
                propertyAdapter.getFilter().filter(text.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }

        });
    }

    protected void getPropertyList() {

        PropertyDB propertyDB = new PropertyDB(this);
        // Read from the local store only; rows pulled later by the background sync appear on the
        // next refresh.
        List<Home_Property> propertyList = propertyDB.getAllPropertyList();

        listView = findViewById(R.id.PropertyListView);
        // A new adapter each time, so any search text already typed no longer filters until the
        // user types again.
        propertyAdapter = new PropertyAdapter(this, propertyList);
        listView.setAdapter(propertyAdapter);
        // The empty-state text shows whenever the local read returns no rows, including when that
        // read fails; a delete that leaves no row shows it too.
        if (propertyList.size() == 0) {
            TextView textView = findViewById(R.id.empty);
            textView.setVisibility(View.VISIBLE);
            listView.setEmptyView(textView);
        } else {
            TextView textView = findViewById(R.id.empty);
            textView.setVisibility(View.GONE);
        }

        // Sorted after the empty check, so the order is applied to the adapter's own list.
        sortByDate();
        invalidateOptionsMenu(); // the count in the options menu follows the list

    }

    /**
     * status "update" fills the fields from item and updates it; any other value adds a new row.
     * item is changed in place when saved, and for an edit it is the adapter's own object, so the
     * list row changes before the database write.
     */
    private void addUpdatePropertyDialog( final String status, final Home_Property item) {

        final MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this);
        // The dialog can only be closed with the Save or Cancel button.
        dialogBuilder.setCancelable(false);
        final View layoutView = getLayoutInflater().inflate(R.layout.property_add_update, null);
        dialogBuilder.setView(layoutView);
        final androidx.appcompat.app.AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        //declare views
        final TextView title = layoutView.findViewById(R.id.title);
        final TextInputLayout til1 = layoutView.findViewById(R.id.til1);
        final TextInputLayout til2 = layoutView.findViewById(R.id.til2);
        final TextInputLayout til3 = layoutView.findViewById(R.id.til3);
        final TextInputLayout til4 = layoutView.findViewById(R.id.til4);
        final TextInputLayout til5 = layoutView.findViewById(R.id.til5);
        final TextInputLayout til6 = layoutView.findViewById(R.id.til6);
        final TextInputEditText et1 = layoutView.findViewById(R.id.et1);
        final TextInputEditText et2 = layoutView.findViewById(R.id.et2);
        final TextInputEditText et3 = layoutView.findViewById(R.id.et3);
        final TextInputEditText et4 = layoutView.findViewById(R.id.et4);
        final TextInputEditText et5 = layoutView.findViewById(R.id.et5);
        final TextInputEditText et6 = layoutView.findViewById(R.id.et6);
        final Button saveBtn = layoutView.findViewById(R.id.btn_Save);
        final Button cancelBtn = layoutView.findViewById(R.id.btn_Cancel);
        final Spinner sp1 = layoutView.findViewById(R.id.sp1);
        final Spinner sp2 = layoutView.findViewById(R.id.sp2);

        // get areaunit from string array
        Resources res = getResources();
        // The spinner entries are looked up by their text, so the stored area unit and property
        // type must match these array strings exactly.
        final String[] areaUnit = res.getStringArray(R.array.unit);
        //get property_type from string array
        final String[] typeUnit = res.getStringArray(R.array.property_type);

        // add or update
        if (status.equals("update")) {
            title.setText(R.string.update_property);

            et1.setText(item.getClient_name());
            et2.setText(item.getProperty_address());
            et3.setText(item.getTown());
            et4.setText(item.getPostcode());
            et5.setText(item.getYear_Built());
            et6.setText(item.getSquare_Footage());

            try {
                if (item.getArea_unit() != null && !item.getArea_unit().isEmpty()) {
                    // indexOf gives -1 when the stored text is not in the array; any exception
                    // from setSelection is swallowed by the catch below.
                    int spinnerPosition = Arrays.asList(areaUnit).indexOf(item.getArea_unit());
                    sp1.setSelection(spinnerPosition);
                } else {
                    sp1.setSelection(0);
                }
                if (item.getProperty_type() != null && !item.getProperty_type().isEmpty()) {
                    int spinnerPosition2 = Arrays.asList((typeUnit)).indexOf(item.getProperty_type());
                    sp2.setSelection(spinnerPosition2);
                } else {
                    sp2.setSelection(0);
                }
            } catch (Exception e) {
                //do nothing
            }

        } else {
            // set default / user preferred area unit to spinner
            SettingDB settingDB = new SettingDB(this);
            Home_Settings setting = settingDB.getSetting();
            if (setting.getUnit() != null && !setting.getUnit().isEmpty()) {
                int spinnerPosition = Arrays.asList(areaUnit).indexOf(setting.getUnit());
                sp1.setSelection(spinnerPosition);
            } else {
                sp1.setSelection(0);
            }
        }

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get textInputEditText values and store in the model
                String client = et1.getText().toString(); //et1 is textinputedittext reference
                String address = et2.getText().toString(); //et2 is textinputedittext reference
                String town = et3.getText().toString(); //et3 is textinputedittext reference
                String postcode = et4.getText().toString();//et4 is textinputedittext reference
                String year = et5.getText().toString();//et5 is textinputedittext reference
                String square = et6.getText().toString();//et6 is textinputedittext reference
                String areaUnit = sp1.getSelectedItem().toString();//sp1 is spinner reference
                String propertyType = sp2.getSelectedItem().toString();

                // The fields are checked in order and the first empty one stops the save, so only
                // one error shows per click; fields that pass have their error cleared.
                if (validate(til1, et1)) {
                    return;
                }
                if (validate(til2, et2)) {
                    return;
                }
                if (validate(til3, et3)) {
                    return;
                }
                if (validate(til4, et4)) {
                    return;
                }
                if (validate(til5, et5)) {
                    return;
                }
                if (validate(til6, et6)) {
                    return;
                }

                // The owner email comes from the "PIM" preferences read in onCreate, which is the
                // same email the read query filters on.
                item.setMaster_email(userEmail);
                item.setClient_name(client);
                item.setProperty_address(address);
                item.setTown(town);
                item.setPostcode(postcode);
                item.setYear_Built(year);
                item.setSquare_Footage(square);
                item.setArea_unit(areaUnit);
                item.setProperty_type(propertyType);

                PropertyDB propertyDB = new PropertyDB(PropertyList.this); //get reference to property db class
                if (status.equals("update")) { //check if update was called
                    propertyDB.update(item); //update if true
                } else {
                    propertyDB.save(item); //save if false
                }

                // The write above has already reached the local store, so this reload shows the
                // change.
                getPropertyList(); //refresh list
                alertDialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * sort reorders the adapter and refreshes the list.
     */
    private void sortByDate() {
        try {
            propertyAdapter.sort(new Comparator<Home_Property>() {
                @Override
                public int compare(Home_Property homeProperty, Home_Property t1) {
                    int o1 = homeProperty.getUnix_time(); //timestamp of first item
                    int o2 = t1.getUnix_time(); //timestamp of second item
                    // Subtraction puts the larger timestamp first: for times 100 and 200,
                    // compare(100, 200) gives 100, which is positive, so 200 sorts ahead.
                    return  o2-o1; //newest first
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Natural sort method
    public static int naturalCompare(String a, String b, boolean ignoreCase) {
        if (ignoreCase) {
            a = a.toLowerCase();
            b = b.toLowerCase();
        }

        int lengthFirstStr = a.length();
        int lengthSecondStr = b.length();

        int index1 = 0;
        int index2 = 0;

        // digRec is true while both strings are inside a digit run; num keeps the first difference
        // between digits in that run and is 0 while they match.
        boolean digRec = false;
        int num = 0;

        while (index1 < lengthFirstStr && index2 < lengthSecondStr) {
            char ch1 = a.charAt(index1);
            char ch2 = b.charAt(index2);

            // ASCII digit check
            boolean isDigit1 = ch1 >= '0' && ch1 <= '9';
            boolean isDigit2 = ch2 >= '0' && ch2 <= '9';

            if (digRec) {
                if (isDigit1 && isDigit2) {
                    // Only the first differing digit counts, because runs of equal length are then
                    // ordered by that digit.
                    if (num == 0) num = ch1 - ch2;
                } else {
                    // When one run continues and the other has ended, the longer run is the larger
                    // number. With runs that end together, num decides, or if num is 0 the next
                    // characters are compared.
                    if (isDigit1) return 1;
                    else if (isDigit2) return -1;
                    else if (num != 0) return num;
                    else if (ch1 != ch2) return ch1 - ch2;
                    else digRec = false;
                }
            } else {
                if (isDigit1 && isDigit2) {
                    digRec = true;
                    if (num == 0) num = ch1 - ch2;
                } else if (ch1 != ch2) {
                    return ch1 - ch2;
                }
            }
            index1++;
            index2++;
        }

        // A string that ran out while its digit run was still going is smaller. For example, "a10"
        // against "a9": num is '1'-'9' = -8, the loop stops after index 1, and a.charAt(2) is '0',
        // so the result is 1. With no digit run open, the shorter string sorts first.
        if (digRec) {
            if (lengthFirstStr > lengthSecondStr && a.charAt(lengthSecondStr) >= '0' && a.charAt(lengthSecondStr) <= '9') return  1;
            else if (lengthSecondStr > lengthFirstStr && b.charAt(lengthFirstStr) >= '0' && b.charAt(lengthFirstStr) <= '9') return -1;
            else return num;
        } else {
            return lengthFirstStr - lengthSecondStr;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Built on each menu build, which runs after every invalidateOptionsMenu call.
        PropertyDB propertyDB = new PropertyDB(this);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.property_menu, menu);
        menuItem = menu.findItem(R.id.edit);
        menuItem.setVisible(true);

        // Uses getCount, so the figure is the number of local rows, at most 1000; four rows give
        // the total text followed by "(4)".
        menuItem.setTitle(getString(R.string.total)+"("+propertyDB.getCount()+")");

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The activity must be started with a "value" extra; without it val is null and equals
        // throws.
        String val = getIntent().getStringExtra("value");
        if (val.equals("view")) {
            openContextMenu(view);
        }else {
            String ids = propertyAdapter.getItem(position).getmId();
            Intent intent = new Intent();
            intent.putExtra("id", ids);
            // Gives the caller the tapped property's id under "id" with result code 77.
            setResult(77, intent);
            finish();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        //call superclass impl.
        super.onCreateContextMenu(menu, v, menuInfo);
        //set menu title
        menu.setHeaderTitle(R.string.choose);
        //add the menu items - groupid, itemid, order number, title
        //create callback using v.getId() so that we can identify the clicked menu in onContextItemSelected
        menu.add(Menu.NONE, v.getId(), 0, getString(R.string.update));
        menu.add(Menu.NONE, v.getId(), 2, getString(R.string.delete));
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        View itemView = info.targetView;

        //get position in listview so we can match with list index and delete the correct item
        int index = info.position;
        // ids is kept in a field because the delete confirmation runs later, from a dialog
        // callback.
        ids = propertyAdapter.getItem(index).getmId();
        mSqure = propertyAdapter.getItem(index).getSquare_Footage();
        if (getString(R.string.update).equals(item.getTitle())) {
            addUpdatePropertyDialog("update", propertyAdapter.getItem(index));
        }
        else if (getString(R.string.delete).equals(item.getTitle())) {
            new MaterialAlertDialogBuilder(this).setTitle(R.string.alert).setMessage(R.string.delete_confirm)
                    .setIcon(R.drawable.ic_failed_alert)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // A model holding only the id is enough, because PropertyDB.delete
                            // finds the row by id.
                            Home_Property item = new Home_Property();
                            item.setmId(ids);
                            Home_Property houseproperty = propertyAdapter.getItem(index);
                            // Removing the row from the adapter first updates the screen without a
                            // reload; the store delete follows.
                            propertyAdapter.remove(houseproperty);
                            PropertyDB propertyDB = new PropertyDB(PropertyList.this);
                            propertyDB.delete(item);
                            // The count is read again after the delete, so the empty-state text
                            // appears when the last row is gone.
                            if (propertyDB.getCount() == 0) {
                                findViewById(R.id.empty).setVisibility(View.VISIBLE);
                            }
                            invalidateOptionsMenu();
                        }
                    }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    //do nothing
                }
            }).show();
        }else {
            // Returning false lets the system pass a selection that matches neither title on to
            // other handlers.
            return false;
        }
        return true;
    }

    /**
     * Returns true when the field is empty, or only whitespace, after marking the error and
     * focusing it; callers stop the save on true.
     */
    private boolean validate(TextInputLayout textInputLayout, EditText editText) {
        if (editText.getText().toString().trim().isEmpty()) {
            textInputLayout.setError(getString(R.string.required));
            editText.requestFocus();
            return true;
        } else {
            textInputLayout.setErrorEnabled(false);
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow just closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
