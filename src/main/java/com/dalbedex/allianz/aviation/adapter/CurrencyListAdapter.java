/*
 * Lists currency names from a CurrencyContentHandler, sorted by German collation, and looks up the
 * rate, code and symbol for a name. The constructor builds two maps keyed by name from the
 * handler's parallel name, code and rate lists before sorting, so lookups by name stay correct
 * after the row order changes. A position must be set with setSelectedCurrency before any lookup
 * method returns non-null. getCurrencyPosition works the other way, from a country iso code to a
 * row.
 */
package com.dalbedex.allianz.aviation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dalbedex.allianz.aviation.R;
import com.dalbedex.allianz.aviation.fragments.currencycalc.CurrencyContentHandler;
import com.dalbedex.allianz.aviation.utils.LogUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CurrencyListAdapter extends ArrayAdapter<String> {
    private int selectedPosition = -1;
    private Map<CharSequence, Double> rateMapping;
    private Map<CharSequence, CharSequence> codeMapping;

    private ArrayList<String> currency_names;
    private ArrayList<String> currency_codes;

    public CurrencyListAdapter(Context context, CurrencyContentHandler currencyContent){
        super(context, R.layout.currencycalculator_spinner_item_layout, currencyContent.getParsedCurrencyNames());
        this.rateMapping = new HashMap<CharSequence, Double>();
        this.codeMapping = new HashMap<CharSequence, CharSequence>();

        this.currency_names = currencyContent.getParsedCurrencyNames();
        this.currency_codes = currencyContent.getParsedCurrencyCodes();
        ArrayList<Double> currency_rates = currencyContent.getParsedCurrencyRates();

        // populate two mappings keyed by currency name: one for rates and one for codes,
        // so both can be retrieved by the same key.
        for(int i =0; i< currency_names.size(); ++i){
            this.rateMapping.put(currency_names.get(i), currency_rates.get(i));
            this.codeMapping.put(currency_names.get(i),currency_codes.get(i));
        }

        Comparator<CharSequence> myComparator = new Comparator<CharSequence>() {

            @Override
            public int compare(CharSequence a, CharSequence b) {
                Collator coll = Collator.getInstance( Locale.GERMAN );
                coll.setStrength(Collator.SECONDARY);
                return coll.compare( a, b );
            }
        };

        // ArrayAdapter.sort reorders the adapter's rows in place, so afterwards getItem(i) gives
        // the i-th name in sorted order.
        sort( myComparator );

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    public void setSelectedCurrency(int position){
        selectedPosition = position;
    }

    public Double getSelectedCurrencyRate(){
        if(selectedPosition != -1) {
            return rateMapping.get(this.getItem(selectedPosition));
        }else
            return null;

    }

    /**
     * Returns null while no position is selected, whatever name is passed. A name missing from the
     * map throws NullPointerException at toString.
     */
    public String getCurrencyCode(String currencyName){
        if(selectedPosition != -1) {
            return codeMapping.get(currencyName).toString();
        }else
            return null;

    }

    public Double getCurrencyRate(String currencyName){
        if(selectedPosition != -1) {
            return rateMapping.get(currencyName);
        }else
            return null;

    }

    public String getCurrencySymbol(String currencyName){
        if(selectedPosition != -1) {
            String currencyCode = codeMapping.get(currencyName).toString();

            // Currency.getInstance accepts only ISO 4217 codes and throws IllegalArgumentException
            // otherwise. The symbol depends on the default locale, so "USD" gives "$" in a US
            // locale.
            return Currency.getInstance(currencyCode).getSymbol(Locale.getDefault());
        }else
            return null;

    }

    public int getCurrencyPosition(String isoCode){
        int pos = -1;

        // A Locale with an empty language and a country code such as "DE" lets Currency find that
        // country's currency, "EUR". An unknown country code throws IllegalArgumentException.
        Currency currency = Currency.getInstance(new Locale("", isoCode));
        LogUtils.d("test", "currencycode: " + currency.getCurrencyCode() );
        String currencycode = currency.getCurrencyCode().trim();

        // The index is the adapter row of the currency, in its sorted order, and is -1 if none
        // matches. With duplicates, the last match wins.
        for(int i=0; i < getCount(); ++i){
            if( codeMapping.get(getItem(i)).toString().equals(currencycode)){
                pos = i;
            }
        }
        LogUtils.d("test", "pos " + pos );
        return pos;
    }
}
