/*
 * Multi-select delete screen for either history or favorite entries. The "what" intent extra picks
 * which engine is used. The optional "dictionary", "filter" and "sort" extras are turned into a
 * SQL selection that feeds a managed cursor and a checkable list. Each row's id is its database
 * _id, so the checked ids go straight to the engine's removeItemsById. A header row acts as a
 * select-all toggle, and item clicks keep it in step with the row checks.
 */
package vn.welvorio.lvtd.activity;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import vn.welvorio.lvtd.App;
import vn.welvorio.lvtd.engine.FavoriteEgine;
import vn.welvorio.lvtd.engine.HistoryEngine;
import vn.welvorio.lvtdtalkevc.activity.ShowDialogActivity;
import vn.welvorio.lvtdtalkevkfull.R;

public class DeleteActivity extends ShowDialogActivity implements
		OnClickListener, OnItemClickListener {
	private View mHeader;
	private Button mDelete;
	private Button mCancel;
	private ListView mDeleteList;
	private SimpleCursorAdapter mAdapter;

	/**
	 * Checkbox inside the header row. Both onClick and onItemClick read and update it so it
	 * reflects whether everything is selected.
	 */
	CheckedTextView mSelectAll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_delete);

		mDeleteList = (ListView) this.findViewById(R.id.lv_delete);

		mHeader = LayoutInflater.from(this)
				.inflate(R.layout.header_delete_list, null);
		mHeader.setOnClickListener(this);
		mSelectAll = (CheckedTextView) mHeader.findViewById(R.id.text1);
		mSelectAll.setChecked(false);

		mDeleteList.addHeaderView(mHeader);
		// The header is added before the adapter is set and before multiple-choice mode is turned
		// on. This means list positions count the header as position 0.
		mDeleteList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mDeleteList.setOnItemClickListener(this);

		mDelete = (Button) this.findViewById(R.id.b_delete);
		mDelete.setOnClickListener(this);

		mCancel = (Button) this.findViewById(R.id.b_cancel);
		mCancel.setOnClickListener(this);

		// The "what" extra is required, because calling equals on a missing value throws. Any
		// value other than "history" or "favorite" leaves the list without an adapter.
		if (this.getIntent().getStringExtra("what").equals("history")) {
			setupForHistory();
		} else if (this.getIntent().getStringExtra("what").equals("favorite")) {
			setupForFavorite();
		}
	
	}

	private void setupForFavorite() {
		String dictionary = getIntent().getStringExtra("dictionary");
		String filter = getIntent().getStringExtra("filter");

		String selection = "";
		String[] selectionArgs = null;
		// The dictionary is inlined as a quoted, escaped literal, while the filter is bound
		// through a placeholder. For example, dictionary "ev" with filter "cat" gives
		// "dictionary='ev' AND raw_word LIKE ?" with the single argument "%cat%".
		if (dictionary != null) {
			selection = "dictionary=" + DatabaseUtils.sqlEscapeString(dictionary);
		}
		// An empty filter adds no clause and leaves selectionArgs null. A null dictionary with an
		// empty filter sends an empty selection string.
		if (filter != null && !filter.equals("")) {
			if (selection.length() > 0)
				selection += " AND ";
			selection += "raw_word LIKE ?";
			String searchText = "%" + filter + "%";
			selectionArgs = new String[] { searchText };
		}
		FavoriteEgine fEngine = new FavoriteEgine(this);
		Cursor c = fEngine.getItemsBySelection(selection, selectionArgs);
		// The activity manages the cursor, which ties its lifecycle to this screen.
		startManagingCursor(c);

		mAdapter = new SimpleCursorAdapter(this,
				android.R.layout.simple_list_item_multiple_choice, c,
				new String[] { "word" },
				new int[] { android.R.id.text1 }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);
				tv.setTextColor(getResources().getColor(R.color.black));
				tv.setTextSize(((App) getApplication()).OptionTextSize
						.getValue());
				// Forcing WRAP_CONTENT lets a row grow with the configured text size instead of
				// keeping the row layout's preset height.
				v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

				return v;
			}

			@Override
			public long getItemId(int position) {
				Cursor c = getCursor();
				c.moveToPosition(position);
				return c.getInt(c.getColumnIndex("_id"));
			}
		};
		mDeleteList.setAdapter(mAdapter);
	}

	private void setupForHistory() {
		String dictionary = getIntent().getStringExtra("dictionary");
		String filter = getIntent().getStringExtra("filter");
		String sort = getIntent().getStringExtra("sort");

		String selection = "";
		String[] selectionArgs = null;
		// Unlike the favorite setup, an empty dictionary string here is also treated as no
		// dictionary.
		if (dictionary != null && !dictionary.equals("")) {
			selection = "dictionary=" + DatabaseUtils.sqlEscapeString(dictionary);
		}
		if (filter != null && !filter.equals("")) {
			if (selection.length() > 0)
				selection += " AND ";
			// The same filter text fills both placeholders, so "%12%" matches either a word or a
			// lookup_date containing "12". The sort extra is passed to the engine as is.
			selection += "(raw_word LIKE ? OR lookup_date LIKE ?)";

			String searchText = "%" + filter + "%";
			selectionArgs = new String[] { searchText, searchText };
		}
		HistoryEngine engine = new HistoryEngine(this);
		Cursor c = engine.getItemsBySelection(selection, selectionArgs,
				sort);
		startManagingCursor(c);

		mAdapter = new SimpleCursorAdapter(this,
				android.R.layout.simple_list_item_multiple_choice, c,
				new String[] { "word" },
				new int[] { android.R.id.text1 }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);
				tv.setTextColor(getResources().getColor(R.color.black));
				tv.setTextSize(((App) getApplication()).OptionTextSize
						.getValue());
				v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				return v;
			}

			@Override
			public long getItemId(int position) {
				Cursor c = getCursor();
				c.moveToPosition(position);
				return c.getInt(c.getColumnIndex("_id"));
			}
		};

		mDeleteList.setAdapter(mAdapter);
	}

	private void delete() {
		// The ids come from the overridden getItemId of the checked rows. An empty selection only
		// shows a toast and touches no data.
		long[] ids = mDeleteList.getCheckItemIds();
		if (ids.length > 0) {
			if (this.getIntent().getStringExtra("what").equals("history")) {
				HistoryEngine hEngine = new HistoryEngine(this);
				hEngine.removeItemsById(ids);
			} else if (this.getIntent().getStringExtra("what")
					.equals("favorite")) {
				FavoriteEgine fEngine = new FavoriteEgine(this);
				fEngine.removeItemsById(ids);
			}
			// After a removal the row checks are cleared and the select-all header is reset to
			// unchecked.
			mDeleteList.clearChoices();
			mSelectAll.setChecked(false);
		} else {
			Toast.makeText(this, R.string.please_select_item,
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View v) {
		if (v == mHeader) {
			// The header flips its own state and then copies that new state to every position the
			// list adapter reports, starting at 0.
			mSelectAll.setChecked(mSelectAll.isChecked() ? false : true);
			for (int i = 0; i < mDeleteList.getAdapter().getCount(); i++)
				mDeleteList.setItemChecked(i, mSelectAll.isChecked());
		} else {
			switch (v.getId()) {
			case R.id.b_delete:
				delete();
				break;
			case R.id.b_cancel:
				// Clears the inherited isshow flag before closing the screen.
				isshow = false;
				finish();
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View convertView,
			int position, long id) {
		CheckedTextView selectAll = (CheckedTextView) mHeader
				.findViewById(R.id.text1);
		// Unchecking any row clears the header. Checking a row scans the rows below the header, and
		// the header is checked only if the scan reaches the end without meeting an unchecked row.
		boolean checked = mDeleteList.isItemChecked(position);
		if (checked) {
			for (int i = mDeleteList.getHeaderViewsCount(); i < mDeleteList.getAdapter().getCount(); i++) {
				if (!mDeleteList.isItemChecked(i)) {
					selectAll.setChecked(false);
					break;
				}
				if (mDeleteList.isItemChecked(i)) {
					selectAll.setChecked(true);
				}
			}
		} else
			selectAll.setChecked(false);

	}

}
