/*
 * Second step of the service order wizard: it lists the order's tasks, totals their costs into the
 * part cost field and keeps a grand total of part cost, service, labor and tax current as the user
 * types. Every database read and write is keyed by CreateSO1.so_row_id, so the first step must
 * have set it before this view is built. Tasks are added or edited in CreateSOTask, and each
 * returning activity result rebuilds the list and the totals. When the stepper asks to move on,
 * the order must have at least one task, and the five cost fields are then written back to the
 * stored order.
 */
package com.sylanex.homeinspection.service_order.create_order;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.service_order.Home_ServiceOrder;
import com.sylanex.homeinspection.service_order.ServiceOrderDB;
import com.sylanex.homeinspection.service_order.service_task.CreateSOTask;
import com.sylanex.homeinspection.service_order.service_task.Home_SO_Task;
import com.sylanex.homeinspection.service_order.service_task.SOTaskAdapter;
import com.sylanex.homeinspection.service_order.service_task.SOTaskDB;
import com.sylanex.homeinspection.util.SharedValue;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CreateSO2 extends Fragment implements Step
{
    View rootView;
    SharedValue shared;
    String userEmail;
    /**
     * Defaults to insert, but onCreateView overwrites it from the activity intent, where it can
     * become null; only "update" preloads stored costs.
     */
    String source = "insert";
    ProgressDialog progress_dialog;

    RecyclerView task_ListView;

    /**
     * As initWorkorder and saveDraft use them, et1 to et5 hold part cost, service charge, labor
     * charge, tax and total, all kept as text.
     */
    EditText et1;
    EditText et2;
    EditText et3;
    EditText et4;
    EditText et5;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.so_create2, container, false);

        shared=new SharedValue(getActivity());
        userEmail = shared.getValue("userEmail", null);
        Intent intent = getActivity().getIntent();
        source = intent.getStringExtra("source");

        final MaterialButton btn_task = rootView.findViewById(R.id.btn_task);
        task_ListView = rootView.findViewById(R.id.task_ListView);

        et1 = rootView.findViewById(R.id.et1);
        et2 = rootView.findViewById(R.id.et2);
        et3 = rootView.findViewById(R.id.et3);
        et4 = rootView.findViewById(R.id.et4);
        et5 = rootView.findViewById(R.id.et5);

        btn_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent newView  = new Intent(getActivity(), CreateSOTask.class);
                newView.putExtra("source", "insert");
                newView.putExtra("so_id", CreateSO1.so_row_id);
                // Request code 201 is shared with the edit action; onActivityResult does not check
                // it and rebuilds the task list for any result.
                startActivityForResult(newView,201);
            }
        });

        // The order matters: initWorkorder fills in the stored costs first, then setTaskDetail
        // replaces et1 with the sum of the task costs and recomputes et5, so in update mode the
        // stored part cost gives way to the current tasks.
        initWorkorder();
        setTaskDetail();

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Runs after every edit of the first four fields; et5 is not watched because
                // costCalculation writes to it.
                costCalculation();
            }
        };
        et1.addTextChangedListener(watcher);
        et2.addTextChangedListener(watcher);
        et3.addTextChangedListener(watcher);
        et4.addTextChangedListener(watcher);

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * In update mode, copies the stored cost strings of the order into the five fields; an empty
     * lookup leaves them as they are.
     */
    private void initWorkorder()
    {
        if (source!= null && source.equals("update"))
        {
            ServiceOrderDB woDB = new ServiceOrderDB(getActivity());
            List<Home_ServiceOrder> woList = woDB.getWorkorderListByID(CreateSO1.so_row_id);

            if(woList.size()>0)
            {
                et1.setText(woList.get(0).getPart_cost());
                et2.setText(woList.get(0).getService_charge());
                et3.setText(woList.get(0).getLabor_charge());
                et4.setText(woList.get(0).getTax());
                et5.setText(woList.get(0).getTotal_cost());
            }
        }
    }

    /**
     * Fails with an alert when the order has no tasks; otherwise it saves the current cost fields
     * before reporting success, so leaving this step forward always persists them.
     */
    public boolean validation()
    {
        SOTaskDB taskDB = new SOTaskDB(getActivity());
        List<Home_SO_Task> taskWOList = taskDB.getTaskWOList(CreateSO1.so_row_id);

        if (taskWOList.size()<1)
        {
            alertDialog(getString(R.string.create_at_least_one_task));
            return false;
        }
        else
        {
            saveDraft();
            return true;
        }
    }

    /**
     * Rebuilds the list and the part cost from the database on every call, which makes it the
     * refresh path after edits, removals and returning activities.
     */
    public void setTaskDetail()
    {
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        task_ListView.setLayoutManager(mLayoutManager);

        SOTaskDB taskDB = new SOTaskDB(getActivity());
        List<Home_SO_Task> taskWOList = taskDB.getTaskWOList(CreateSO1.so_row_id);



        // Null or blank task costs are skipped. For example, costs "10", "" and "2.5" add up to
        // 12.5 and et1 shows "12.5"; with no tasks it shows "0.0".
        float allCost=0;
        for (Home_SO_Task mData : taskWOList)
        {
            String cost = mData.getCost();
            if (cost!=null && !cost.isEmpty())
            {
                allCost = allCost+Float.parseFloat(cost);
            }
        }
        et1.setText(""+allCost);

        // On the first call from onCreateView the text watchers are not attached yet, so the total
        // has to be recalculated here explicitly; on later calls the watcher also fires when et1
        // changes.
        costCalculation();


        // newest task first
        Collections.sort(taskWOList, new Comparator<Home_SO_Task>()
        {
            // If either date fails to parse, the pair counts as equal, so such tasks have no
            // defined place among the others.
            public int compare(Home_SO_Task o1, Home_SO_Task o2) {
                String a = o1.getCreated_date();
                String b = o2.getCreated_date();

                try
                {
                    DateFormat createdFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date con1 = createdFormat.parse(a);
                    Date con2 = createdFormat.parse(b);

                    return con2.compareTo(con1);
                }
                catch (Exception e)
                {
                    return 0;
                }
            }
        });

        final SOTaskAdapter soTaskAdapter = new SOTaskAdapter(getActivity(), taskWOList);
        task_ListView.setAdapter(soTaskAdapter);


        soTaskAdapter.setClickListener(new SOTaskAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, final int position)
            {
                // The task is captured here so the menu actions still refer to the tapped row
                // after the popup opens.
                final Home_SO_Task oItem = soTaskAdapter.getItem(position);

                PopupMenu popup = new PopupMenu(getActivity(), view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.action_menu, popup.getMenu());
                popup.show();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        // Menu entries are told apart by their order value: order 1 opens the task
                        // editor in update mode with this task's id, order 2 asks before removing
                        // it, and any other entry is consumed without action.
                        if (item.getOrder()==1)
                        {
                            Intent newView  = new Intent(getActivity(), CreateSOTask.class);
                            newView.putExtra("source", "update");
                            newView.putExtra("so_id", CreateSO1.so_row_id);
                            newView.putExtra("task_id", oItem.getmId());
                            startActivityForResult(newView,201);
                        }
                        else if (item.getOrder()==2)
                        {
                            new MaterialAlertDialogBuilder(getActivity())
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            String row_id = oItem.getmId();

                                            // The row and its record go, then setTaskDetail
                                            // recomputes et1 and et5 without the task's cost.
                                            soTaskAdapter.removeItem(position);

                                            SOTaskDB taskDB = new SOTaskDB(getActivity());
                                            taskDB.delete(row_id);
                                            setTaskDetail();

                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                        return true;
                    }
                });
            }
        });

        soTaskAdapter.setStatusClickListener(new SOTaskAdapter.StatusClickListener()
        {
            @Override
            public void onClick(View view, final int position)
            {
                final Home_SO_Task oItem = soTaskAdapter.getItem(position);

                PopupMenu popup = new PopupMenu(getActivity(), view);
                // force the status icons to be shown in the popup
                try {
                    Method setForceIcons = popup.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setForceIcons.setAccessible(true);
                    setForceIcons.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    // If the reflective call fails, the error is printed and the menu still opens,
                    // just without icons.
                    e.printStackTrace();
                }


                popup.getMenuInflater().inflate(R.menu.so_task_status_menu, popup.getMenu());
                popup.show();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {


                        // The task is reloaded by id and its status is set to the chosen entry's
                        // order value as text (order 3 stores "3"), then saved, and only that row
                        // is redrawn, without re-sorting or recomputing costs.
                        final String task_row_id = oItem.getmId();
                        SOTaskDB taskDB = new SOTaskDB(getActivity());
                        Home_SO_Task taskModel = taskDB.getTaskModelById(task_row_id);
                        taskModel.setStatus(""+menuItem.getOrder());
                        taskDB.update(taskModel);
                        soTaskAdapter.updateItem(position, taskModel);

                        return true;
                    }
                });
            }
        });
    }


    /**
     * Sums the four input fields into et5, counting a blank field as zero; for example "12.5",
     * "3", "" and "1" give 16.5, and et5 shows "16.5". When a field does not parse, et5 keeps its
     * previous value.
     */
    private void costCalculation()
    {
        String part_cost = et1.getText().toString();
        String service_charge = et2.getText().toString();
        String labor_charge = et3.getText().toString();
        String tax = et4.getText().toString();

        if(part_cost.isEmpty()){ part_cost="0"; }
        if(service_charge.isEmpty()){ service_charge="0"; }
        if(labor_charge.isEmpty()){ labor_charge="0"; }
        if(tax.isEmpty()){ tax="0"; }

        float total;
        try
        {
            total = Float.parseFloat(part_cost)+
                    Float.parseFloat(service_charge)+
                    Float.parseFloat(labor_charge)+
                    Float.parseFloat(tax);
        }
        catch (NumberFormatException e)
        {
            // a partly typed number such as "." is not complete yet
            return;
        }

        et5.setText(""+total);
    }
    /**
     * Writes the five fields verbatim as text into the order loaded by CreateSO1.so_row_id, with
     * no parsing, so the total saved is whatever costCalculation last put in et5.
     */
    private void saveDraft()
    {
        String part_cost = et1.getText().toString();
        String service_charge = et2.getText().toString();
        String labor_charge = et3.getText().toString();
        String tax = et4.getText().toString();
        String total_cost = et5.getText().toString();

        ServiceOrderDB woDB = new ServiceOrderDB(getActivity());
        Home_ServiceOrder wo = woDB.getWoModelByID(CreateSO1.so_row_id);

        wo.setPart_cost(part_cost);
        wo.setService_charge(service_charge);
        wo.setLabor_charge(labor_charge);
        wo.setTax(tax);
        wo.setTotal_cost(total_cost);

        woDB.update(wo);
    }

    /**
     * Shows a one-button alert with the given message, used here to report a failed step check.
     */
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Rebuilds the list before delegating, so that tasks added or edited in CreateSOTask show
        // up whatever the request or result code.
        setTaskDetail();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true when the trimmed text is blank, after marking the layout with a required error
     * and focusing the field; otherwise it clears the error and returns false.
     */
    private boolean validate(TextInputLayout layout, EditText editText)
    {
        if (editText.getText().toString().trim().isEmpty())
        {
            layout.setError(getString(R.string.required));
            editText.requestFocus();
            return true;
        }
        else
        {
            layout.setErrorEnabled(false);
            return false;
        }
    }

    @Override
    public void onSelected() {}

    /**
     * A null result lets the stepper move on; a non-null error keeps the user on this step, where
     * validation has already shown its alert.
     */
    @Override
    public VerificationError verifyStep()
    {
        VerificationError newErr = new VerificationError("");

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
