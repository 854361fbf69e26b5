/*
 * Shows the settings screen from an XML preference resource and listens to its button-tone switch.
 * Each toggle stores the new value in the default shared preferences under the same key, then
 * reports one of two statistics events: one for on, one for off.
 */
package app.calculator.ui;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import app.calculator.report.StatisticsReporter;

import vivo.util.VLog;
import com.vivo.calculator.R;

public class CalculatorSettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {
    private SwitchPreference buttonToneSwitch;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        VLog.d("BBKCalculator/CalculatorSettingActivity", "onCreatePreferences.");
        // Load the settings preference screen from its XML resource.
        addPreferencesFromResource(R.xml.calculator_settings);
        // findPreference gives null when the resource has no preference with this key; then no
        // listener is attached and toggles are not recorded here.
        SwitchPreference switchPreference = (SwitchPreference) findPreference("preferences_button_tone");
        this.buttonToneSwitch = switchPreference;
        if (switchPreference != null) {
            switchPreference.setOnPreferenceChangeListener(this);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        String key = preference.getKey();
        // The cast runs before the key check, so every preference given this listener must deliver
        // a Boolean.
        Boolean enabled = Boolean.valueOf(((Boolean) value).booleanValue());
        if ("preferences_button_tone".equals(key)) {
            // commit writes synchronously, so the value is stored before the event is reported.
            PreferenceManager.getDefaultSharedPreferences(requireContext()).edit().putBoolean("preferences_button_tone", enabled.booleanValue()).commit();
            if (enabled.booleanValue()) {
                StatisticsReporter.getInstance().reportEvent(14);
            } else {
                StatisticsReporter.getInstance().reportEvent(15);
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        VLog.d("BBKCalculator/CalculatorSettingActivity", "onDestroy.");
        super.onDestroy();
    }
}
