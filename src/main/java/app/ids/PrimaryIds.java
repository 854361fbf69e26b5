package app.ids;

@SuppressWarnings("all")
public abstract class PrimaryIds {

    /**
     * Fixed resource ids compiled into the app; they must match the generated resource table.
     */
    public static final int primaryResIdOne = (int) (0x7f080133);

    public static final int primaryResIdTwo = (int) (0x7f0802d3);

    public static final int primaryResIdThree = (int) (0x7f08035f);
}
