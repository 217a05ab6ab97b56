/*
 * Wraps one key of the default shared preferences as a boolean that is read fresh on each getValue
 * call.
 */
package vn.welvorio.lvtd;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Mot gia tri boolean trong shared preferences mac dinh (noi preferences.xml ghi)
 */
public class BooleanPrefs {
	private final Context mContext;
	private final String mKey;
	private final boolean mDefault;

	public BooleanPrefs(Context context, String key, boolean defaultValue) {
		mContext = context;
		mKey = key;
		mDefault = defaultValue;
	}

	public boolean getValue() {
		// A key that was never written gives mDefault.
		return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(mKey, mDefault);
	}

	public void setValue(boolean value) {
		// commit() writes synchronously on the calling thread before returning.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(mKey, value).commit();
	}
}
