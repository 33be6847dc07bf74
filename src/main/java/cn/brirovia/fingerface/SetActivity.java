/*
 * Shows the settings screen from set_preference and keeps the picture-path entry's summary in step
 * with its value, shown as "/sdcard/" followed by the folder name.
 */
package cn.brirovia.fingerface;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class SetActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.set_preference);
		// Reads the stored folder from the named preferences file; with no value yet, the default
		// "fingerface" gives the summary "/sdcard/fingerface".
		final SharedPreferences sharePrerences = getSharedPreferences("cn.brirovia.fingerface_preferences", Context.MODE_PRIVATE);
		String summary = sharePrerences.getString("set_picture_path", "fingerface");
		final EditTextPreference editPreference = (EditTextPreference) findPreference("set_picture_path");
		editPreference.setSummary("/sdcard/" + summary);
		editPreference.setDialogTitle("/sdcard/");
		editPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SharedPreferences.Editor editor = sharePrerences.edit();
				editor.putString("summary", newValue.toString());
				editor.commit();
				editPreference.setSummary("/sdcard/" + newValue.toString());
				return true;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
