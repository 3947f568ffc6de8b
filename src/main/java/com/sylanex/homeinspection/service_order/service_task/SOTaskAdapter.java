/*
 * Binds a list of Home_SO_Task entries to the so_task_row layout in a RecyclerView. The adapter
 * keeps the caller's list reference itself, so removeItem, addItem and updateItem change that list
 * and then notify the view. Row clicks go to two optional listeners set after construction: the
 * action icon reports to the ItemClickListener, and the rest of the row to the
 * StatusClickListener.
 */
package com.sylanex.homeinspection.service_order.service_task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.homeinspection.R;

import java.util.List;

public class SOTaskAdapter extends RecyclerView.Adapter<SOTaskAdapter.MyViewHolder> {
    /**
     * The caller's list object, used directly for binding, counting and every change.
     */
    private List<Home_SO_Task> taskModelList;
    private  ItemClickListener clickListener;
    private StatusClickListener statusClickListener;
    private Context mContext;

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv1, tv2, tv3, tv4, tv_cost;
        ImageView action;

        MyViewHolder(View view) {
            super(view);
            tv1 = view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
            tv3 = view.findViewById(R.id.tv3);
            tv4 = view.findViewById(R.id.tv4);
            tv_cost = view.findViewById(R.id.tv_cost);

            action = view.findViewById(R.id.action);
            // The action icon reports to clickListener, the rest of the row to statusClickListener.
            // getAdapterPosition can be RecyclerView.NO_POSITION while the layout is changing, and
            // the listener receives it unchanged.
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null)
                        clickListener.onClick(v, getAdapterPosition());
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (statusClickListener != null)
                        statusClickListener.onClick(v, getAdapterPosition());
                }
            });
        }
    }


    public SOTaskAdapter(Context context, List<Home_SO_Task> taskList) {
        this.taskModelList = taskList;
        this.mContext = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.so_task_row, viewGroup, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // Each value gets a " : " prefix. For example, quantity "3" with unit "pcs" shows " : 3
        // pcs".
        Home_SO_Task model = taskModelList.get(position);
        holder.tv1.setText(" : " + model.getTask_name());
        holder.tv2.setText(" : " + model.getPart_name());
        // A null or empty quantity shows " : 0" and the unit is left out.
        if (model.getQuantity() != null && !model.getQuantity().isEmpty()) {
            holder.tv3.setText(" : " + model.getQuantity() + " " + model.getUnit());
        } else {
            holder.tv3.setText(" : 0");
        }

        // A null or empty cost shows " : 0".
        if (model.getCost() != null && !model.getCost().isEmpty()) {
            holder.tv_cost.setText(" : " + model.getCost());
        } else {
            holder.tv_cost.setText(" : 0");
        }

        // The note is shown without the " : " prefix.
        holder.tv4.setText(model.getNote());
    }

    @Override
    public int getItemCount() {
        return taskModelList.size();
    }

    /**
     * p must be a valid index into the list. Only that row is animated out.
     */
    public void removeItem(int p) {
        taskModelList.remove(p);
        notifyItemRemoved(p);
    }

    public Home_SO_Task getItem(int position) {
        return taskModelList.get(position);
    }

    /**
     * New tasks go to the top at index 0. The whole list is redrawn.
     */
    public void addItem(Home_SO_Task model) {
        taskModelList.add(0, model);
        notifyDataSetChanged();
    }

    public void updateItem(int position, Home_SO_Task model) {
        taskModelList.set(position, model);
        // The model is passed as the change payload for this one row.
        notifyItemChanged(position, model);
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public interface StatusClickListener {
        void onClick(View view, int position);
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setStatusClickListener(StatusClickListener statusClickListener) {
        this.statusClickListener = statusClickListener;
    }
}
