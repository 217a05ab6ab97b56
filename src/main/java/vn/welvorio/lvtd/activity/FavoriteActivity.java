/*
 * Shows the user's saved favorite words as a list that can be narrowed by a dictionary chosen in a
 * spinner and by text typed into a search box. Every change to either control stores the new value
 * in mCurrentDictionaryPath or mSearchText and calls reload, which rebuilds the query, the cursor
 * and the adapter. Tapping a row either opens DetailsActivity for that word or, when
 * DetailsActivity started this screen for a result, hands the word back to it. The popup menu and
 * the options menu both start DeleteActivity with the current dictionary and filter, so deletion
 * acts on the same subset that is on screen.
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

import vn.welvorio.lvtd.App;
import vn.welvorio.lvtd.engine.FavoriteEgine;
import vn.welvorio.lvtd.library.DictionaryFile;
import vn.welvorio.lvtd.lic.License;
import vn.welvorio.lvtd.test.quickaction.ActionItem;
import vn.welvorio.lvtd.test.quickaction.QuickAction2;
import vn.welvorio.lvtd.ui.DictionarySpinnerAdapter;
import vn.welvorio.lvtdtalkevc.activity.ListAppActivity;
import vn.welvorio.lvtdtalkevkfull.R;

public class FavoriteActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, TextWatcher,
		AdapterView.OnItemClickListener {

	private EditText mSearchPhrase;
	private String mSearchText;
	private SimpleCursorAdapter mAdapter;
	private ListView mListWords;
	private Spinner mChangeDictionary;
	private String mCurrentDictionaryPath;
	private FavoriteEgine mFavoriteEngine;
	private Cursor mCursor;

	private final static int MNU_DELETE = Menu.FIRST;
	private final static int MNU_SETTINGS = MNU_DELETE + 1;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container comes from the layout already set up by super.onCreate, so this lookup
        // must stay after that call.
        ViewGroup contentLayout = (ViewGroup) findViewById(R.id.content_layout);
		getLayoutInflater().inflate(R.layout.content_search, contentLayout);
		
		// Keeps the keyboard closed when the screen opens; onResume hides it again on later
		// returns.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mFavoriteEngine = new FavoriteEgine(this);
		
		mChangeDictionary = (Spinner) findViewById(R.id.select_dictionary_spinner);
		mChangeDictionary.setAdapter(new DictionarySpinnerAdapter(this,true));
		mChangeDictionary.setOnItemSelectedListener(this);
		
		mSearchPhrase = (EditText) findViewById(R.id.search_phrase);
		mSearchPhrase.addTextChangedListener(this);
		
		mListWords = (ListView) findViewById(R.id.word_list);
		mListWords.setOnItemClickListener(this);
		
		// Runs before any filter is chosen, so the first list holds every favorite from every
		// dictionary.
		reload();
		ImageButton imb_menu = (ImageButton) findViewById(R.id.ib_menu);
		imb_menu.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final QuickAction2 quickaction = new QuickAction2(getApplicationContext());

				// The delete entry is only offered while the list has rows; the MNU_DELETE case
				// below checks the count again before starting DeleteActivity.
				if(mListWords.getCount()>0){
					quickaction.addActionItem(new ActionItem(MNU_DELETE, getResources().getString(R.string.favorite_delete)));
				}
				quickaction.addActionItem(new ActionItem(MNU_SETTINGS, getResources().getString(R.string.menu_caidat)));
				// action ids: 5 = app list, 6 = register, 7 = user guide
				if (mLicenseMTD.checkLicense(getApp().OptionLicense.getValue()) != License.REG_SUCCESSFUL) {
					quickaction.addActionItem(new ActionItem(6, getResources().getString(R.string.register_title_dangky)));
				}
				quickaction.addActionItem(new ActionItem(7,getResources().getString(R.string.huongdansudung)));
				quickaction.addActionItem(new ActionItem(5,getResources().getString(R.string.menu_listapp)));
				quickaction.setOnActionItemClickListener(new QuickAction2.OnActionItemClickListener() {		
					@Override
					public void onItemClick(QuickAction2 source, int pos, int actionId) {
						
						switch (actionId) {
						case MNU_SETTINGS:
							Intent iSettings = new Intent(FavoriteActivity.this, SettingsActivity.class);
							startActivity(iSettings);
							break;
						case MNU_DELETE:
							if (mListWords.getCount() > 0) {
								Intent iDelete = new Intent(FavoriteActivity.this, DeleteActivity.class);
								iDelete.putExtra("what", "favorite");
								iDelete.putExtra("dictionary", mCurrentDictionaryPath);
								iDelete.putExtra("filter", mSearchText);
								startActivity(iDelete);
							} else {
								Toast.makeText(getBaseContext(),
										getString(R.string.no_item), Toast.LENGTH_SHORT)
										.show();
							}
							break;
						case 5:
							Intent iListApp =  new Intent(FavoriteActivity.this, ListAppActivity.class);
							startActivity(iListApp);
							break;
						case 7:
							ShowHelpDialog();
							break;
						case 6:
							Intent iRegister = new Intent(FavoriteActivity.this, RegisterActivity.class);
				            startActivity(iRegister);
				            // The favorites screen closes once registration is started.
				            finish();
				            
				            break;
						default:
							break;
						}
					}
				});
				quickaction.show(v);
				
			}
		});
    }
    
	@Override
	public void onItemClick(AdapterView<?> adapterView, View converView, int position, long id) {
		// The clicked row is read from the adapter's cursor by moving it to the clicked position,
		// then taking the word_id and dictionary columns for launchWordForId.
		if (mAdapter != null) {
			Cursor c = mAdapter.getCursor();
			c.moveToPosition(position);
			int word_id = c.getInt(c.getColumnIndex("word_id"));
			String dictionary_path = c.getString(c.getColumnIndex("dictionary"));
			launchWordForId(word_id,dictionary_path);
		}
		
	}
	
	/**
	 * Builds the WHERE clause from the two filters. For example, dictionary "/x.db" and search
	 * text "cat" give "dictionary=? AND raw_word LIKE ?" with arguments {"/x.db", "%cat%"}; with
	 * neither filter the selection stays empty and args stay null.
	 */
	private void reload() {
		String selection = "";
		String[] selectionArgs = null;


		if (mCurrentDictionaryPath != null) {
			selection = "dictionary=?";
			selectionArgs = new String[] { mCurrentDictionaryPath };
		}

		// Word filter mode
		

		if ((mSearchText != null) && (!mSearchText.equals(""))) {
			if (selection.length() > 0) {
				selection += " AND ";
			}
			selection += "raw_word LIKE ?";
			String searchText = "%" + mSearchText + "%";
			if (selectionArgs == null) {
				selectionArgs = new String[] { searchText };
			} else {
				// Here selectionArgs can only hold the dictionary path, so the path is put back
				// first to match the order of the placeholders.
				selectionArgs = new String[] { mCurrentDictionaryPath, searchText };
			}
		}
		Cursor c = mFavoriteEngine.getItemsBySelection(selection,
				selectionArgs);
		mAdapter = new SimpleCursorAdapter(this, R.layout.item_favorite_list, c,
				new String[] { "word" }, new int[] { R.id.text1 });
        
        mListWords.setAdapter(mAdapter);
        // The old cursor is closed only after the list has switched to the new adapter, so the
        // list never shows a closed cursor.
        if (mCursor != null) {
    		mCursor.close();
			stopManagingCursor(mCursor);
    	}
    	mCursor=c;
    	// Managed cursors follow the activity lifecycle; reload stops managing the old one before
    	// replacing it.
    	startManagingCursor(mCursor);
		
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is not passed to super.onKeyDown, so the default back handling there does not
			// run for this key.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MNU_DELETE, Menu.NONE, getString(R.string.favorite_delete));
		menu.add(Menu.NONE, MNU_SETTINGS, Menu.NONE, getResources().getString(R.string.menu_caidat));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MNU_SETTINGS:
			Intent iSettings = new Intent(this, SettingsActivity.class);
			startActivity(iSettings);
			break;
		case MNU_DELETE:
			
			// Same rule as the popup menu: with an empty list a short toast is shown instead of
			// the delete screen.
			if(mListWords.getCount()>0){
				Intent iDelete = new Intent(this, DeleteActivity.class);
				iDelete.putExtra("what", "favorite");
				iDelete.putExtra("dictionary", mCurrentDictionaryPath);
				iDelete.putExtra("filter", mSearchText);
				startActivity(iDelete);
			}
			else{
			Toast.makeText(getBaseContext(),
					getString(R.string.no_item), Toast.LENGTH_SHORT)
					.show();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void launchWordForId(int id, String path) {
		// Nothing happens for a word whose dictionary the library does not report as selected.
		if (getApp().getLibrary().isSelected(path)) {
			if (getCallingActivity() != null ) {
				// check to see if the calling class was Details
				if (getCallingActivity().getClassName()
						.equalsIgnoreCase(DetailsActivity.class.getName())) {
					Intent i = new Intent();
					i.putExtra("lookup_id", id);
					i.putExtra("lookup_dictionary", path);
					i.putExtra("is_vocabulary", true);
					setResult(RESULT_OK, i);
					finish();
					return;
				}

			}
			Intent i = new Intent(this, DetailsActivity.class);
			i.putExtra("lookup_id", id);
			i.putExtra("lookup_dictionary", path);
			i.putExtra("is_vocabulary", true);
			startActivity(i);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Close virtual keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchPhrase.getWindowToken(), 0);

	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View convertView, int position, long id){
		// Position 0 stands for all dictionaries, so the path is cleared and reload drops the
		// dictionary condition.
		if (position == 0) {
			mCurrentDictionaryPath = null;
		} else {
			mCurrentDictionaryPath = ((DictionaryFile) mChangeDictionary
					.getItemAtPosition(position)).getPath();
		}
		reload();
		
	}
	
	@Override
	public App getApp() {
		return (App) getApplication();
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The text is trimmed, so typing only spaces leaves mSearchText empty and reload applies
		// no word filter; each keystroke runs a new query.
		mSearchText = s.toString().trim();
		reload();
		
	}
	
}
