/*
 * On a finger lift, finds the text offset under the touch through the TextView's layout, padding
 * and scroll. It hands the event to the first TouchableSpan at that offset. Other events, and
 * lifts outside such a span, go to LinkMovementMethod.
 */
package vn.welvorio.lvtdtalkevc.model;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Chuyen cu cham (nhac tay) cho TouchableSpan nam duoi ngon tay
 */
public class LinkTouchMovementMethod extends LinkMovementMethod {

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Turns view coordinates into layout coordinates by subtracting the padding and adding
			// the scroll offset.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
			TouchableSpan[] spans = buffer.getSpans(off, off, TouchableSpan.class);
			if (spans.length > 0) {
				return spans[0].onTouch(widget, event);
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}
}
