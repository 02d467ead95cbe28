/*
 * Shows country names in a list sorted for the default locale, keeps each name paired with its iso
 * code, and highlights one selected row. The constructor builds and sorts the name and code pairs.
 * getItem reads names from that sorted list, so the rows drawn by ArrayAdapter and the position
 * given to setSelectedCountry both use sorted order. getSelectedCountryCode returns the code at
 * that position.
 */
package com.dalbedex.allianz.aviation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalbedex.allianz.aviation.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CountryListAdapter extends ArrayAdapter<String> {

    private Context context;
    private int selectedPosition = -1;
    private ArrayList<String[]> countryList;

    @Override
    public String getItem(int i) {
        return countryList.get(i)[0];
    }

    /**
     * countryNames and isoCodes must be parallel, and isoCodes at least as long, or the pairing
     * loop throws.
     */
    public CountryListAdapter(Context context, ArrayList<String> countryNames, ArrayList<String> isoCodes){
        super(context, R.layout.country_list_item, R.id.country_list_item_text, countryNames);

        this.context = context;
        // pair each country name with its iso code, and sort by name
        countryList = new ArrayList<>();

        for (int i = 0; i< countryNames.size(); ++i){
            String[] country = {countryNames.get(i), isoCodes.get(i)};
            countryList.add(country);
        }

        // SECONDARY strength ignores case but not accents: "chile" and "Chile" compare equal,
        // while "a" and "ä" sort apart.
        Comparator<String[]> myComparator = new Comparator<String[]>() {
            Collator coll = Collator.getInstance();

            @Override
            public int compare(String[] a, String[] b) {
                coll.setStrength(Collator.SECONDARY);
                return coll.compare(a[0], b[0]);
            }
        };

        Collections.sort( countryList, myComparator );

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        TextView item = (TextView) v.findViewById(R.id.country_list_item_text);

        // Only the stored position gets the white highlight. Every other row is reset to the
        // normal drawable and colors, because a recycled convertView may still carry the
        // highlight.
        if(position==selectedPosition){
            item.setBackgroundColor(context.getResources().getColor(R.color.color_white));
            item.setTextColor(context.getResources().getColor(R.color.color_country_list_item));
        }else{
            item.setBackgroundResource(R.drawable.country_list_item_background);
            item.setTextColor(context.getResources().getColorStateList(R.color.country_list_item_text_color));
        }
        return v;
    }

    /**
     * Only stores the position; a row shows the new highlight the next time getView draws it.
     */
    public void setSelectedCountry(int position){
        selectedPosition = position;
    }

    public String getSelectedCountryCode(){

        if(selectedPosition != -1) {
            return countryList.get(selectedPosition)[1];
        }else
            return null;
    }

    /**
     * Returns the adapter's own sorted list, not a copy, so changes to it change what getItem
     * returns.
     */
    public ArrayList<String[]> giveCountryList(){
        return countryList;
    }
}
