/*
 * Holds one currency's pricing entry: a flag drawable id, currency code, symbol, two plan prices
 * and a country or region name. Getters and setters expose each field. getPriceList builds a fixed
 * catalogue of such entries, the kind of list that CurrencyAdapter displays and searches by code
 * and country.
 */
package com.sylanex.homeinspection.subscription.currency;

import com.sylanex.homeinspection.R;

import java.util.ArrayList;
import java.util.List;

public class PriceModel {

    /**
     * A drawable resource id that CurrencyAdapter passes to ImageView.setImageResource. The
     * no-argument constructor leaves it at -1.
     */
    private int flag;
    private String currency_code;
    private String currency_symbol;
    /**
     * plan1 and plan2 are amounts kept as text in the row's own currency, without a symbol, so
     * they must be parsed before any arithmetic. In every catalogue entry, plan2 is higher than
     * plan1.
     */
    private String plan1;
    private String plan2;
    private String country;


    /**
     * Sets only flag. All the strings stay null, while CurrencyAdapter's search upper-cases the
     * code and country of every model it holds.
     */
    public PriceModel() {
        flag = -1;
    }

    /**
     * Argument order is flag, code, symbol, plan1, plan2, country, which differs from the field
     * order. Swapping two String arguments would still compile.
     */
    public PriceModel(int flag, String currency_code, String currency_symbol, String plan1, String plan2, String country) {
        this.country = country;
        this.currency_code = currency_code;
        this.currency_symbol = currency_symbol;
        this.plan1 = plan1;
        this.plan2 = plan2;
        this.flag = flag;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    public String getCurrency_symbol() {
        return currency_symbol;
    }

    public void setCurrency_symbol(String currency_symbol) {
        this.currency_symbol = currency_symbol;
    }

    public String getPlan1() {
        return plan1;
    }

    public void setPlan1(String plan1) {
        this.plan1 = plan1;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getPlan2() {
        return plan2;
    }

    public void setPlan2(String plan2) {
        this.plan2 = plan2;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Reads none of this object's fields, so any instance, including one from the no-argument
     * constructor, can build the list. Each call returns a new mutable ArrayList of 44 entries in
     * the order written here, with no sorting.
     */
    public List<PriceModel> getPriceList() {
        List<PriceModel> priceList = new ArrayList<>();
        // Each entry reads as flag, code, symbol, plan1, plan2, country. Here USD is shown as "$"
        // with plans "15" and "25".
        priceList.add(new PriceModel(R.drawable.flag_usd, "USD", "$", "15", "25", "United States"));
        priceList.add(new PriceModel(R.drawable.flag_cad, "CAD", "CA$", "20", "30", "Canada"));
        priceList.add(new PriceModel(R.drawable.flag_aud, "AUD", "$", "20", "35", "Australia"));
        priceList.add(new PriceModel(R.drawable.flag_eur, "EUR", "€", "12", "20", "European Union"));
        priceList.add(new PriceModel(R.drawable.flag_gbp, "GBP", "£", "12", "20", "United Kingdom"));
        priceList.add(new PriceModel(R.drawable.flag_chf, "CHF", "Fr", "12", "20", "Switzerland"));
        priceList.add(new PriceModel(R.drawable.flag_brl, "BRL", "R$", "75", "125", "Brazil"));
        priceList.add(new PriceModel(R.drawable.flag_mxn, "MXN", "$", "250", "400", "Mexico"));
        // Values for some currencies run to five or six digits, e.g. "55000" and, further down,
        // "600000". They still fit an int when parsed.
        priceList.add(new PriceModel(R.drawable.flag_cop, "COP", "$", "55000", "95000", "Colombia"));
        priceList.add(new PriceModel(R.drawable.flag_bob, "BOB", "Bs", "100", "170", "Bolivia"));
        priceList.add(new PriceModel(R.drawable.flag_ars, "ARS", "$", "12000", "22000", "Argentina"));
        priceList.add(new PriceModel(R.drawable.flag_zar, "ZAR", "R", "250", "450", "South Africa"));
        priceList.add(new PriceModel(R.drawable.flag_etb, "ETB", "Br", "800", "1400", "Ethiopia"));
        priceList.add(new PriceModel(R.drawable.flag_aed, "AED", "AE$", "50", "90", "United Arab Emirates"));
        // Some symbols simply repeat the code (SAR, NGN, MAD, QAR, PHP), and several rows share
        // "$", so only the code tells rows apart.
        priceList.add(new PriceModel(R.drawable.flag_sar, "SAR", "SAR", "50", "90", "Saudi Arabia"));
        priceList.add(new PriceModel(R.drawable.flag_ngn, "NGN", "NGN", "20000", "35000", "Nigeria"));
        priceList.add(new PriceModel(R.drawable.flag_mad, "MAD", "MAD", "140", "240", "Morocco"));
        priceList.add(new PriceModel(R.drawable.flag_qar, "QAR", "QAR", "50", "90", "Qatar"));
        priceList.add(new PriceModel(R.drawable.flag_sgd, "SGD", "S$", "20", "30", "Singapore"));
        priceList.add(new PriceModel(R.drawable.flag_nzd, "NZD", "$", "25", "40", "New Zealand"));
        priceList.add(new PriceModel(R.drawable.flag_php, "PHP", "PHP", "800", "1400", "Philippines"));
        priceList.add(new PriceModel(R.drawable.flag_inr, "INR", "₹", "1200", "2000", "India"));
        priceList.add(new PriceModel(R.drawable.flag_idr, "IDR", "Rp", "240000", "400000", "Indonesia"));
        priceList.add(new PriceModel(R.drawable.flag_vnd, "VND", "₫", "350000", "600000", "Vietnam"));
        priceList.add(new PriceModel(R.drawable.flag_myr, "MYR", "RM", "70", "110", "Malaysia"));
        priceList.add(new PriceModel(R.drawable.flag_clp, "CLP", "$", "12000", "22000", "Chile"));
        priceList.add(new PriceModel(R.drawable.flag_pyg, "PYG", "₲", "110000", "180000", "Paraguay"));
        priceList.add(new PriceModel(R.drawable.flag_gyd, "GYD", "$", "3000", "5000", "Guyana"));
        priceList.add(new PriceModel(R.drawable.flag_uyu, "UYU", "$U", "500", "900", "Uruguay"));
        priceList.add(new PriceModel(R.drawable.flag_srd, "SRD", "$", "450", "800", "Suriname"));
        priceList.add(new PriceModel(R.drawable.flag_pen, "PEN", "S/", "50", "90", "Peru"));
        priceList.add(new PriceModel(R.drawable.flag_pab, "PAB", "B/.", "15", "25", "Panama"));
        priceList.add(new PriceModel(R.drawable.flag_gtq, "GTQ", "Q", "110", "190", "Guatemala"));
        priceList.add(new PriceModel(R.drawable.flag_bzd, "BZD", "BZ$", "30", "50", "Belize"));
        priceList.add(new PriceModel(R.drawable.flag_jmd, "JMD", "J$", "2000", "3500", "Jamaica"));
        priceList.add(new PriceModel(R.drawable.flag_hnl, "HNL", "L", "350", "600", "Honduras"));
        // Reuses the USD flag drawable, and its country field holds a currency name. A search for
        // "caribbean" finds it through that field.
        priceList.add(new PriceModel(R.drawable.flag_usd, "XCD", "$", "40", "65", "Eastern Caribbean Dollar")); // Uses USD flag
        priceList.add(new PriceModel(R.drawable.flag_dop, "DOP", "RD$", "800", "1400", "Dominican Republic"));
        priceList.add(new PriceModel(R.drawable.flag_bbd, "BBD", "Bds$", "30", "50", "Barbados"));
        priceList.add(new PriceModel(R.drawable.flag_bsd, "BSD", "B$", "15", "25", "Bahamas"));
        priceList.add(new PriceModel(R.drawable.flag_bmd, "BMD", "BD$", "15", "25", "Bermuda"));
        priceList.add(new PriceModel(R.drawable.flag_crc, "CRC", "₡", "7500", "12000", "Costa Rica"));
        priceList.add(new PriceModel(R.drawable.flag_kyd, "KYD", "CI$", "12", "20", "Cayman Islands"));
        priceList.add(new PriceModel(R.drawable.flag_nio, "NIO", "C$", "500", "900", "Nicaragua"));

        return priceList;
    }
}
