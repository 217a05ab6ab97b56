/*
 * Supplies styling for rendering entry fields by FieldType: indent, bullet drawable and its scaled
 * width, color, and text measurement through the given TextPaint. Indents and bullet widths follow
 * the paint's current text size and metrics, so they change when the paint does.
 */
package vn.welvorio.lvtd.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import java.security.InvalidParameterException;

import vn.welvorio.lvtd.model.WordField.FieldType;
import vn.welvorio.lvtdtalkevkfull.R;

public class DetailsHelper {
	public DetailsHelper(Context context, TextPaint tp) {
		// Null context or paint throws InvalidParameterException.
		if ((tp == null) || (context == null)) {
			throw new InvalidParameterException();
		}

		mTextPaint = tp;
		mContext = context;

		Resources r = mContext.getResources();

		// The bullets are static, so each new helper reloads them for every instance.
		bulletWord = r.getDrawable(R.drawable.bullet_details);
		bulletMean = r.getDrawable(R.drawable.bullet_mean);

		bulletPartOfSpeech = r.getDrawable(R.drawable.bullet_part_of_speech);

		bulletIdiom = r.getDrawable(R.drawable.bullet_idiom);
		bulletIdiomMean = r.getDrawable(R.drawable.bullet_idiom_mean);

		bulletPhonetic = r.getDrawable(R.drawable.bullet_phonetic);
		bulletDefault = r.getDrawable(R.drawable.bullet_default);
	}

	private TextPaint mTextPaint;
	private Context mContext;

	private static Drawable bulletWord;
	private static Drawable bulletMean;
	private static Drawable bulletPartOfSpeech;
	private static Drawable bulletIdiom;
	private static Drawable bulletIdiomMean;
	private static Drawable bulletPhonetic;
	private static Drawable bulletDefault;

	public float getStringWidth(String str) {
		return mTextPaint.measureText(str);
	}
	
	/**
	 * Fills widths with one width per character, so it needs at least str.length() entries, then
	 * returns the whole string's width.
	 */
	public float getStringWidth(String str, float[] widths) {
		mTextPaint.getTextWidths(str, widths);
		return getStringWidth(str);
	}

	/**
	 * A null type, as an unknown parser tag leaves, throws NullPointerException at the switch.
	 */
	public int getIndentFor(FieldType type) {
		float baseIndent = 0;
		switch (type) {
		case DitionaryName:
		case Word:
			baseIndent = 0;
			break;
		case Phonetic:
			baseIndent = 0;
			break;
		case Spelling:
			baseIndent = 0;
			break;
		case Meaning:
			baseIndent = 1;
			break;
		case PartOfSpeech:
			baseIndent = 0;
			break;
		case Example:
		case ExampleMeaning:
			baseIndent = 2;
			break;
		case Idiom:
			baseIndent = 1;
			break;
		case IdiomMeaning:
			baseIndent = 1;
			break;
		case IdiomExample:
		case IdiomExampleMeaning:
			baseIndent = 2;
			break;
		case Text:
			baseIndent = 0;
			break;
		default:
			baseIndent = 0;
			break;
		}

		// Levels 0, 1 and 2 step by three quarters of the text size, truncated to int. Example:
		// size 18 gives Meaning 13 and Example 27.
		return (int) ((baseIndent) * (mTextPaint.getTextSize() * 0.75));
	}

	/**
	 * DitionaryName, Spelling, Text, Highlight and Undefined get no bullet (null).
	 */
	public Drawable getBulletFor(FieldType type) {
		Drawable bullet;
		switch (type) {
		case Word:
			bullet = bulletWord;
			break;
		case Phonetic:
			bullet = bulletPhonetic;
			break;
		case Meaning:
			bullet = bulletMean;
			break;
		case PartOfSpeech:
			bullet = bulletPartOfSpeech;
			break;
		case Example:
		case ExampleMeaning:
			bullet = bulletDefault;
			break;
		case Idiom:
			bullet = bulletIdiom;
			break;
		case IdiomMeaning:
			bullet = bulletIdiomMean;
			break;
		case IdiomExample:
		case IdiomExampleMeaning:
			bullet = bulletDefault;
			break;
		default:
			bullet = null;
			break;
		}

		return bullet;
	}

	public float getBulletWidthFor(FieldType type) {
		Drawable bullet = getBulletFor(type);
		// A type without a bullet takes no width.
		if (bullet == null)
			return 0;

		float lineHeight = -mTextPaint.ascent() + mTextPaint.descent();
		// Scales the bullet to one line height, keeping its aspect ratio. Example: ascent -15 and
		// descent 5 give height 20; a bullet 10 high and 8 wide becomes 16 wide.
		float bulletWidth = lineHeight / bullet.getMinimumHeight()
				* bullet.getMinimumWidth();

		return bulletWidth;
	}

	/**
	 * Gives 0 for every type; no per-type size comes from here.
	 */
	public float getTextSizeFor(FieldType type) {
		return 0;
	}

	public Typeface getTypefaceFor(FieldType type) {
		return null;
	}

	public int getColorFor(FieldType type) {
		Resources r = mContext.getResources();
		int color;

		// Meaning, Idiom, IdiomMeaning, DitionaryName and Undefined fall to black; colors are read
		// from resources on each call.
		switch (type) {
		case Word:
			color = r.getColor(R.color.dark_green);
			break;
		case Phonetic:
			color = r.getColor(R.color.brown);
			break;
		case Spelling:
			color = r.getColor(R.color.brown);
			break;
		case PartOfSpeech:
			color = r.getColor(R.color.blue);
			break;
		case Example:
			color = r.getColor(R.color.dark_gray);
			break;
		case ExampleMeaning:
			color = r.getColor(R.color.green);
			break;
		case IdiomExample:
			color = r.getColor(R.color.dark_gray);
			break;
		case IdiomExampleMeaning:
			color = r.getColor(R.color.green);
			break;
		case Text:
			color = r.getColor(R.color.dark_gray);
			break;
		case Highlight:
			color = r.getColor(R.color.red);
			break;
		default:
			color = r.getColor(R.color.black);
			break;
		}

		return color;
	}
}
