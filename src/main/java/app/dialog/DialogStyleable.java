/*
 * Holds attribute id arrays, and positions into them, that are passed to obtainStyledAttributes so
 * a TypedArray can be read by index. Each index constant is a position in one of the arrays, not
 * an attribute id, so getResourceId(indexTitle, ...) reads the value for attrsAll[99].
 */
package app.dialog;

public abstract class DialogStyleable {
    /**
     * Paired with indexDefaultStyle, the only valid position in this one-entry array.
     */
    public static final int[] attrsChecked = new int[] { 2130903102 };
    public static final int indexDefaultStyle = 0;

    /**
     * indexFlag and indexEnabled below are positions 0 and 1 of this two-entry array.
     */
    public static final int[] attrsButton = new int[] { 2130904046, 2130904052 };
    public static final int indexEnabled = 1;
    public static final int indexFlag = 0;

    /**
     * Holds 118 entries in ascending order; every index constant below points into this exact
     * order, so inserting or removing an entry shifts the meaning of each later index. Entries 4
     * and 5 are the same ids as in DialogAttrIds.
     */
    public static final int[] attrsAll = new int[] {
        16842994, 2130903048, 2130903049, 2130903050, 2130903097, 2130903098, 2130903169, 2130903197,
        2130903223, 2130903417, 2130903418, 2130903419, 2130903420, 2130903421, 2130903422, 2130903423,
        2130903424, 2130903425, 2130903426, 2130903427, 2130903428, 2130903429, 2130903430, 2130903431,
        2130903432, 2130903433, 2130903434, 2130903435, 2130903436, 2130903437, 2130903438, 2130903439,
        2130903441, 2130903442, 2130903443, 2130903444, 2130903445, 2130903446, 2130903448, 2130903450,
        2130903451, 2130903452, 2130903453, 2130903454, 2130903455, 2130903456, 2130903457, 2130903458,
        2130903459, 2130903460, 2130903461, 2130903462, 2130903463, 2130903464, 2130903465, 2130903466,
        2130903468, 2130903469, 2130903470, 2130903471, 2130903472, 2130903473, 2130903474, 2130903475,
        2130903476, 2130903477, 2130903478, 2130903479, 2130903480, 2130903481, 2130903482, 2130903483,
        2130903484, 2130903485, 2130903486, 2130903487, 2130903488, 2130903489, 2130903490, 2130903491,
        2130903492, 2130903493, 2130903494, 2130903497, 2130903498, 2130903499, 2130903502, 2130903503,
        2130903504, 2130903505, 2130903506, 2130903507, 2130903508, 2130903509, 2130903510, 2130903511,
        2130903512, 2130903513, 2130903514, 2130903677, 2130903877, 2130903878, 2130904018, 2130904019,
        2130904020, 2130904261, 2130904267, 2130904481, 2130904611, 2130904612, 2130904613, 2130904614,
        2130904615, 2130904616, 2130904617, 2130904618, 2130904619, 2130904620
    };
    public static final int indexTitle = 99;
    public static final int indexLargePaddingTop = 55;
    public static final int indexTextSize = 105;
    public static final int indexHeight = 98;
    public static final int indexMultiChoiceItem = 109;
    public static final int indexSpacing = 100;
    public static final int indexPaddingStart = 7;
    public static final int indexRadius = 101;
    /**
     * ThemedAlertDialogBuilder reads this position as the bottom padding in its normal, non-large
     * padding case.
     */
    public static final int indexPaddingEnd = 27;
    public static final int indexPaddingTop = 31;
    public static final int indexListItem = 106;
    public static final int indexWidth = 102;
    public static final int indexMargin = 77;
    public static final int indexLargeSpacing = 56;
    public static final int indexLargeMargin = 78;
    /**
     * Read as the bottom padding in ThemedAlertDialogBuilder's large padding case.
     */
    public static final int indexPaddingBottom = 54;
}
