package currency.list;

/**
 * Receives a chosen currency string, or a reset of the choice.
 */
public abstract interface Callback
{
    public abstract void onSelected(String paramString);

    public abstract void onReset();
}
