package vn.welvorio.lvtd.test.quickaction;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class QuickAction {
	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}
	public QuickAction(Context context) { }
	public void addActionItem(ActionItem action) { throw new UnsupportedOperationException("scaffold"); }
	public void setOnActionItemClickListener(OnActionItemClickListener listener) { throw new UnsupportedOperationException("scaffold"); }
	public void show(View anchor) { throw new UnsupportedOperationException("scaffold"); }
	public void show(View anchor, MotionEvent at) { throw new UnsupportedOperationException("scaffold"); }
}
