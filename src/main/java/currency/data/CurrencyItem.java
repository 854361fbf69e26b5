/*
 * Holds one currency row as read from the database: the country code, the currency code, the
 * display name, the currency_name_py value and the exchange rate, all as strings. It also carries
 * a checked flag that CurrencyListAdapter reads to pick header rows.
 */
package currency.data;

public class CurrencyItem {

    private String countryCode;
    private String currencyName;
    /**
     * Kept as text, so checks elsewhere compare strings; "0" and "0.0" count as different values
     * from "0.00".
     */
    private String exchange;
    private String currencyCode;
    private String currencyNamePy;
    /**
     * Not filled by queryCurrencies, so it stays false unless a caller sets it.
     */
    private boolean checked;

    public CurrencyItem() {
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public String getCurrencyCode() {
        return this.currencyCode;
    }

    public String getCurrencyName(){
        return this.currencyName;
    }

    public String getCurrencyNamePy() {
        return this.currencyNamePy;
    }

    public String getExchange() {
        return this.exchange;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setCountryCode(String code) {
        this.countryCode = code;
    }

    public void setCurrencyCode(String code) {
        this.currencyCode = code;
    }

    public void setCurrencyName(String name) {
        this.currencyName = name;
    }

    public void setCurrencyNamePy(String namePy) {
        this.currencyNamePy = namePy;
    }

    public void setExchange(String rate) {
        this.exchange = rate;
    }

    public void setChecked(boolean checkedState) {
        this.checked = checkedState;
    }

    public String toString() {
        // The labels keep m-prefixed names, and the checked field's value is not printed.
        return "ItemBean{mImageUrl=', mCountryCode='" + this.countryCode + "', mCurrencyName='" + this.currencyName + "', mExchange='" + this.exchange + "', mCurrencyCode='" + this.currencyCode + "', mCurrencyNamePY='" + this.currencyNamePy + "', mCurrencyNameEn='', mChecked='" + '}';
    }
}
