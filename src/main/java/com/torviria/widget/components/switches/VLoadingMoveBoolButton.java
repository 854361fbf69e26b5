package com.torviria.widget.components.switches;

import android.content.Context;

/**
 * The switch of a list row, which can show a loading state while its change is carried out.
 */
public class VLoadingMoveBoolButton extends MoveBoolButton {

    /**
     * Reports the button whose checked state changed and its new state.
     */
    public interface LoadingCheckedListener {
        void onCheckedChanged(MoveBoolButton button, boolean isChecked);
    }

    public VLoadingMoveBoolButton(Context context) {
        super(context);
    }
}
