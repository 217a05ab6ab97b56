package vn.welvorio.lvtdtalkevc.model;

import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;

/**
 * Span nhan cham: LinkTouchMovementMethod chuyen cho no cu cham len chu
 */
public abstract class TouchableSpan extends ClickableSpan {
	public abstract boolean onTouch(View widget, MotionEvent event);

	@Override
	public void onClick(View widget) {
	}
}
