/*
 * Activity with no behavior beyond BaseActivity; its onCreate only passes the saved state up.
 */
package vn.welvorio.lvtd;

import android.os.Bundle;

import vn.welvorio.lvtd.activity.BaseActivity;

public class SelectableActivity extends BaseActivity {
	/*
	 * (non-Javadoc)
	 * 
	 * @see vn.welvorio.lvtd.activity.BaseActivity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
