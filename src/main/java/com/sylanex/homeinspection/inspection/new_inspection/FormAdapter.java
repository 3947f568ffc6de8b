/*
 * Backs a searchable RecyclerView of checklist templates, one row per item showing a running
 * number, the template name and its description. The list passed to the constructor is kept whole
 * for searching, while a second reference holds the rows now shown; the two start out as the same
 * list. getFilter's filter builds a matching list from the whole one, and publishResults makes it
 * the shown list and refreshes the view. Row clicks go to the ItemClickListener with the row's
 * current position, which getItem turns back into the item.
 */
package com.sylanex.homeinspection.inspection.new_inspection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.checklist.inspection_form.Home_Checklist1;

import java.util.ArrayList;
import java.util.List;

public class FormAdapter extends RecyclerView.Adapter<FormAdapter.MyViewHolder>  implements Filterable {

    /**
     * inspectionFormList is what rows, getItemCount and getItem use; inspectionFormListFilter
     * always keeps the full list, which every search starts from.
     */
    private List<Home_Checklist1> inspectionFormList,inspectionFormListFilter;
    private ItemClickListener clickListener;
    private Context mContext;
    private Filter oFilter;

    public FormAdapter(Context context, List<Home_Checklist1> inspectionFormList) {
        this.inspectionFormList = inspectionFormList;
        this.inspectionFormListFilter = inspectionFormList;
        mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inspection_form_row, parent, false);
        return new MyViewHolder(itemView);
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView tv1,tv2,tv3;
        LinearLayout layout;

        MyViewHolder(View v) {
            super(v);
            tv1 = itemView.findViewById(R.id.tv1);
            tv2 = itemView.findViewById(R.id.tv2);
            tv3 = itemView.findViewById(R.id.tv3);
            layout=itemView.findViewById(R.id.layout);
        }


        void bind(Home_Checklist1 r, final int position){

            // The number follows the position in the shown list, so position 2 reads "3." and
            // numbering restarts at "1." after a search.
            tv1.setText((position+1)+".");
            tv2.setText(r.getTemplate_name());
            tv3.setText(r.getDescription());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(clickListener!=null){
                        // The position is read when the click happens rather than captured at bind
                        // time, so it is the row's current place in the shown list, the same index
                        // getItem expects.
                        clickListener.onClick(view,getAdapterPosition());
                    }
                }
            });


        }


    }

    /**
     * The index is into the shown, possibly filtered, list, matching the positions handed to the
     * click listener.
     */
    public Home_Checklist1 getItem(int i){
        return inspectionFormList.get(i);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.bind(inspectionFormList.get(position) ,position);
    }


    @Override
    public int getItemCount() {
        return inspectionFormList.size();
    }

    public void setClickListener(ItemClickListener itemClickListener){
        this.clickListener = itemClickListener;
    }

    /**
     * The full list is restored without notifyDataSetChanged, so the caller must refresh the view
     * before the rows change.
     */
    public void resetData() {
        inspectionFormList = inspectionFormListFilter;
    }

    @Override
    public Filter getFilter() {
        // A single filter is made on first use and reused for every later search.
        if(oFilter == null) {
            oFilter = new seaerchFilter();
        }
        return oFilter;
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }


    private class seaerchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Filter runs this step off the main thread; it only reads the full list and leaves
            // changes to adapter state to publishResults.
            FilterResults oReturn = new FilterResults();
            if (constraint != null && constraint.length()!=0) {



                final List<Home_Checklist1> results = new ArrayList<Home_Checklist1>();
                // Searches the full list, so a shorter or changed query finds rows an earlier query
                // hid.
                for (Home_Checklist1 list : inspectionFormListFilter){
                    // The match ignores case and looks for a substring, name first and then
                    // description; else-if keeps a row from being added twice when both match, so
                    // "kit" finds "Kitchen" once.
                    if (list.getTemplate_name().toUpperCase().contains(constraint.toString().toUpperCase()))
                        results.add(list);

                    else if(list.getDescription()!=null && list.getDescription().toUpperCase().contains(constraint.toString().toUpperCase()))
                        results.add(list);
                }



                oReturn.values = results;
                oReturn.count = results.size();

            } else {
                // A null or empty query gives back the full list, so clearing the search shows
                // every template again.
                oReturn.values = inspectionFormListFilter;
                oReturn.count = inspectionFormListFilter.size();
            }
            return oReturn;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // With no matches the shown list still becomes the empty result, so the rows clear as
            // well as the no-result toast appearing.
            if (results.count == 0) {
                Toast.makeText(mContext, mContext.getString(R.string.noResult), Toast.LENGTH_SHORT).show();
                inspectionFormList = (List<Home_Checklist1>) results.values;
                notifyDataSetChanged();
            } else {
                inspectionFormList = (List<Home_Checklist1>) results.values;
                notifyDataSetChanged();
            }

        }
    }

}
