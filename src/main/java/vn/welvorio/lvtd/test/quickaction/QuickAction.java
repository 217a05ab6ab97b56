/*
 * A popup of action items placed where a touch landed on an anchor view. ActionPopup's item click
 * handling passes the tap to the listener set here.
 */
package vn.welvorio.lvtd.test.quickaction;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import vn.welvorio.lvtdtalkevkfull.R;

/**
 * Popup cac lua chon, mo tai cho cham
 */
public class QuickAction extends ActionPopup {
	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private OnActionItemClickListener mListener;

	public QuickAction(Context context) {
		super(context, R.layout.quickaction);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	@Override
	void onItemClick(int pos, int actionId) {
		// Without a listener, a tap only closes the popup.
		if (mListener != null)
			mListener.onItemClick(this, pos, actionId);
	}

	public void show(View anchor, MotionEvent at) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// The touch position is relative to the anchor, so the anchor's screen position is added:
		// anchor at (100, 400) and touch at (20, 30) put the popup at (120, 430).
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + (int) at.getX(),
				location[1] + (int) at.getY());
	}
}
