/*
 * Hosts the settings screen. It applies the theme before the activity is created, and locks
 * portrait orientation except on foldable devices. It then inflates the layout, wires the
 * toolbar's back action and its divider to the nested scroll offset, and places
 * CalculatorSettingsFragment in the scroll container. It registers itself as the application's
 * overlay owner until it is destroyed. The same orientation rule is reapplied on configuration
 * changes and on fold-state changes.
 */
package com.vivo.calculator;

import listener.OverlayOwner;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.torviria.widget.toolbar.VToolbar;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;

import scroll.NestedScrollListener;
import app.calculator.ui.CalculatorSettingsFragment;
import app.calculator.util.CalculatorUtils;
import app.calculator.util.ThemeUtils;

import vivo.util.VLog;

public class CalculatorSettingActivity extends AppCompatActivity implements OverlayOwner {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme and orientation are set before super.onCreate so the inflated views and the first
        // window pick them up.
        ThemeUtils.applyThemeToActivity(CalculatorSettingActivity.this);
        if(!CalculatorUtils.isMaterialYouEnabled(CalculatorSettingActivity.this)){
            setTheme(R.style.CalculatorSettingsTheme);
        }
        if (!CalculatorUtils.isFoldableDevice(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        super.onCreate(savedInstanceState);
        VLog.d("BBKCalculator/CalculatorSettingActivity", "onCreate.");

        setContentView(R.layout.setting_activity);
        LinearLayout decor = findViewById(R.id.setting_activity);
        // The Material You background is set on the root layout after inflation; without Material
        // You the settings theme above applies.
        if(CalculatorUtils.isMaterialYouEnabled(CalculatorSettingActivity.this)){
            decor.setBackgroundResource(R.color.tip_bg);
        }

        final VToolbar titleToolbar = findViewById(R.id.setting_title_toolbar);
        if (titleToolbar != null) {
            titleToolbar.setTitle(getResources().getString(R.string.menu_settings));
            titleToolbar.showInCenter(false);
            titleToolbar.setNavigationIcon(3859);
            // The navigation icon closes the activity directly.
            titleToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        NestedScrollLayout nestedScrollLayout = findViewById(R.id.nest_scroll_layout);
        // Only the offset callback acts: the title divider is shown while the content is pulled
        // past its rest position, that is, while the offset is negative.
        nestedScrollLayout.setNestedListener(new NestedScrollListener() {
            @Override
            public void onScrollStarted() {
            }

            @Override
            public void onScrollStopped() {
            }

            @Override
            public void onScrollCanceled() {
            }

            @Override
            public void onOffsetChanged(float offset) {
                if (titleToolbar != null) {
                    titleToolbar.setTitleDividerVisibility(offset < 0);
                }
            }

            @Override
            public void onViewScrolled(View who, int errorCode, int absOffset, int relOffset, int finalOffset) {
            }
        });

        // replace puts one fresh fragment into the container on each creation.
        getSupportFragmentManager().beginTransaction().replace(R.id.setting_scroll_layout, new CalculatorSettingsFragment()).commit();

        // Registering as overlay owner lets the application route fold-state changes here.
        // onDestroy clears the registration again.
        BBKCalculatorApplication.getInstance().setOverlayOwner(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        VLog.d("BBKCalculator/CalculatorSettingActivity", "onDestroy.");
        super.onDestroy();
        BBKCalculatorApplication.getInstance().setOverlayOwner(null);
    }

    @Override
    public void onFoldStateChanged(boolean isNexScreenChange){
        VLog.d("BBKCalculator/CalculatorSettingActivity", "setCalculatorConfigurationInfo isNexScreenChange = "+isNexScreenChange);
        // The orientation is reapplied only when the flag reports a screen change.
        if (isNexScreenChange == true) {
            if (CalculatorUtils.isFoldableDevice(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        VLog.d("BBKCalculator/CalculatorSettingActivity", "onConfigurationChanged: ");
        if (!CalculatorUtils.isFoldableDevice(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        VLog.d("BBKCalculator/CalculatorSettingActivity", "onMultiWindowModeChanged: ");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button goes through onBackPressed; the item is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
