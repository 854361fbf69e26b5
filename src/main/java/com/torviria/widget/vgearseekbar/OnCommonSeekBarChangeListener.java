package com.torviria.widget.vgearseekbar;

/**
 * Told of the progress of a VSeekbarCompat and of the user's drags on it.
 */
public interface OnCommonSeekBarChangeListener {
    /**
     * fromUser is false when the change comes from setProgress.
     */
    void onProgressChanged(VSeekbarCompat seekbar, int progress, boolean fromUser);

    void onStartTrackingTouch(VSeekbarCompat seekbar);

    void onStopTrackingTouch(VSeekbarCompat seekbar);
}
