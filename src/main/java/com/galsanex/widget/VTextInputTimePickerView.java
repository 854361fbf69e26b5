/*
 * Builds a keyboard-entry time picker: the constructor inflates a layout, localizes labels, and
 * wires text watchers on the hour and minute fields plus a click listener on the AM and PM radio
 * buttons. On each edit the watcher first range-checks the number to toggle the shared error
 * display. A second pass then clamps the value into range, converts the hour to hour of day using
 * the 12/24-hour and zero-based flags and the AM/PM state, and reports it to the TimeListener.
 * AM/PM clicks update the buttons and report the AMPM field on their own, without resending the
 * hour.
 */
package com.galsanex.widget;

import app.common.MathUtils;
import app.resources.ids.DimenIdHolder;
import res.TimePickerIds;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TtsSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public class VTextInputTimePickerView extends RelativeLayout {
    /**
     * Locale from the configuration at construction, used later to decide left-to-right versus
     * right-to-left placement of the AM/PM block.
     */
    private final Locale locale;
    private final EditText hourInput;
    private final EditText minuteInput;

    private final TextView headerLabel;
    private final TextView errorView;
    private final TextView hourLabel;
    private final TextView minuteLabel;
    private TextView topLabel;

    private View amPmContainer;
    private RadioButton amButton;
    private RadioButton pmButton;

    /**
     * Together with isHourZeroBased, selects the accepted hour range; the watchers and the
     * validation read both flags on every edit.
     */
    private boolean is24Hour;
    private boolean isHourZeroBased;

    /**
     * Records which side the AM/PM block currently sits on in the stacked arrangement, so
     * setAmPmStart can return early when nothing would change.
     */
    private boolean amPmStart = false;

    /**
     * Inner padding of both input fields in dp, converted to pixels once in the constructor.
     */
    private int paddingTopDp = 11;
    private int paddingBottomDp = 11;
    private int paddingStartDp = 4;
    private int paddingEndDp = 4;

    private boolean timeSet;
    /**
     * amChecked and pmChecked mirror the last AM/PM click; only pmChecked changes the hour
     * reported in 12-hour mode.
     */
    private boolean amChecked;
    private boolean pmChecked;
    /**
     * Per-field range flags; the error display stays shown while either one is set.
     */
    private boolean hourError;
    private boolean minuteError;
    private boolean error;
    /**
     * Receives HOURS, MINUTES and AMPM updates; while null, edits are still validated but nothing
     * is reported.
     */
    private TimeListener listener;

    public VTextInputTimePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VTextInputTimePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VTextInputTimePickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Inflates the layout into this view, so the findViewById calls below resolve its
        // children.
        View.inflate(context, DimenIdHolder.layoutId, this);

        locale = context.getResources().getConfiguration().locale;

        // Converted here because setPaddingRelative takes pixels, e.g. 11dp at density 2.75 is
        // 30.25 + 0.5 = 30.75, truncated to 30px.
        int paddingTopPx = dpToPx(paddingTopDp);
        int paddingBottomPx = dpToPx(paddingBottomDp);
        int paddingStartPx = dpToPx(paddingStartDp);
        int paddingEndPx = dpToPx(paddingEndDp);

        hourInput = findViewById(TimePickerIds.hourInput);
        minuteInput = findViewById(TimePickerIds.minuteInput);
        hourInput.setPaddingRelative(paddingStartPx, paddingTopPx, paddingEndPx, paddingBottomPx);
        minuteInput.setPaddingRelative(paddingStartPx, paddingTopPx, paddingEndPx, paddingBottomPx);
        headerLabel = findViewById(TimePickerIds.headerLabel);
        errorView = findViewById(TimePickerIds.errorView);
        // Looks up framework strings by name in the android package, so the labels follow the
        // platform's own translations.
        int id = context.getResources().getIdentifier("time_picker_input_error", "string", "android");
        errorView.setText(context.getResources().getString(id));
        hourLabel = findViewById(TimePickerIds.hourLabel);

        id = context.getResources().getIdentifier("time_picker_hour_label", "string", "android");
        hourLabel.setText(context.getResources().getString(id));

        minuteLabel = findViewById(TimePickerIds.minuteLabel);

        id = context.getResources().getIdentifier("time_picker_minute_label", "string", "android");
        minuteLabel.setText(context.getResources().getString(id));

        hourInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // In 12-hour mode the range is 1..12 or 0..11; in 24-hour mode the upper bound is
                // 23 whichever base is used, so one-based 24-hour input accepts 1..23 here.
                int minHour = isHourZeroBased ? 0 : 1;
                int maxHour = is24Hour ? 23 : 11 + minHour;
                String text = String.valueOf(s);
                // An empty field, such as after deleting the last digit, leaves the previous error
                // flags as they are.
                if (TextUtils.isEmpty(text)) return;
                int hour = Integer.parseInt(text);
                VTextInputTimePickerView.this.hourError = hour > maxHour || hour < minHour;
                // Combining both flags keeps the shared message showing, so fixing one field
                // doesn't hide an error still present in the other.
                VTextInputTimePickerView.this.setError(VTextInputTimePickerView.this.hourError || VTextInputTimePickerView.this.minuteError);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Second pass over the settled text that clamps, converts and reports the hour.
                if (VTextInputTimePickerView.this.validateHourInput(editable.toString())) {
                    editable.length();
                }
            }
        });

        minuteInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = String.valueOf(s);
                if (TextUtils.isEmpty(text)) return;
                int minute = Integer.parseInt(text);
                // Minutes must be 0..59 regardless of the hour format.
                VTextInputTimePickerView.this.minuteError = minute > 59 || minute < 0;
                VTextInputTimePickerView.this.setError(VTextInputTimePickerView.this.hourError || VTextInputTimePickerView.this.minuteError);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clamps and reports the minute; empty or non-numeric text reports nothing.
                VTextInputTimePickerView.this.validateMinuteInput(editable.toString());
            }
        });

        amPmContainer = findViewById(TimePickerIds.amPmContainer);

        // Index 0 is the AM marker and index 1 the PM marker.
        String[] amPmStrings = AmPmStrings.getAmPmStrings(context);
        amButton = amPmContainer.findViewById(TimePickerIds.amButton);
        // Wrapped in a verbatim TtsSpan so screen readers speak the marker exactly as written.
        amButton.setText(verbatimSpannable(amPmStrings[0]));
        amButton.setOnClickListener(amPmClickListener);
        // Pins each button to at least the width of its own label as measured now.
        fixMinWidth(amButton);
        pmButton = amPmContainer.findViewById(TimePickerIds.pmButton);
        pmButton.setText(verbatimSpannable(amPmStrings[1]));
        pmButton.setOnClickListener(amPmClickListener);
        fixMinWidth(pmButton);
    }

    private int dpToPx(int dp) {
        // Uses the system display density rather than this view's context.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    private void fixMinWidth(TextView amOrPm) {
        // A zero measure spec means UNSPECIFIED, so the measured width is the label's natural
        // width.
        amOrPm.measure(0, 0);
        int w = amOrPm.getMeasuredWidth();
        amOrPm.setMinWidth(w);
        // Sets both the TextView and the View minimum, since each enforces its own floor.
        amOrPm.setMinimumWidth(w);
    }

    /**
     * Maps an in-range entered hour to hour of day: one-based 12-hour input turns 12 into 0 and
     * then PM adds 12, so 12 AM gives 0, 12 PM gives 12 and 7 PM gives 19; one-based 24-hour input
     * turns 24 into 0.
     */
    private int adjustHourForAmPm(int hour) {
        if (is24Hour) {
            if (!isHourZeroBased && hour == 24) hour = 0;
        } else {
            if (!isHourZeroBased && hour == 12) hour = 0;
            if (pmChecked) hour += 12;
        }
        return hour;
    }
    /**
     * Inclusive bounds are 0..11 or 1..12 for 12-hour and 0..23 or 1..24 for 24-hour, since here
     * the base is added in both modes.
     */
    private boolean isValidHour(int hour) {
        int minHour = isHourZeroBased ? 0 : 1;
        int maxHour = (is24Hour ? 23 : 11) + minHour;
        return hour >= minHour && hour <= maxHour;
    }

    private CharSequence verbatimSpannable(String text) {
        TtsSpan.VerbatimBuilder builder = new TtsSpan.VerbatimBuilder(text);
        return new SpannableStringBuilder().append(text, builder.build(), 0);
    }

    /**
     * Returns false and reports nothing when the text doesn't parse, empty text included.
     */
    private boolean validateHourInput(String text) {
        int hour;
        try {
            hour = Integer.parseInt(text);
            if (isValidHour(hour)) {
                hour = adjustHourForAmPm(hour);
            } else {
                int minHour = isHourZeroBased ? 0 : 1;
                int maxHour = is24Hour ? 23 : 11 + minHour;
                hour = MathUtils.clamp(hour, minHour, maxHour);
                hour = adjustHourForAmPm(hour);
            }
        } catch (NumberFormatException e) {
            return false;
        }
        // The listener gets the hour of day, 0..23.
        if (listener != null) {
            listener.onValueChanged(TimeListener.HOURS, hour);
        }
        return true;
    }

    private void setAmOrPm(int index) {
        updateAmPmChecked(index);
    }

    /**
     * Moves the AM/PM block to the start or end side of the time fields, handling two
     * arrangements: stacked above or below an anchor, or placed beside the inputs.
     */
    private void setAmPmStart(boolean start) {
        RelativeLayout.LayoutParams amPmContainer2 = (RelativeLayout.LayoutParams) amPmContainer.getLayoutParams();
        // getRule returns 0 for an absent anchor, so no horizontal rule means the block is
        // stacked; with no vertical rule either, only the params are reapplied.
        if (amPmContainer2.getRule(RelativeLayout.RIGHT_OF) == 0 && amPmContainer2.getRule(RelativeLayout.LEFT_OF) == 0) {
            if (amPmContainer2.getRule(RelativeLayout.BELOW) != 0 || amPmContainer2.getRule(RelativeLayout.ABOVE) != 0) {
                if (amPmStart == start) return;
                int amPmId;
                if (start) {
                    // Keeps the same anchor id and only flips BELOW to ABOVE, so the block moves
                    // over the anchor instead of under it.
                    amPmId = amPmContainer2.getRule(RelativeLayout.BELOW);
                    amPmContainer2.removeRule(RelativeLayout.BELOW);
                    amPmContainer2.addRule(RelativeLayout.ABOVE, amPmId);
                } else {
                    amPmId = amPmContainer2.getRule(RelativeLayout.ABOVE);
                    amPmContainer2.removeRule(RelativeLayout.ABOVE);
                    amPmContainer2.addRule(RelativeLayout.BELOW, amPmId);
                }
                // Swap the anchor's top and bottom padding to match the new side.
                View anchor = amPmContainer.findViewById(amPmId);
                int paddingTop = anchor.getPaddingTop();
                int paddingBottom = anchor.getPaddingBottom();
                anchor.setPadding(anchor.getPaddingLeft(), paddingBottom, anchor.getPaddingRight(), paddingTop);
                amPmStart = start;
            }
        } else {
            float displayDensity = getContext().getResources().getDisplayMetrics().density;
            // An 8dp gap, truncated, e.g. 22px at density 2.75.
            int spaceBetweenHourAndAmPm = (int) (8 * displayDensity);
            // In a right-to-left locale the start side lies on the right, so the sides are
            // flipped.
            boolean isLayoutRtl = (TextUtils.getLayoutDirectionFromLocale(locale)
                    != LAYOUT_DIRECTION_LTR);
            boolean amPmAtLeft = isLayoutRtl ? !start : start;
            if (amPmAtLeft) {
                amPmContainer2.removeRule(RelativeLayout.RIGHT_OF);
                // The left side anchors to the hour field, the right side to the minute field.
                amPmContainer2.addRule(RelativeLayout.LEFT_OF, hourInput.getId());
            } else {
                amPmContainer2.removeRule(RelativeLayout.LEFT_OF);
                amPmContainer2.addRule(RelativeLayout.RIGHT_OF, minuteInput.getId());
            }
            // The gap always falls between the block and the inputs: an end margin when at the
            // start, a start margin when at the end.
            if (start) {
                amPmContainer2.setMarginStart(0);
                amPmContainer2.setMarginEnd(spaceBetweenHourAndAmPm);
            } else {
                amPmContainer2.setMarginStart(spaceBetweenHourAndAmPm);
                amPmContainer2.setMarginEnd(0);
            }
        }
        // Reapplying the params makes the view request a new layout with the changed rules.
        amPmContainer.setLayoutParams(amPmContainer2);
    }

    private void setError(boolean error) {
        this.error = error;
        // The error text is GONE when clear, but the labels turn INVISIBLE during an error so they
        // keep their space.
        errorView.setVisibility(error ? VISIBLE : GONE);
        hourLabel.setVisibility(error ? INVISIBLE : VISIBLE);
        minuteLabel.setVisibility(error ? INVISIBLE : VISIBLE);
    }

    private void setTimeSet(boolean timeSet) {
        // Once true it stays true; later calls with false leave it unchanged.
        this.timeSet = this.timeSet || timeSet;
    }

    private boolean validateMinuteInput(String text) {
        int minute;
        try {
            minute = Integer.parseInt(text);
            // Clamps into 0..59, e.g. 75 becomes 59.
            if (minute < 0 || minute > 59) {
                minute = MathUtils.clamp(minute, 0, 59);
            }
        } catch (NumberFormatException e) {
            return false;
        }
        if (listener != null) {
            listener.onValueChanged(TimeListener.MINUTES, minute);
        }
        return true;
    }

    /**
     * 0 checks AM, 1 checks PM, and any other value clears both buttons.
     */
    private void updateAmPmChecked(int amOrPm) {
        boolean isAm = amOrPm == 0;
        amButton.setActivated(isAm);
        amButton.setChecked(isAm);

        boolean isPm = amOrPm == 1;
        pmButton.setActivated(isPm);
        pmButton.setChecked(isPm);
    }

    /**
     * Buttons are told apart by id; a click from any other view returns without touching state or
     * notifying the listener.
     */
    private final View.OnClickListener amPmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == TimePickerIds.amButton) {
                amChecked = true;
                pmChecked = false;
                setAmOrPm(0);
            } else if (id == TimePickerIds.pmButton) {
                amChecked = false;
                pmChecked = true;
                setAmOrPm(1);
            } else {
                return;
            }
            if (listener != null) {
                // Reports 1 for PM and 0 for AM; the hour is not sent again, so an hour already
                // reported is not adjusted by this click.
                listener.onValueChanged(TimeListener.AMPM, pmChecked ? 1 : 0);
            }
        }
    };

    protected TextView getTopLabel() {
        return topLabel;
    }

    /**
     * Applies the same length cap to hour and minute, e.g. 2 allows at most two digits in each,
     * and replaces any filters set earlier.
     */
    void setHourFormat(int textMaxLength) {
        hourInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(textMaxLength) });
        minuteInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(textMaxLength) });

        Configuration configuration = getContext().getResources().getConfiguration();
        LocaleList locales = configuration.getLocales();
        // Hints the keyboard to use the configuration's locale list.
        hourInput.setImeHintLocales(locales);
        minuteInput.setImeHintLocales(locales);
    }

    /**
     * Field codes passed as the first argument of onValueChanged.
     */
    interface TimeListener {
        int HOURS = 0;
        int MINUTES = 1;
        int AMPM = 2;

        void onValueChanged(int field, int value);
    }

    /**
     * Replaces any previous listener; null stops reporting.
     */
    void setListener(TimeListener listener) {
        this.listener = listener;
    }
}
