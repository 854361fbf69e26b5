/*
 * Names two styleable arrays and the attribute positions within each. The first group of indices
 * belongs to STYLEABLE and the second to radioButton. An index only has meaning together with its
 * own array.
 */
package com.torviria.widget.selection;

import com.vivo.calculator.R;

/**
 * Styleable attributes of VCheckBox (STYLEABLE) and VRadioButton (radioButton) with their indices.
 */
public abstract class CheckBoxAttrs {
    public static final int[] STYLEABLE = R.styleable.VCheckBox;
    public static final int TYPE = R.styleable.VCheckBox_checkBoxType;
    public static final int COMPAT_TO_ROM = R.styleable.VCheckBox_checkBoxCompatToRom;
    public static final int FOLLOW_SYSTEM_COLOR = R.styleable.VCheckBox_checkBoxFollowSystemColor;
    public static final int BACKGROUND_COLOR = R.styleable.VCheckBox_checkBoxBackgroundColor;
    public static final int FRAME_COLOR = R.styleable.VCheckBox_checkBoxFrameColor;
    public static final int TICK_COLOR = R.styleable.VCheckBox_checkBoxTickColor;
    /**
     * Reads the platform attribute android:paddingStart given on the check box.
     */
    public static final int TEXT_PADDING = R.styleable.VCheckBox_android_paddingStart;
    public static final int[] radioButton = R.styleable.VRadioButton;
    public static final int radioButtonType = R.styleable.VRadioButton_radioButtonType;
    public static final int radioButtonFollowSystemColor = R.styleable.VRadioButton_radioButtonFollowSystemColor;
    public static final int radioButtonBackgroundColor = R.styleable.VRadioButton_radioButtonBackgroundColor;
    /**
     * Holds the same index as radioButtonBackgroundColor, so both fields read the one attribute.
     */
    public static final int radioButtonBackgroundColorRes = R.styleable.VRadioButton_radioButtonBackgroundColor;
    public static final int radioButtonFrameColor = R.styleable.VRadioButton_radioButtonFrameColor;
    /**
     * The radio button's android:paddingStart, indexed in the radio button's own array.
     */
    public static final int radioButtonPaddingStart = R.styleable.VRadioButton_android_paddingStart;
}
