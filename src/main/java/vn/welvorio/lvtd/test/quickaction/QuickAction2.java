/*
 * A list-style popup built from the quickaction2 layout that opens as a drop-down under its
 * anchor; ActionPopup reports a chosen item through onItemClick, which passes it on with this
 * popup as source when a listener is set.
 */
package vn.welvorio.lvtd.test.quickaction;

import android.content.Context;
import android.view.View;

import vn.welvorio.lvtdtalkevkfull.R;

/**
 * Menu dang danh sach, mo ngay duoi nut menu
 */
public class QuickAction2 extends ActionPopup {
	public interface OnActionItemClickListener {
		void onItemClick(QuickAction2 source, int pos, int actionId);
	}

	private OnActionItemClickListener mListener;

	public QuickAction2(Context context) {
		super(context, R.layout.quickaction2);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	@Override
	void onItemClick(int pos, int actionId) {
		if (mListener != null)
			mListener.onItemClick(this, pos, actionId);
	}

	/**
	 * Places mWindow just below the anchor view, left edges lined up, as
	 * PopupWindow.showAsDropDown does.
	 */
	public void show(View anchor) {
		mWindow.showAsDropDown(anchor);
	}
}
