/*
 * A refresh header whose loading indicator is made visible once inflated. The indicator is sized
 * in system-density pixels: 19 dp across, with a 3 dp track.
 */
package com.vivo.calculator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.torviria.widget.components.progress.VProgressBar;
import com.vivo.springkit.nestedScroll.nestedrefresh.BaseRefreshHeader;

import app.display.util.DensityUtils;

public class RefreshHeaderLayout extends BaseRefreshHeader {
    public RefreshHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        VProgressBar loading = findViewById(R.id.loading);
        loading.setVisibility(View.VISIBLE);
        loading.setIndicatorSize(DensityUtils.dpToPxSystem(19.0f));
        loading.setTrackThickness(DensityUtils.dpToPxSystem(3.0f));
        loading.setVisibility(View.VISIBLE);
    }
}
