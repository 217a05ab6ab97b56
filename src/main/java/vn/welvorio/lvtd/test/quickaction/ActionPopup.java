package vn.welvorio.lvtd.test.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import vn.welvorio.lvtdtalkevkfull.R;

/**
 * Phan chung cua QuickAction va QuickAction2: danh sach cac muc tren PopupWindow;
 * cham mot muc thi bao cho listener roi dong popup
 */
abstract class ActionPopup {
	protected final PopupWindow mWindow;
	private final LayoutInflater mInflater;
	private final ViewGroup mTrack;
	private int mChildPos = 0;

	ActionPopup(Context context, int layout) {
		mInflater = LayoutInflater.from(context);
		View root = mInflater.inflate(layout, null);
		mTrack = (ViewGroup) root.findViewById(R.id.tracks);
		mWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// co nen thi cham ra ngoai se dong popup
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action) {
		View item = mInflater.inflate(R.layout.action_item, mTrack, false);
		((TextView) item.findViewById(R.id.tv_title)).setText(action.getTitle());
		final int pos = mChildPos++;
		final int actionId = action.getActionId();
		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onItemClick(pos, actionId);
				mWindow.dismiss();
			}
		});
		mTrack.addView(item);
	}

	abstract void onItemClick(int pos, int actionId);
}
