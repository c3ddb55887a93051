// Stand-in for the support-v4 PreferenceFragment backport, not served under this name.
package android.support.v4.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Stand-in for the support-v4 PreferenceFragment backport: a support Fragment that shows a
 * preference screen inflated from XML in a list, through the framework's PreferenceManager.
 */
public abstract class PreferenceFragment extends Fragment {

	private static final int FIRST_REQUEST_CODE = 100;

	private PreferenceManager preferenceManager;
	private PreferenceScreen preferenceScreen;
	private ListView list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferenceManager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		list = new ListView(getActivity());
		list.setId(android.R.id.list);
		return list;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindPreferences();
	}

	@Override
	public void onDestroyView() {
		list = null;
		super.onDestroyView();
	}

	public PreferenceManager getPreferenceManager() {
		return preferenceManager;
	}

	/** Adds the preferences of an XML resource to the screen. */
	public void addPreferencesFromResource(int preferencesResId) {
		preferenceScreen = preferenceManager.inflateFromResource(getActivity(), preferencesResId, preferenceScreen);
		// The manager must know its screen, as the backport tells it (hidden setPreferences), so
		// that a preference's android:dependency is found when the screen is bound.
		try {
			java.lang.reflect.Method set = PreferenceManager.class.getDeclaredMethod("setPreferences", PreferenceScreen.class);
			set.setAccessible(true);
			set.invoke(preferenceManager, preferenceScreen);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		bindPreferences();
	}

	public Preference findPreference(CharSequence key) {
		return preferenceScreen == null ? null : preferenceScreen.findPreference(key);
	}

	private void bindPreferences() {
		if (list != null && preferenceScreen != null) {
			preferenceScreen.bind(list);
		}
	}
}
