/*
 * The lookup tab of MtdActivity. The spinner chooses one of the selected dictionaries, which is
 * opened in App's engine and listed word by word in id order; typing moves the list to the nearest
 * word and a tap opens it in DetailsActivity. The library button chooses the dictionaries, the
 * translating button opens the English-Vietnamese translation and the menu button the popup menu.
 * On creation it also runs the platform's TTS data check: when voice data is there App gets the
 * TextToSpeech that the details and translating screens speak with, otherwise the reminder shows.
 */
package vn.welvorio.lvtd.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import vn.welvorio.lvtd.DialogManager;
import vn.welvorio.lvtd.engine.Engine;
import vn.welvorio.lvtd.library.DictionaryFile;
import vn.welvorio.lvtd.library.Library;
import vn.welvorio.lvtd.lic.License;
import vn.welvorio.lvtd.test.quickaction.ActionItem;
import vn.welvorio.lvtd.test.quickaction.QuickAction2;
import vn.welvorio.lvtd.ui.DictionarySpinnerAdapter;
import vn.welvorio.lvtdtalkevc.activity.ListAppActivity;
import vn.welvorio.lvtdtalkevkfull.R;

public class SearchActivity extends BaseActivity implements
		AdapterView.OnItemSelectedListener, TextWatcher, AdapterView.OnItemClickListener {
	private static final int MNU_SETTINGS = Menu.FIRST;
	private static final int REQ_LIBRARY = 1;
	private static final int REQ_CHECK_TTS = 2;

	private Spinner mChangeDictionary;
	private EditText mSearchPhrase;
	private ListView mListWords;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewGroup contentLayout = (ViewGroup) findViewById(R.id.content_layout);
		getLayoutInflater().inflate(R.layout.content_search, contentLayout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Du lieu tai ve sau khi App khoi dong chi co khi thu vien quet lai
		getApp().getLibrary().synchronize();

		mChangeDictionary = (Spinner) findViewById(R.id.select_dictionary_spinner);
		mChangeDictionary.setOnItemSelectedListener(this);

		mSearchPhrase = (EditText) findViewById(R.id.search_phrase);
		mSearchPhrase.addTextChangedListener(this);

		mListWords = (ListView) findViewById(R.id.word_list);
		mListWords.setOnItemClickListener(this);

		View library = findViewById(R.id.ib_library);
		library.setVisibility(View.VISIBLE);
		library.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(SearchActivity.this, LibraryActivity.class), REQ_LIBRARY);
			}
		});

		View translating = findViewById(R.id.ib_translating);
		translating.setVisibility(View.VISIBLE);
		translating.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(SearchActivity.this, EngVieTranslatingActivity.class));
			}
		});

		findViewById(R.id.ib_menu).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// action ids: 5 = app list, 6 = register, 7 = user guide, as in History
				QuickAction2 quickaction = new QuickAction2(getApplicationContext());
				quickaction.addActionItem(new ActionItem(MNU_SETTINGS, getString(R.string.menu_caidat)));
				if (mLicenseMTD.checkLicense(getApp().OptionLicense.getValue()) != License.REG_SUCCESSFUL) {
					quickaction.addActionItem(new ActionItem(6, getString(R.string.register_title_dangky)));
				}
				quickaction.addActionItem(new ActionItem(7, getString(R.string.huongdansudung)));
				quickaction.addActionItem(new ActionItem(5, getString(R.string.menu_listapp)));
				quickaction.setOnActionItemClickListener(new QuickAction2.OnActionItemClickListener() {
					public void onItemClick(QuickAction2 source, int pos, int actionId) {
						switch (actionId) {
						case MNU_SETTINGS:
							startActivity(new Intent(SearchActivity.this, SettingsActivity.class));
							break;
						case 5:
							startActivity(new Intent(SearchActivity.this, ListAppActivity.class));
							break;
						case 6:
							startActivity(new Intent(SearchActivity.this, RegisterActivity.class));
							finish();
							break;
						case 7:
							ShowHelpDialog();
							break;
						}
					}
				});
				quickaction.show(v);
			}
		});

		loadDictionaries();

		Intent checkTts = new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		if (getPackageManager().resolveActivity(checkTts, PackageManager.MATCH_DEFAULT_ONLY) != null) {
			startActivityForResult(checkTts, REQ_CHECK_TTS);
		}
	}

	/** Nap lai danh sach tu dien da chon, giu tu dien hien tai neu con duoc chon */
	private void loadDictionaries() {
		DictionarySpinnerAdapter adapter = new DictionarySpinnerAdapter(this, false);
		mChangeDictionary.setAdapter(adapter);
		DictionaryFile current = getApp().getLibrary().getCurrentDictionary();
		int position = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == current) {
				position = i;
			}
		}
		if (adapter.getCount() > 0) {
			mChangeDictionary.setSelection(position);
			openDictionary((DictionaryFile) adapter.getItem(position));
		} else {
			getApp().getEngine().closeEngine();
			mListWords.setAdapter(new WordListAdapter());
		}
	}

	private void openDictionary(DictionaryFile file) {
		Library library = getApp().getLibrary();
		Engine engine = getApp().getEngine();
		library.setCurrentDictionary(file);
		if (engine.getDictionaryFile() != file || !engine.isReady()) {
			engine.openDictionary(file);
		}
		mListWords.setAdapter(new WordListAdapter());
		moveTo(mSearchPhrase.getText().toString());
	}

	/** Dua danh sach den tu gan nhat voi tu go vao */
	private void moveTo(String word) {
		Engine engine = getApp().getEngine();
		if (engine.isReady() && !word.trim().equals("")) {
			mListWords.setSelection(engine.getNearestId(word));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// DetailsActivity co the da mo tu dien khac trong engine dung chung
		DictionaryFile selected = (DictionaryFile) mChangeDictionary.getSelectedItem();
		if (selected != null && getApp().getEngine().getDictionaryFile() != selected) {
			openDictionary(selected);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_LIBRARY && resultCode == RESULT_OK) {
			loadDictionaries();
		} else if (requestCode == REQ_CHECK_TTS) {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				if (getApp().getTts() == null) {
					getApp().setTts(new TextToSpeech(getApplication(), null));
				}
			} else if (getApp().OptionShowTTSReminder.getValue()) {
				new DialogManager(this).showCheckSoundDialog();
			}
		}
	}

	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		openDictionary((DictionaryFile) mChangeDictionary.getItemAtPosition(position));
	}

	public void onNothingSelected(AdapterView<?> adapterView) {
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Vi tri trong danh sach chinh la word_id
		Intent i = new Intent(this, DetailsActivity.class);
		i.putExtra("lookup_id", position);
		i.putExtra("lookup_dictionary", getApp().getEngine().getDictionaryFile().getPath());
		startActivity(i);
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		moveTo(s.toString());
	}

	public void afterTextChanged(Editable s) {
	}

	class WordListAdapter extends BaseAdapter {
		public int getCount() {
			Engine engine = getApp().getEngine();
			return engine.isReady() ? engine.getWordCount() : 0;
		}

		public Object getItem(int position) {
			return getApp().getEngine().getEntryById(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_word_list, parent, false);
			}
			TextView word = (TextView) convertView.findViewById(R.id.word_entry);
			word.setText((String) getItem(position));
			return convertView;
		}
	}
}
