package vn.welvorio.lvtd.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class DictionarySpinnerAdapter extends BaseAdapter {
	public DictionarySpinnerAdapter(Context context, boolean withAll) { }
	public int getCount() { throw new UnsupportedOperationException("scaffold"); }
	public Object getItem(int position) { throw new UnsupportedOperationException("scaffold"); }
	public long getItemId(int position) { throw new UnsupportedOperationException("scaffold"); }
	public View getView(int position, View convertView, ViewGroup parent) { throw new UnsupportedOperationException("scaffold"); }
}
