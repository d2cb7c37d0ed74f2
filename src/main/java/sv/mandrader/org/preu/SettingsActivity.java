package sv.mandrader.org.preu;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen: its one setting, SessionFactory.QUESTION_MODE, picks where the questions are
 * read from.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
