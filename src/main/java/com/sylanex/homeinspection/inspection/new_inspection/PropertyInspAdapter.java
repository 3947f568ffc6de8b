/*
 * Backs a searchable RecyclerView of properties, each row showing client name, address with town
 * and postcode, year built, floor area with its unit, and property type. It follows the same
 * two-reference pattern as the template list: one list stays whole for searching while the other
 * is what rows and positions use, and both point at the constructor's list to begin with.
 * Searching matches client name, address, postcode or town, and publishResults swaps the shown
 * list and redraws. A row click reports the row's current position to the ItemClickListener, which
 * getItem maps back to the property.
 */
package com.sylanex.homeinspection.inspection.new_inspection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.property.Home_Property;

import java.util.ArrayList;
import java.util.List;

public class PropertyInspAdapter extends RecyclerView.Adapter<PropertyInspAdapter.MyViewHolder>  implements Filterable {

    /**
     * inspectionFormList drives binding, getItemCount and getItem; inspectionFormListFilter always
     * holds the full property list that searches read.
     */
    private List<Home_Property> inspectionFormList,inspectionFormListFilter;
    private ItemClickListener clickListener;
    private Context mContext;
    private Filter oFilter;

    public PropertyInspAdapter(Context context, List<Home_Property> inspectionFormList) {
        this.inspectionFormList = inspectionFormList;
        this.inspectionFormListFilter = inspectionFormList;
        mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.property_row, parent, false);
        return new MyViewHolder(itemView);
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView tv1,tv2,tv3,tv4,tv5,select;
        ImageView action;

        MyViewHolder(View v) {
            super(v);
            tv1 = itemView.findViewById(R.id.tv1);
            tv2 = itemView.findViewById(R.id.tv2);
            tv3 = itemView.findViewById(R.id.tv3);
            tv4 = itemView.findViewById(R.id.tv4);
            tv5 = itemView.findViewById(R.id.tv5);
            select = itemView.findViewById(R.id.select);
            action = itemView.findViewById(R.id.action);
        }


        void bind(Home_Property inspectionForm, final int position){

            tv1.setText(inspectionForm.getClient_name());
            // Shown as "<address> <town>-<postcode>", joined by string concatenation, so any null
            // part appears as the text "null".
            tv2.setText(inspectionForm.getProperty_address()+" "+inspectionForm.getTown()+"-"+inspectionForm.getPostcode());
            tv3.setText(inspectionForm.getYear_Built());
            // Floor area and its unit are joined with a space, the number first.
            tv4.setText(inspectionForm.getSquare_Footage()+" "+inspectionForm.getArea_unit());
            tv5.setText(inspectionForm.getProperty_type());


            // Both visibilities are set on every bind, so a recycled row always shows the select
            // label and never the action icon, whatever it showed before.
            action.setVisibility(View.GONE);
            select.setVisibility(View.VISIBLE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(clickListener!=null){
                        // The position is taken when the row is clicked, so after a search it
                        // indexes the filtered list, matching getItem.
                        clickListener.onClick(view,getAdapterPosition());
                    }
                }
            });


        }


    }

    /**
     * Indexes the shown list, so it must be given positions from this adapter's current rows.
     */
    public Home_Property getItem(int i){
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
     * The full list comes back without a refresh call; the caller must notify the view for rows to
     * change.
     */
    public void resetData() {
        inspectionFormList = inspectionFormListFilter;
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused afterwards, so every search goes through the same
        // filter.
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
            // Runs on a worker thread inside Filter; only a new result list is built here, and
            // adapter fields are left to publishResults.
            FilterResults oReturn = new FilterResults();
            if (constraint != null && constraint.length()!=0) {


                final List<Home_Property> results = new ArrayList<Home_Property>();
                // Matches are taken from the full list, so a shorter or changed query finds
                // properties an earlier query left out.
                for (Home_Property list : inspectionFormListFilter){
                    // Each check ignores case and looks for a substring, tried in the order client
                    // name, address, postcode, town; the else-if chain adds a property once even
                    // if several fields match, so "lee" matching both name and town adds one row.
                    if (list.getClient_name().toUpperCase().contains(constraint.toString().toUpperCase()))
                        results.add(list);

                    else if(list.getProperty_address()!=null && list.getProperty_address().toUpperCase().contains(constraint.toString().toUpperCase()))
                        results.add(list);

                    else if(list.getPostcode()!=null && list.getPostcode().toUpperCase().contains(constraint.toString().toUpperCase()))
                        results.add(list);

                    else if(list.getTown()!=null && list.getTown().toUpperCase().contains(constraint.toString().toUpperCase()))
                        results.add(list);


                }



                oReturn.values = results;
                oReturn.count = results.size();

            } else {
                // A null or empty query returns the full list, which is how clearing the search
                // box brings back all properties.
                oReturn.values = inspectionFormListFilter;
                oReturn.count = inspectionFormListFilter.size();
            }
            return oReturn;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Zero matches still make the empty result the shown list, so the rows clear and a
            // no-result toast is shown.
            if (results.count == 0) {
                Toast.makeText(mContext, mContext.getString(R.string.noResult), Toast.LENGTH_SHORT).show();
                inspectionFormList = (List<Home_Property>) results.values;
                notifyDataSetChanged();
            } else {
                inspectionFormList = (List<Home_Property>) results.values;
                notifyDataSetChanged();
            }

        }
    }

}
