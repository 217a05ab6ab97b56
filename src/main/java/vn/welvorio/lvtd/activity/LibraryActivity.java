/*
 * Lists the Library's dictionaries in a multiple-choice list where tapping a row toggles whether
 * that dictionary is selected. onCreate synchronizes the library, orders its dictionaries by the
 * sequence in listAnpla and hands them to DictionaryListAdapter. Each toggle writes straight to
 * the shared Library and sets mChange, which decides whether the back key finishes with RESULT_OK
 * or RESULT_CANCELED. Tab content for the tags "all", "memory-card" and "memory-phone" and a
 * waiting dialog are also provided for a TabHost layout.
 */
package vn.welvorio.lvtd.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import vn.welvorio.lvtd.App;
import vn.welvorio.lvtd.library.DictionaryFile;
import vn.welvorio.lvtd.library.Library;
import vn.welvorio.lvtdtalkevkfull.R;

public class LibraryActivity extends BaseActivity implements
		TabHost.TabContentFactory, TabHost.OnTabChangeListener, View.OnClickListener {
	private final static String DEBUG_TAG = "[LibraryActivity]";
	private final static int DLG_WAITING = 1;

	private Library mLibrary;
	private boolean mChange = false;
	private ListView mDictionaryList;

	/** Called when the activity is first created. */
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    ViewGroup contentLayout = (ViewGroup) findViewById(R.id.content_layout);
	    getLayoutInflater().inflate(R.layout.content_library, contentLayout);
		mLibrary = getApp().getLibrary();
		mLibrary.synchronize();
		
		mDictionaryList = (ListView) findViewById(R.id.lv_library);
		mDictionaryList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		

		List<DictionaryFile> dicts = mLibrary.getAllDictionaries(); //danh sách File từ điển trong Base Folder
		List<DictionaryFile> choices = new LinkedList<DictionaryFile>(); // danh sách từ điển phân mục
		// The outer loop over listAnpla groups dictionaries in that order; a dictionary whose Alt
		// matches no entry is left out, and a value repeated in listAnpla would list its
		// dictionaries twice.
		for (int i = 0; i < mLibrary.listAnpla.length; i++) {
			for (DictionaryFile dict : dicts) {
				if (dict.getDictionaryInfo().Alt
						.equals(mLibrary.listAnpla[i])
						) {
					choices.add(dict);
				}
			}
		}

		DictionaryListAdapter adapter = new DictionaryListAdapter(choices);
		mDictionaryList.setAdapter(adapter);
		
	}

	private TabHost getTabHost() {
		return (TabHost) findViewById(android.R.id.tabhost);
	}

	
	/**
	 * DLG_WAITING yields an indeterminate, non-cancelable progress message; any other id yields
	 * null.
	 */
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog;
		switch (id) {
		case DLG_WAITING:
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.please_wait));
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			break;

		default:
			dialog = null;
			break;
		}

		return dialog;
	}

	public App getApp() {
		return (App) getApplication();
	}

	/**
	 * Each tab gets its own list tagged with the tab id so onTabChanged can find it; an unknown
	 * tag yields a list with no adapter.
	 */
	public View createTabContent(String tag) {
		ListView l = new ListView(this);

		l.setTag(tag);
		l.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		DictionaryListAdapter adapter = null;

		if (tag.equals("all")) {
			adapter = new DictionaryListAdapter(getApp().getLibrary()
					.getAllDictionaries());
		} else if (tag.equals("memory-card")) {
			adapter = new DictionaryListAdapter(getApp().getLibrary()
					.getDictionaryOnMemoryCard());
		} else if (tag.equals("memory-phone")) {
			adapter = new DictionaryListAdapter(getApp().getLibrary()
					.getDictionaryOnPhone());
		}

		if (adapter != null) {
			l.setAdapter(adapter);
		}

		return l;
	}

	public void onTabChanged(String tabId) {
		FrameLayout layout = getTabHost().getTabContentView();
		// Refreshing the shown tab's adapter makes its check marks reflect selections toggled in
		// another tab.
		ListView l = (ListView) layout.findViewWithTag(tabId);
		BaseAdapter adapter = (BaseAdapter) l.getAdapter();
		adapter.notifyDataSetChanged();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The result tells the caller whether any selection was toggled; after finish the key is
		// still handed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mChange) {
				setResult(Activity.RESULT_OK);
			} else {
				setResult(Activity.RESULT_CANCELED);
			}
			finish();
			
		}
		
		return super.onKeyDown(keyCode,event);
	}


	class DictionaryListAdapter extends BaseAdapter {
		private List<DictionaryFile> mList;

		public DictionaryListAdapter(List<DictionaryFile> list) {
			mList = list;
		}

		public void setList(List<DictionaryFile> l) {
			mList = l;
			notifyDataSetChanged();
		}

		public int getCount() {
			// A null list counts as zero rows.
			return (mList == null) ? 0 : mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_dictionary_list,
						null);
			}

			final CheckedTextView tv = (CheckedTextView) convertView
					.findViewById(R.id.text1);
			String title = mList.get(position).getTitle(getApp().getLanguage());
			
			// Falls back to the file name when the title for the app language is blank.
			if(title.trim().equals(""))
				title = mList.get(position).getFileName();
			
			// The second line would read the entry count followed by the words string, for example
			// "5000 words", but it is set to GONE, so only the title shows.
			String description = (mList.get(position).getDictionaryInfo().Count) + " " + getString(R.string.words);
			
			tv.setText(title);
			// The check state comes from the Library rather than the ListView's choice state, so
			// recycled rows show the right mark.
			tv.setChecked(mLibrary.isSelected(mList.get(position)));
			
			TextView t2 = (TextView)convertView.findViewById(R.id.text2);
			t2.setText(description);
			t2.setVisibility(View.GONE);

			// The listener is replaced on every bind so it refers to the current position; the
			// Library gets the inverse of the current check before the view flips, keeping both in
			// step.
			convertView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Log.i("mLibrary.setSelected", mList.get(position).getFileName() + " "
							+ !tv.isChecked());

					mLibrary.setSelected(mList.get(position),!tv.isChecked());

					tv.setChecked(!tv.isChecked());
					mChange = true;
				}
			});
			
			

			return convertView;
		}
	}
}
