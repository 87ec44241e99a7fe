/*
 * Shows a list of CurrencyTypes rows, each with a code and a country name, and narrows it by a
 * case-insensitive substring match on the country name. All reads go through filteredData, which
 * starts as the very list passed to the constructor. ItemFilter builds a new matching list from
 * the full originalData, and publishResults swaps it in. Each new constraint therefore filters the
 * complete set rather than the previous result.
 */
package com.quamerix.lockapp.aos.module.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.dataobjects.CurrencyTypes;
import com.quamerix.lockapp.aos.module.helpers.TypefaceHelper;

import java.util.ArrayList;
import java.util.List;

public class CountryCodeAdapter extends ArrayAdapter<CurrencyTypes> implements Filterable {

    /**
     * originalData is never reassigned after construction. filteredData is what getCount, getItem
     * and getView read, so the base ArrayAdapter list never decides the row count.
     */
    List<CurrencyTypes> originalData, filteredData;
    private ItemFilter mFilter = new ItemFilter();
    Context context;

    public CountryCodeAdapter(Context context, int resource, List<CurrencyTypes> currencyTypes) {
        super(context, resource, currencyTypes);
        this.context = context;
        originalData = currencyTypes;
        filteredData = originalData;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public int getCount() {
        return filteredData.size();
    }

    @Override
    public CurrencyTypes getItem(int position) {
        return filteredData.get(position);
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            final int size = originalData.size();

            // A null constraint leaves count at 0 and values null, so publishResults shows an
            // empty list. An empty string matches every name, because contains("") is always true.
            if (constraint != null) {

                final ArrayList<CurrencyTypes> nlist = new ArrayList<>(size);

                for (CurrencyTypes country : originalData) {
                    // Example: the constraint "ger" keeps both "Germany" and "Algeria", since both
                    // lowercased names contain "ger". The country code is not searched.
                    if (country.getCountryName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        nlist.add(country);
                    }
                }
                results.values = nlist;
                results.count = nlist.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Zero matches replace the data with a new empty list, so getCount returns 0.
            // Observers then get an invalidated notice instead of a change notice.
            if (results != null && results.count > 0) {
                filteredData = (ArrayList<CurrencyTypes>) results.values;
                notifyDataSetChanged();
            } else {
                filteredData = new ArrayList<>();
                notifyDataSetInvalidated();
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call. Both TextViews get the light typeface after their
        // text is set.
        View rowView = inflater.inflate(R.layout.country_code_dialog_row, parent, false);
        TextView countryCode = (TextView) rowView.findViewById(R.id.country_code);
        TextView countryName = (TextView) rowView.findViewById(R.id.country_name);

        CurrencyTypes currencyTypes = filteredData.get(position);
        countryCode.setText(currencyTypes.getCountryCode());
        countryName.setText(currencyTypes.getCountryName());

        TypefaceHelper.setLightFontOnViews(context, countryCode, countryName);

        return rowView;
    }
}
