/*
 * Lets a list report a chosen currency code or that its selection was reset.
 */
package currency.list;

public abstract interface Callback
{
    public abstract void onSelected(String currency);

    public abstract void onReset();
}
