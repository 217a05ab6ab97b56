/*
 * Wraps one key of the default shared preferences as an int that is read fresh on each getValue
 * call.
 */
package vn.welvorio.lvtd;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Mot gia tri int trong shared preferences mac dinh (noi preferences.xml ghi)
 */
public class IntegerPrefs {
	private final Context mContext;
	private final String mKey;
	private final int mDefault;

	public IntegerPrefs(Context context, String key, int defaultValue) {
		mContext = context;
		mKey = key;
		mDefault = defaultValue;
	}

	public int getValue() {
		// A key that was never written gives mDefault.
		return PreferenceManager.getDefaultSharedPreferences(mContext).getInt(mKey, mDefault);
	}

	public void setValue(int value) {
		// commit() writes synchronously on the calling thread before returning.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt(mKey, value).commit();
	}
}
