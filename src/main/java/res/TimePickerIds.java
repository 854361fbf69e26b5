/*
 * Constants that alias the view ids of the time picker's input layout, for finding its header,
 * hour and minute fields, labels, error view and AM/PM controls.
 */
package res;

import com.vivo.calculator.R;

/**
 * View ids of the text-input time picker's layout.
 */
public abstract class TimePickerIds {
    public static final int headerLabel = R.id.time_picker_header;
    public static final int hourInput = R.id.time_picker_hour;
    public static final int minuteInput = R.id.time_picker_minute;
    public static final int hourLabel = R.id.time_picker_hour_label;
    public static final int minuteLabel = R.id.time_picker_minute_label;
    public static final int errorView = R.id.time_picker_error;
    public static final int amPmContainer = R.id.time_picker_am_pm;
    public static final int amButton = R.id.time_picker_am;
    public static final int pmButton = R.id.time_picker_pm;
}
