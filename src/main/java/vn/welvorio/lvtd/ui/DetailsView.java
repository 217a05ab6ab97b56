package vn.welvorio.lvtd.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import vn.welvorio.lvtd.App;
import vn.welvorio.lvtd.engine.Engine;
import vn.welvorio.lvtd.model.DetailsData;
import vn.welvorio.lvtd.model.WordField.FieldType;
import vn.welvorio.lvtd.model.WordItem;

/**
 * Hien thi chi tiet mot muc tu (dv_details): moi dong cua DetailsData, thut le va mau theo loai
 * truong, bullet o dong dau doan, tu tham chieu to mau Highlight. Cham vao mot tu thi tra tu do
 * trong tu dien dang mo va bao cho OnLookupListener.
 */
public class DetailsView extends View {
	public interface OnLookupListener {
		/** wordId la -1 khi tu dien khong co tu nay */
		void onLookup(String word, int wordId);
	}

	private TextPaint mPaint;
	private DetailsHelper mHelper;
	private DetailsData mData;
	private OnLookupListener mListener;

	public DetailsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				getApp().OptionTextSize.getValue(), getResources().getDisplayMetrics()));
		mHelper = new DetailsHelper(context, mPaint);
		mData = new DetailsData(0, mHelper);
	}

	private App getApp() {
		return (App) getContext().getApplicationContext();
	}

	public void setItem(WordItem item) {
		mData.setItem(item);
		requestLayout();
		invalidate();
	}

	public DetailsData getData() {
		return mData;
	}

	public float getLineHeight() {
		return -mPaint.ascent() + mPaint.descent();
	}

	public void setOnLookupListener(OnLookupListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		float pageWidth = width - getPaddingLeft() - getPaddingRight();
		// Chia dong lai khi be rong thay doi
		mData.setPageWidth(pageWidth);
		int height = (int) Math.ceil(mData.getLineCount() * getLineHeight())
				+ getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	/** Le trai cua dong: thut le theo loai, cong be rong bullet o dong dau doan */
	private float getLineStart(int line) {
		FieldType type = mData.getLineType(line);
		float x = getPaddingLeft() + mHelper.getIndentFor(type);
		if (mData.isFirstLineOfPara(line)) {
			x += mHelper.getBulletWidthFor(type);
		}
		return x;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float lineHeight = getLineHeight();
		float y = getPaddingTop();
		for (int i = 0; i < mData.getLineCount(); i++) {
			FieldType type = mData.getLineType(i);
			float x = getLineStart(i);
			if (mData.isFirstLineOfPara(i)) {
				Drawable bullet = mHelper.getBulletFor(type);
				if (bullet != null) {
					float left = getPaddingLeft() + mHelper.getIndentFor(type);
					bullet.setBounds((int) left, (int) y, (int) x, (int) (y + lineHeight));
					bullet.draw(canvas);
				}
			}
			for (int j = 0; j < mData.getPieceCountAtLine(i); j++) {
				String s = mData.getPieceString(i, j);
				mPaint.setColor(mHelper.getColorFor(mData.isPieceHighlight(i, j) ? FieldType.Highlight : type));
				canvas.drawText(s, x, y - mPaint.ascent(), mPaint);
				x += mHelper.getStringWidth(s);
			}
			y += lineHeight;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_UP:
			lookupAt(event.getX(), event.getY());
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Tu tham chieu duoc tra nguyen cum; chu thuong thi tra cum dai nhat (toi da
	 * OptionMaxPhraseWord tu) ma tu dien co.
	 */
	private void lookupAt(float px, float py) {
		int line = (int) ((py - getPaddingTop()) / getLineHeight());
		if (py < getPaddingTop() || line >= mData.getLineCount() || mListener == null) {
			return;
		}
		String s = mData.getLineString(line);
		float x = getLineStart(line);
		int pos = 0;
		while (pos < s.length() && x + mHelper.getStringWidth(s.substring(0, pos + 1)) <= px) {
			pos++;
		}
		if (pos >= s.length()) {
			return;
		}
		boolean[] isHighlight = new boolean[1];
		String[] phrases = mData.getPhraseAt(line, pos, getApp().OptionMaxPhraseWord.getValue(), isHighlight);
		if (phrases == null || phrases.length == 0) {
			return;
		}
		Engine engine = getApp().getEngine();
		if (isHighlight[0]) {
			mListener.onLookup(phrases[0], engine.getIdOfWord(phrases[0]));
			return;
		}
		for (int i = phrases.length - 1; i >= 0; i--) {
			int id = engine.getIdOfWord(phrases[i]);
			if (id != -1) {
				mListener.onLookup(phrases[i], id);
				return;
			}
		}
		mListener.onLookup(phrases[0], -1);
	}
}
