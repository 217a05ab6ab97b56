/*
 * Wraps one key of the default shared preferences as a String that is read fresh on each getValue
 * call.
 */
package vn.welvorio.lvtd;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Mot gia tri String trong shared preferences mac dinh (noi preferences.xml ghi)
 */
public class StringPrefs {
	private final Context mContext;
	private final String mKey;
	private final String mDefault;

	public StringPrefs(Context context, String key, String defaultValue) {
		mContext = context;
		mKey = key;
		mDefault = defaultValue;
	}

	public String getValue() {
		// A key that was never written gives mDefault.
		return PreferenceManager.getDefaultSharedPreferences(mContext).getString(mKey, mDefault);
	}

	public void setValue(String value) {
		// commit() writes synchronously on the calling thread before returning.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(mKey, value).commit();
	}
}
