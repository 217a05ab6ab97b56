/*
 * Shows the lookup history as a filterable, sortable list, rebuilding a database cursor whenever
 * the dictionary spinner, the search text or the sort order changes. onCreate registers this
 * activity as listener for the spinner, the search field and the list, sets date order and runs
 * the first reload. Every later change updates one of mCurrentDictionaryPath, mSearchText or
 * mSortOrder and calls reload again. Tapping a row opens the word in DetailsActivity, either by
 * returning a result to a calling DetailsActivity or by starting a new one. Sort, delete and
 * settings are offered both from a popup on the menu button and from the options menu.
 */
package vn.welvorio.lvtd.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import vn.welvorio.lvtd.engine.HistoryEngine;
import vn.welvorio.lvtd.library.DictionaryFile;
import vn.welvorio.lvtd.lic.License;
import vn.welvorio.lvtd.test.quickaction.ActionItem;
import vn.welvorio.lvtd.test.quickaction.QuickAction2;
import vn.welvorio.lvtd.ui.DictionarySpinnerAdapter;
import vn.welvorio.lvtdtalkevc.activity.ListAppActivity;
import vn.welvorio.lvtdtalkevkfull.R;

public class HistoryActivity extends BaseActivity implements
		AdapterView.OnItemSelectedListener, TextWatcher, AdapterView.OnItemClickListener{
	/**
	 * Ids start at Menu.FIRST (1), giving 1, 2 and 3; the popup's literal ids 5, 6 and 7 stay
	 * distinct from them.
	 */
	private static final int MNU_SORT = Menu.FIRST;
	private static final int MNU_DELETE = Menu.FIRST + 1;
	private static final int MNU_SETTINGS = Menu.FIRST + 2;
	
	/**
	 * ORDER BY clauses passed straight to HistoryEngine; mSortOrder only ever holds one of these
	 * two instances, which is why the code compares it with == rather than equals.
	 */
	private static final String SORT_ALPHA = "raw_word,word ASC";
	private static final String SORT_DATE = "_id DESC";

	/**
	 * Together these three fields define the query reload builds: a null dictionary path means all
	 * dictionaries, and null or empty search text means no text filter.
	 */
	private String mSortOrder;
	private String mCurrentDictionaryPath;
	private String mSearchText;
	private HistoryEngine mHistoryEngine;
	private Spinner mChangeDictionary;
	private ListView mListWords;
	private EditText mSearchPhrase;
	private SimpleCursorAdapter mAdapter;
	/**
	 * Holds the cursor from the previous reload so it can be closed and released from activity
	 * management once a new one replaces it.
	 */
	private Cursor mCursor;

	/** Called when the activity is first created. */
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    ViewGroup contentLayout = (ViewGroup) findViewById(R.id.content_layout);
	    getLayoutInflater().inflate(R.layout.content_search, contentLayout);
		// Keeps the keyboard hidden at start even though the search field can take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mChangeDictionary = (Spinner) findViewById(R.id.select_dictionary_spinner);
		mChangeDictionary.setAdapter(new DictionarySpinnerAdapter(
				this, true));
		mChangeDictionary.setOnItemSelectedListener(this);

		mSearchPhrase = (EditText) findViewById(R.id.search_phrase);
		mSearchPhrase.addTextChangedListener(this);

		mListWords = (ListView) findViewById(R.id.word_list);
		mListWords.setOnItemClickListener(this);

		mSortOrder = SORT_DATE;

		mHistoryEngine = new HistoryEngine(this);

		// The first load has no dictionary or text filter and lists newest entries first.
		reload();
		ImageButton imb_menu = (ImageButton) findViewById(R.id.ib_menu);
		imb_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The popup is rebuilt on every tap, so the sort label follows the current order
				// and the register entry appears only while the license check does not return
				// REG_SUCCESSFUL.
				final QuickAction2 quickaction = new QuickAction2(getApplicationContext());
				//region : Order
				if(mSortOrder==SORT_DATE)					
					quickaction.addActionItem(new ActionItem(MNU_SORT ,getResources().getString(R.string.history_sort_by_alphabet)));
				else
					quickaction.addActionItem(new ActionItem(MNU_SORT , getResources().getString(R.string.history_sort_by_time)));
				//endregion
				//region : Delete
				quickaction.addActionItem(new ActionItem(MNU_DELETE , getResources().getString(R.string.history_delete)));
				//endregion

				//region : Setting
				quickaction.addActionItem(new ActionItem(MNU_SETTINGS , getResources().getString(R.string.menu_caidat)));
				//endregion
				
				//region: Register
				if (mLicenseMTD.checkLicense(getApp().OptionLicense.getValue()) 
						!= License.REG_SUCCESSFUL )
					quickaction.addActionItem(new ActionItem(6 , getResources().getString(R.string.register_title_dangky)));
				//endregion
				
				//region : HelpDialog
				quickaction.addActionItem(new ActionItem(7 , getResources().getString(R.string.huongdansudung)));
				//endregion
				
				//region : ListApp
				quickaction.addActionItem(new ActionItem(5 , getResources().getString(R.string.menu_listapp)));	
				//endregion
			
				quickaction.setOnActionItemClickListener(new QuickAction2.OnActionItemClickListener() {
					// Sort, delete and settings here mirror onOptionsItemSelected, so a change to
					// one should be made in the other as well.
					public void onItemClick(QuickAction2 source, int pos, int actionId) {
						switch (actionId) {
						case MNU_SORT:
							// Toggles the order; from SORT_DATE it switches to SORT_ALPHA, and
							// reload then queries with "raw_word,word ASC".
							if(mSortOrder == SORT_DATE)
								mSortOrder = SORT_ALPHA;
							else
								mSortOrder = SORT_DATE;
							reload();
							break;
						case MNU_DELETE:
							// With rows present, DeleteActivity receives the current dictionary,
							// filter text and sort as extras; with an empty list only a toast is
							// shown.
							if(mListWords.getCount()>0){
								Intent iDelete = new Intent(HistoryActivity.this, DeleteActivity.class);
								iDelete.putExtra("what", "history");
								iDelete.putExtra("dictionary", mCurrentDictionaryPath);
								iDelete.putExtra("filter", mSearchText);
								if (mSortOrder!=null) iDelete.putExtra("sort", mSortOrder);
								
								startActivity(iDelete);	
							}else{
								Toast.makeText(getBaseContext(), getString(R.string.no_item), Toast.LENGTH_SHORT).show();
							}
							break;
						case MNU_SETTINGS:
							Intent iSettings = new Intent(HistoryActivity.this, SettingsActivity.class);							
							startActivity(iSettings);
							break;
						
						case 7:
							ShowHelpDialog();
							break;
							
						case 5:
							Intent iListApp = new Intent(HistoryActivity.this, ListAppActivity.class);
							startActivity(iListApp);
							break;
							
						case 6:
							Intent iRegister = new Intent(HistoryActivity.this, RegisterActivity.class);
							startActivity(iRegister);
							// Registration replaces this screen, which finishes right after
							// starting RegisterActivity.
							finish();
							break;
						}
										
					}
				});
				
			
				quickaction.show(v);
				}
			});
	}
	protected void onResume()
	{
		super.onResume();
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard again each time the screen resumes, using the search field's window
		// token.
		imm.hideSoftInputFromWindow(mSearchPhrase.getWindowToken(), 0);
	}
	public void onItemSelected(AdapterView<?> adapterView, View view,
			int position, long id) {
		// Spinner position 0 stands for all dictionaries, so a null path drops the dictionary
		// condition in reload; other positions hold DictionaryFile items whose path becomes the
		// filter.
		if (position == 0) {
			mCurrentDictionaryPath = null;
		} else {
			mCurrentDictionaryPath = ((DictionaryFile) mChangeDictionary
					.getItemAtPosition(position)).getPath();
		}

		reload();
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// reload sets mAdapter, so it exists after onCreate; the cursor row at the clicked
		// position supplies the word_id and dictionary columns.
		if (mAdapter != null) {
			Cursor c = mAdapter.getCursor();

			c.moveToPosition(position);
			int word_id = c.getInt(c.getColumnIndex("word_id"));
			String dictionary_path = c.getString(c
					.getColumnIndex("dictionary"));
			launchWordForId(word_id, dictionary_path);
		}
	}

	private void launchWordForId(int id, String path) {
		// Nothing happens unless the word's dictionary is currently selected in the library.
		if(getApp().getLibrary().isSelected(path)){
			// When DetailsActivity started this screen for a result, the word goes back as
			// lookup_id and lookup_dictionary and this screen finishes; otherwise a new
			// DetailsActivity is started with the same extras.
			if((getCallingActivity() != null) && 
					(getCallingActivity().getClassName().equalsIgnoreCase(DetailsActivity.class.getName()))){
				// trở về DetailsActivity
				Intent i = new Intent();
				i.putExtra("lookup_id", id);
				i.putExtra("lookup_dictionary", path);
				setResult(RESULT_OK, i);
				finish();
			}else{
				// đây là lần đầu tiên gọi View History, thì chúng ta tạo lại View Details
				Intent i = new Intent(this, DetailsActivity.class);
				i.putExtra("lookup_id", id);
				i.putExtra("lookup_dictionary", path);
				startActivity(i);
			}			
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The sort title set here is replaced in onPrepareOptionsMenu every time the menu is
		// shown.
		menu.add(Menu.NONE, MNU_SORT, Menu.NONE,
				getString(R.string.history_sort_by_time));
		menu.add(Menu.NONE, MNU_DELETE, Menu.NONE,
				getString(R.string.history_delete));
		menu.add(Menu.NONE, MNU_SETTINGS, Menu.NONE,
				getResources().getString(R.string.menu_caidat));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The label names the order the item switches to: under SORT_DATE it offers alphabetical,
		// otherwise time.
		if(mSortOrder==SORT_DATE){				
			menu.findItem(MNU_SORT).setTitle(R.string.history_sort_by_alphabet);
		}
		else{
			menu.findItem(MNU_SORT).setTitle(R.string.history_sort_by_time);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MNU_SORT:
			if(mSortOrder == SORT_DATE)
				mSortOrder = SORT_ALPHA;
			else
				mSortOrder = SORT_DATE;
			reload();
			break;
		case MNU_DELETE:
			if(mListWords.getCount()>0){
				Intent iDelete = new Intent(HistoryActivity.this, DeleteActivity.class);
				iDelete.putExtra("what", "history");
				iDelete.putExtra("dictionary", mCurrentDictionaryPath);
				iDelete.putExtra("filter", mSearchText);
				if (mSortOrder!=null) iDelete.putExtra("sort", mSortOrder);
				
				startActivity(iDelete);	
			}else{
				Toast.makeText(getBaseContext(), getString(R.string.no_item), Toast.LENGTH_SHORT).show();
			}
			break;
		
		case MNU_SETTINGS:
			Intent iSettings = new Intent(HistoryActivity.this, SettingsActivity.class);
			startActivity(iSettings);
			break;
		}
		// Handled ids are still passed on to the superclass.
		return super.onOptionsItemSelected(item);
	}

	public void beforeTextChanged(CharSequence s, int start, int before,
			int count) {
	}
	
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every keystroke re-queries; trimming makes "  cat " filter as "cat", and all-space input
		// counts as empty and removes the filter.
		mSearchText = s.toString().trim();
		reload();
	}
	
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Builds a WHERE clause with ? placeholders from the current filters; for example, path
	 * "/x.dic" with search "ab" gives "dictionary=? AND (raw_word LIKE ? OR lookup_date LIKE ?)"
	 * with args "/x.dic", "%ab%", "%ab%", and no filters give an empty selection with null args.
	 */
	private void reload() {
		String selection = "", searchText;
		String[] selectionArgs = null;
		List<String> args = new ArrayList<String>();

		if (mCurrentDictionaryPath != null) {
			selection = "dictionary=?";
			args.add(mCurrentDictionaryPath);
		}
		// The % wildcards let the text match anywhere inside the raw word or the lookup date.
		if (mSearchText != null && !mSearchText.equals("")) {
			if (selection.length() > 0)
				selection += " AND ";
			selection += "(raw_word LIKE ? OR lookup_date LIKE ?)";
			searchText = "%" + mSearchText + "%";
			args.add(searchText);
			args.add(searchText);
		}
		// selectionArgs stays null when the selection has no placeholders.
		if (!args.isEmpty()) {
			selectionArgs = args.toArray(new String[args.size()]);
		}
		// filter history for current dictionary && type in filter

		Cursor c = mHistoryEngine.getItemsBySelection(selection, selectionArgs, mSortOrder);

		// A fresh adapter on each reload maps the word and lookup_date columns to text1 and text2
		// of each row.
		mAdapter = new SimpleCursorAdapter(this, R.layout.item_history_list, c,
				new String[] { "word", "lookup_date" }, new int[] { R.id.text1,
						R.id.text2 });

		mListWords.setAdapter(mAdapter);

		// The old cursor is closed only after the list has switched to the new adapter, so the
		// list is never bound to a closed cursor.
		if (mCursor != null) {
			mCursor.close();
			stopManagingCursor(mCursor); // OLD cursor
		}

		mCursor = c;

		// Managing the new cursor ties its lifecycle to the activity's.
		startManagingCursor(mCursor);
	}
	
	public void onNothingSelected(AdapterView<?> adapterView) {
		// do nothing
	}	

		@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key bypasses superclass handling and is reported as not consumed.
		if(keyCode==KeyEvent.KEYCODE_BACK)
			return false;
		else
			return super.onKeyDown(keyCode, event);					
	}
}
