package vn.welvorio.lvtd;

import android.content.Context;
import android.graphics.Typeface;

public class Style {
	private Context m_Context = null;

	/**
	 * @param m_Context
	 */
	public Style(Context m_Context) {
		this.m_Context = m_Context;
	}

	/**
	 * Load font truc tiep vao assets
	 * @return
	 */
	public Typeface getTypeFace(){
		return Typeface.createFromAsset(getContext().getAssets(), "fonts/verdref.ttf");
	}

	/**
	 * @return the m_Context
	 */
	public Context getContext() {
		return m_Context;
	}

}
