/*
 * Lists the values of one filter category and keeps their checked state in a shared
 * FilterDefaultMultipleListModel list. A click is forwarded through OnItemClickListener as an
 * index in the full list. The caller then passes that index to setItemSelected, which applies the
 * rules for the category in type, informs IOnRecordFilterValueClickListener and redraws. For the
 * from and to date rows, setItemSelected opens a date-time picker instead, and the picker
 * listeners write the chosen time into the model. A text filter narrows what is shown through
 * dataList, while filterModels keeps the complete list.
 */
package com.renvovo.adapter;

import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovo.R;
import com.renvovo.interfaces.IOnRecordFilterValueClickListener;
import com.renvovo.model.FilterDefaultMultipleListModel;
import com.renvovo.model.MainFilterModel;
import com.renvovo.ui.customdatetimepicker.SlideDateTimeListener;
import com.renvovo.ui.customdatetimepicker.SlideDateTimePicker;
import com.renvovo.util.RenvovoCommonUtilities;
import com.renvovo.util.Constants;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FilterValuesAdapter extends RecyclerView.Adapter<FilterValuesAdapter.ValueViewHolder>  implements Filterable {


    private final FragmentActivity context;
    /**
     * Complete value list; every state change and index lookup in this adapter goes through it.
     */
    private final ArrayList<FilterDefaultMultipleListModel> filterModels;
    /**
     * Rows actually displayed: the same list object as filterModels until ValueFilter publishes a
     * narrowed copy.
     */
    private List<FilterDefaultMultipleListModel> dataList;
    private ValueFilter valueFilter;
    /**
     * Category of this adapter, compared with MainFilterModel.TIME_DATE and MainFilterModel.CAMERA
     * to choose the selection rules.
     */
    private final int type;
    private final int resource;
    private OnItemClickListener mItemClickListener;
    private IOnRecordFilterValueClickListener mListener;

    public FilterValuesAdapter(final FragmentActivity context, int resource, ArrayList<FilterDefaultMultipleListModel> filterModels, int type, IOnRecordFilterValueClickListener mListener) {
        this.context = context;
        this.filterModels = filterModels;
        this.dataList = filterModels;
        this.resource = resource;
        this.type = type;
        this.mListener = mListener;
    }

    @Override
    public ValueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(resource, parent, false);
        return new ValueViewHolder(view, type);
    }

    @Override
    public void onBindViewHolder(final ValueViewHolder holder, final int position) {

        // Binding reads dataList, so position here is a position in the filtered view, not in
        // filterModels.
        holder.subCategoryName.setText(dataList.get(position).getName());
        if (dataList.get(position).isChecked()) {
            holder.subCategoryName.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            holder.subCategoryName.setTypeface(holder.subCategoryName.getTypeface(), Typeface.BOLD);


            // Rows whose id is 3 or 4 keep the date icon whether checked or not; every other
            // checked row gets the checkmark.
            if(dataList.get(position).getId() != -1 &&
                    (dataList.get(position).getId() == 3 || dataList.get(position).getId() == 4)) {
                holder.cbSelected.setImageResource(R.drawable.ic_date);
                holder.cbSelected.setVisibility(View.VISIBLE);
            }else{
                holder.cbSelected.setImageResource(R.drawable.ic_checkmark_selected);
                holder.cbSelected.setVisibility(View.VISIBLE);

                // During binding, a checked row with any other id except -1 resets both date
                // entries in filterModels to unchecked and not date-selected, with no date and
                // their default titles.
                if(dataList.get(position).getId() != -1){
                    filterModels.get(Constants.FROM_DATE_POSITION).setFromDate(null);
                    filterModels.get(Constants.FROM_DATE_POSITION).setDateSelected(false);
                    filterModels.get(Constants.FROM_DATE_POSITION).setChecked(false);
                    filterModels.get(Constants.TO_DATE_POSITION).setChecked(false);
                    filterModels.get(Constants.TO_DATE_POSITION).setDateSelected(false);
                    filterModels.get(Constants.TO_DATE_POSITION).setToDate(null);

                    filterModels.get(Constants.FROM_DATE_POSITION).setName(context.getString(R.string.title_from_time_date));
                    filterModels.get(Constants.TO_DATE_POSITION).setName(context.getString(R.string.title_to_time_date));
                }

            }

        } else {
            holder.subCategoryName.setTextColor(ContextCompat.getColor(context, R.color.edit_text_border_color));
            holder.subCategoryName.setTypeface(null, Typeface.NORMAL);

            // An unchecked date row still turns accent and bold once a date has been picked for
            // it, as recorded by isDateSelected.
            if(dataList.get(position).getId() != -1 &&
                    (dataList.get(position).getId() == 3 || dataList.get(position).getId() == 4)) {
                holder.cbSelected.setImageResource(R.drawable.ic_date);
                holder.cbSelected.setVisibility(View.VISIBLE);
                if(dataList.get(position).isDateSelected()){
                    holder.subCategoryName.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                    holder.subCategoryName.setTypeface(holder.subCategoryName.getTypeface(), Typeface.BOLD);
                }
            }else{
                // GONE hides the checkmark entirely for unchecked non-date rows.
                holder.cbSelected.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Position is an index in filterModels; -1 does nothing, not even the listener callback or the
     * refresh.
     */
    public void setItemSelected(int position) {

        if(position != -1){
            if(type == MainFilterModel.TIME_DATE) {
                filterModels.get(position).setSelectedDateTime(filterModels.get(position).getSelectedDateTime());

                // Rows whose name differs from the clicked row's name are unchecked as the loop
                // passes them. The clicked row is toggled when it is position 0, 1 or 2. For the
                // from or to date positions the loop stops at the matching row after opening the
                // picker, so later rows keep their state.
                for(FilterDefaultMultipleListModel value : filterModels){
                    if(value.getName().equals(filterModels.get(position).getName())) {


                        if (position == Constants.FROM_DATE_POSITION || position == Constants.TO_DATE_POSITION) {
                            openAndSetDate(position);
                            break;

                        } else  if(position == 0 || position == 1 || position == 2){
                            filterModels.get(position).setChecked(!filterModels.get(position).isChecked());
                        }
                    }else{
                        if(value.isChecked()){
                            value.setChecked(false);
                        }
                    }
                }


            }else {
                 if(type == MainFilterModel.CAMERA){
                     // Position 0 acts as an all-cameras entry: clicking it checks every row when
                     // it was unchecked and unchecks every row when it was checked.
                     if(position == 0){
                         if(filterModels.get(position).isChecked()){
                             for(FilterDefaultMultipleListModel value : filterModels){
                                 value.setChecked(false);
                             }
                         }else{
                             for(FilterDefaultMultipleListModel value : filterModels){
                                 value.setChecked(true);
                             }
                         }
                     }else{
                         // Unchecking one camera also unchecks entry 0. Checking one sets entry 0
                         // only if every other row is now checked. Example: in a four-row list
                         // with rows 1 and 2 checked, checking row 3 also checks row 0; with only
                         // row 1 checked, it does not.
                         if (filterModels.get(position).isChecked()) {
                             filterModels.get(0).setChecked(false);
                             filterModels.get(position).setChecked(!filterModels.get(position).isChecked());
                         }else {
                             filterModels.get(position).setChecked(!filterModels.get(position).isChecked());
                             boolean allCamerasChecked = true;
                             for(int i = 0; i < filterModels.size(); i++){
                                 if(i != 0 && !filterModels.get(i).isChecked()){
                                     allCamerasChecked = false;
                                     break;
                                 }
                             }
                             if(allCamerasChecked){
                                 filterModels.get(0).setChecked(true);
                             }
                         }
                     }
                 }else{
                     // Other categories simply toggle the clicked row on its own.
                     filterModels.get(position).setChecked(!filterModels.get(position).isChecked());
                 }
            }
            // The callback fires after every non-negative click, including date rows, before the
            // picker has returned a date.
            mListener.OnRecordFilterValueClickListener(type);
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mItemClickListener = onItemClickListener;
    }

    /**
     * Runs when the from picker returns a date. It stores a label with the formatted date and the
     * time in milliseconds as a string, and marks the row date-selected and checked.
     */
    private SlideDateTimeListener from_listener = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(Date date)
        {
            filterModels.get(Constants.FROM_DATE_POSITION).setName(context.getString(R.string.title_from) + " "+ Constants.FROM_TO_RECORD_FILTER_DATE_FORMAT.format(date));
            filterModels.get(Constants.FROM_DATE_POSITION).setFromDate(String.valueOf(date.getTime()));
            filterModels.get(Constants.FROM_DATE_POSITION).setDateSelected(true);
            filterModels.get(Constants.FROM_DATE_POSITION).setChecked(true);

            // If no to date is picked yet, setItemSelected is called for the to row; for a time
            // and date adapter that opens the to picker and also fires the listener and a refresh
            // on its own.
            if(!filterModels.get(Constants.TO_DATE_POSITION).isDateSelected()){
                setItemSelected(Constants.TO_DATE_POSITION);
            }
            mListener.OnRecordFilterValueClickListener(type);
            notifyDataSetChanged();
        }

        // Cancelling leaves the model unchanged.
        @Override
        public void onDateTimeCancel()
        {

        }

    };

    private SlideDateTimeListener to_listener = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(Date date)
        {
            filterModels.get(Constants.TO_DATE_POSITION).setName(context.getString(R.string.title_to) + " " + Constants.FROM_TO_RECORD_FILTER_DATE_FORMAT.format(date));
            filterModels.get(Constants.TO_DATE_POSITION).setChecked(true);
            filterModels.get(Constants.TO_DATE_POSITION).setDateSelected(true);
            filterModels.get(Constants.TO_DATE_POSITION).setToDate(String.valueOf(date.getTime()));

            // Mirror of from_listener: prompts for the from date when it is still missing.
            if(!filterModels.get(Constants.FROM_DATE_POSITION).isDateSelected()){
                setItemSelected(Constants.FROM_DATE_POSITION);
            }
            mListener.OnRecordFilterValueClickListener(type);
            notifyDataSetChanged();

            // The stored from time is parsed back from its millisecond string and passed to
            // compareTwoDates. The outcome of that call is not read here, and any parse or compare
            // exception is printed and swallowed.
            if(filterModels.get(Constants.FROM_DATE_POSITION).getFromDate() != null && !TextUtils.isEmpty(filterModels.get(Constants.FROM_DATE_POSITION).getFromDate())){

                try{
                    Date minDate = new Date(Long.parseLong(filterModels.get(Constants.FROM_DATE_POSITION).getFromDate()));
                    RenvovoCommonUtilities.compareTwoDates(minDate, date);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onDateTimeCancel()
        {

        }
    };

    /**
     * Both pickers start at the current time and receive the current time as their maximum date; a
     * position that is neither date position opens nothing.
     */
    private void openAndSetDate(int position){
        if(position == Constants.FROM_DATE_POSITION){

            new SlideDateTimePicker.Builder(context.getSupportFragmentManager())
                    .setListener(from_listener)
                    .setInitialDate(new Date())
                    .setMaxDate(new Date())
                    .build()
                    .show();

        }else if(position == Constants.TO_DATE_POSITION){
            new SlideDateTimePicker.Builder(context.getSupportFragmentManager())
                    .setListener(to_listener)
                    .setInitialDate(new Date())
                    .setMaxDate(new Date())
                    .build()
                    .show();
        }
    }


    @Override
    public Filter getFilter() {

        // Created lazily on first use and reused for every later filter call.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }

        return valueFilter;
    }

    private class ValueFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the
        //constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // Matching is a case-insensitive substring search on names in filterModels; for
            // example, the constraint "cam" matches the name "Camera 2". A null or empty
            // constraint returns filterModels itself, which restores the full list.
            if (constraint != null && constraint.length() > 0) {
                List<FilterDefaultMultipleListModel> filterList = new ArrayList<FilterDefaultMultipleListModel>();

                for (int i = 0; i < filterModels.size(); i++) {
                    if ( (filterModels.get(i).getName().toUpperCase() )
                            .contains(constraint.toString().toUpperCase())) {
                        filterList.add(filterModels.get(i));
                    }
                }

                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = filterModels.size();
                results.values = filterModels;
            }
            return results;

        }


        //Invoked in the UI thread to publish the filtering results in the
        //user interface.
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Swapping dataList changes what binding and getItemCount see; filterModels itself is
            // untouched.
            dataList = (List<FilterDefaultMultipleListModel>) results.values;
            notifyDataSetChanged();
        }
    }


    public class ValueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int type;
        private TextView subCategoryName;
        private View colorView;
        private ImageView cbSelected;


        ValueViewHolder(View itemView, int type) {
            super(itemView);
            itemView.setOnClickListener(this);
            subCategoryName = itemView.findViewById(R.id.txt_item_list_title);
            colorView = itemView.findViewById(R.id.colored_bar);
            cbSelected = itemView.findViewById(R.id.cbSelected);
            this.type = type;


        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // Translates the displayed position to the index of the first element in
                // filterModels equal to the shown model. This way setItemSelected receives a
                // full-list index even while a search narrows the view.
                mItemClickListener.onItemClick(v, filterModels.indexOf(dataList.get(getPosition())));
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
