package vn.welvorio.lvtd.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import vn.welvorio.lvtd.App;
import vn.welvorio.lvtd.library.DictionaryFile;
import vn.welvorio.lvtdtalkevkfull.R;

/**
 * Danh sách các từ điển đang được chọn trong thư viện cho Spinner chọn từ điển.
 * Với withAll = true, vị trí 0 là mục "Tất cả" (R.string.all), các vị trí sau là DictionaryFile.
 */
public class DictionarySpinnerAdapter extends BaseAdapter {
	private final Context mContext;
	private final App mApp;
	private final boolean mWithAll;
	private final List<DictionaryFile> mDictionaries;

	public DictionarySpinnerAdapter(Context context, boolean withAll) {
		mContext = context;
		mApp = (App) context.getApplicationContext();
		mWithAll = withAll;
		mDictionaries = mApp.getLibrary().getAllSelectedDictionaries();
	}

	public int getCount() {
		return mDictionaries.size() + (mWithAll ? 1 : 0);
	}

	public Object getItem(int position) {
		if (mWithAll) {
			if (position == 0)
				return mContext.getString(R.string.all);
			position--;
		}
		return mDictionaries.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent, R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent, R.layout.simple_spinner_dropdown_item);
	}

	private View bindView(int position, View convertView, ViewGroup parent, int layout) {
		View v = convertView;
		if (v == null)
			v = LayoutInflater.from(mContext).inflate(layout, parent, false);
		TextView tv = (TextView) v.findViewById(R.id.tv_spinner_item);
		Object item = getItem(position);
		tv.setText(item instanceof DictionaryFile ? getTitle((DictionaryFile) item, mApp.getLanguage()) : (String) item);
		return v;
	}

	/**
	 * Tên từ điển theo ngôn ngữ lang, hoặc tên file khi không có tên.
	 */
	public static String getTitle(DictionaryFile dict, String lang) {
		String title = dict.getTitle(lang);
		if (title == null || title.trim().equals(""))
			title = dict.getFileName();
		return title;
	}
}
