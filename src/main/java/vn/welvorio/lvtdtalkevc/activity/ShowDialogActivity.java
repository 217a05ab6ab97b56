/*
 * Base activity group that, while resumed, reminds an unregistered user to register. A Runnable on
 * the main-thread Handler runs every OptionWailDialog minutes and checks the license. Unless the
 * check returns REG_SUCCESSFUL, it shows a trial dialog whose positive button opens
 * RegisterActivity. onPause removes the pending run, onResume restarts the timer, and
 * cancelShowDialog stops the cycle until the next resume.
 */
package vn.welvorio.lvtdtalkevc.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import vn.welvorio.lvtd.App;
import vn.welvorio.lvtd.activity.RegisterActivity;
import vn.welvorio.lvtd.lic.License;
import vn.welvorio.lvtdtalkevkfull.R;

// man hinh nhac dang ky ban quyen sau moi OptionWailDialog phut khi chua dang ky
public class ShowDialogActivity extends ActivityGroup {
	protected boolean isshow = true;
	private Handler mHandler = new Handler();
	private AlertDialog mDialog;

	private Runnable mShowDialog = new Runnable() {
		@Override
		public void run() {
			if (!isshow)
				return;
			License lic = new License(getApp());
			if (lic.checkLicense(getApp().OptionLicense.getValue()) != License.REG_SUCCESSFUL) {
				showTrialDialog();
			}
			// The run is rescheduled whether or not the dialog appeared, so the license is checked
			// again at each interval.
			startShowDialog();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		isshow = true;
		startShowDialog();
	}

	@Override
	protected void onPause() {
		mHandler.removeCallbacks(mShowDialog);
		super.onPause();
	}

	private void startShowDialog() {
		mHandler.removeCallbacks(mShowDialog);
		// Converts minutes to milliseconds with long literals, so the product is long; for
		// example, 5 becomes 300000.
		mHandler.postDelayed(mShowDialog, getApp().OptionWailDialog.getValue() * 60L * 1000L);
	}

	private void showTrialDialog() {
		// Keeps reminders from stacking while an earlier dialog is still on screen.
		if (mDialog != null && mDialog.isShowing())
			return;
		mDialog = new AlertDialog.Builder(this).setMessage(R.string.trial_dialog)
				.setPositiveButton(R.string.register_title_dangky, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						startActivity(new Intent(ShowDialogActivity.this, RegisterActivity.class));
					}
				}).setNegativeButton(R.string.cancel, null).create();
		mDialog.show();
	}

	public void cancelShowDialog() {
		isshow = false;
		mHandler.removeCallbacks(mShowDialog);
		if (mDialog != null && mDialog.isShowing())
			mDialog.dismiss();
	}

	public App getApp() {
		return (App) getApplication();
	}
}
