/*
 * Shows one dictionary entry in dv_details. The word comes as the extras lookup_id and
 * lookup_dictionary (a word id and a dictionary path), is opened in App's engine and added to the
 * history. From here the user stars the word, hears it, looks up another word of the same
 * dictionary (typed, or tapped in the entry), steps through the history, or picks a word from the
 * History or Favourites screens, which return it as a result.
 */
package vn.welvorio.lvtd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import vn.welvorio.lvtd.engine.Engine;
import vn.welvorio.lvtd.engine.FavoriteEgine;
import vn.welvorio.lvtd.engine.HistoryEngine;
import vn.welvorio.lvtd.library.DictionaryFile;
import vn.welvorio.lvtd.model.FavoriteItem;
import vn.welvorio.lvtd.model.HistoryItem;
import vn.welvorio.lvtd.model.WordItem;
import vn.welvorio.lvtd.test.quickaction.ActionItem;
import vn.welvorio.lvtd.test.quickaction.QuickAction2;
import vn.welvorio.lvtd.ui.DetailsView;
import vn.welvorio.lvtd.ui.DictionarySpinnerAdapter;
import vn.welvorio.lvtdtalkevkfull.R;

public class DetailsActivity extends BaseActivity implements DetailsView.OnLookupListener {
	private static final int MNU_HISTORY = Menu.FIRST;
	private static final int MNU_FAVORITE = Menu.FIRST + 1;
	private static final int MNU_SETTINGS = Menu.FIRST + 2;

	private static final int REQ_HISTORY = 1;
	private static final int REQ_FAVORITE = 2;

	private TextView mDictionaryName;
	private TextView mHistoryWord;
	private DetailsView mDetails;
	private EditText mSearchPhrase;
	private ImageButton mVocabulary;
	private HistoryEngine mHistoryEngine;
	private FavoriteEgine mFavoriteEngine;

	/** Muc tu dang hien thi */
	private WordItem mItem;
	private DictionaryFile mFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewGroup contentLayout = (ViewGroup) findViewById(R.id.content_layout);
		getLayoutInflater().inflate(R.layout.content_meaning, contentLayout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mHistoryEngine = new HistoryEngine(this);
		mFavoriteEngine = new FavoriteEgine(this);

		mDictionaryName = (TextView) findViewById(R.id.tv_dictionary);
		mHistoryWord = (TextView) findViewById(R.id.tv_history);
		mDetails = (DetailsView) findViewById(R.id.dv_details);
		mDetails.setOnLookupListener(this);
		mSearchPhrase = (EditText) findViewById(R.id.search_phrase);

		mVocabulary = (ImageButton) findViewById(R.id.ib_vocabulary);
		mVocabulary.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Danh dau hoac bo danh dau tu vung
				String path = mFile.getPath();
				if (mFavoriteEngine.isFavorite(path, mItem.getWordId())) {
					mFavoriteEngine.removeItem(path, mItem.getWordId());
				} else {
					mFavoriteEngine.put(new FavoriteItem(mItem.getWord(), mItem.getWordId(), path, now()));
				}
				updateVocabulary();
			}
		});

		ImageButton audio = (ImageButton) findViewById(R.id.ib_audio);
		// Without a TTS instance the button is hidden, as on the translating screen.
		if (getApp().getTts() != null) {
			audio.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					getApp().getTts().setLanguage(new Locale(mFile.getDictionaryInfo().Src));
					getApp().getTts().speak(mItem.getWord(), TextToSpeech.QUEUE_FLUSH, null);
				}
			});
		} else {
			audio.setVisibility(View.GONE);
		}

		findViewById(R.id.ib_search).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String word = mSearchPhrase.getText().toString().trim();
				if (!word.equals("")) {
					onLookup(word, getApp().getEngine().getIdOfWord(word));
				}
			}
		});

		// Lich su moi nhat o dau: lui ve tu tra truoc do, tien lai tu tra sau do
		findViewById(R.id.imv_pre).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showHistoryItem(mHistoryEngine.backward());
			}
		});
		findViewById(R.id.imv_next).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showHistoryItem(mHistoryEngine.forward());
			}
		});

		findViewById(R.id.ib_menu).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				QuickAction2 quickaction = new QuickAction2(getApplicationContext());
				quickaction.addActionItem(new ActionItem(MNU_HISTORY, getString(R.string.menu_lichsutratu)));
				quickaction.addActionItem(new ActionItem(MNU_FAVORITE, getString(R.string.menu_tuvungcuaban)));
				quickaction.addActionItem(new ActionItem(MNU_SETTINGS, getString(R.string.menu_caidat)));
				quickaction.setOnActionItemClickListener(new QuickAction2.OnActionItemClickListener() {
					public void onItemClick(QuickAction2 source, int pos, int actionId) {
						switch (actionId) {
						case MNU_HISTORY:
							startActivityForResult(new Intent(DetailsActivity.this, HistoryActivity.class), REQ_HISTORY);
							break;
						case MNU_FAVORITE:
							startActivityForResult(new Intent(DetailsActivity.this, FavoriteActivity.class), REQ_FAVORITE);
							break;
						case MNU_SETTINGS:
							startActivity(new Intent(DetailsActivity.this, SettingsActivity.class));
							break;
						}
					}
				});
				quickaction.show(v);
			}
		});

		if (!showWord(getIntent().getIntExtra("lookup_id", 0), getIntent().getStringExtra("lookup_dictionary"), true)) {
			Toast.makeText(this, getString(R.string.not_found), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/**
	 * Mo tu dien cua tu trong engine cua App va hien thi muc tu; tu moi tra thi ghi vao lich su.
	 */
	private boolean showWord(int wordId, String path, boolean addToHistory) {
		DictionaryFile file = (path == null) ? null : getApp().getLibrary().getDictionaryFrom(path);
		if (file == null) {
			return false;
		}
		Engine engine = getApp().getEngine();
		if (engine.getDictionaryFile() != file || !engine.isReady()) {
			engine.openDictionary(file);
		}
		WordItem item = engine.getItemById(wordId);
		if (item == null) {
			return false;
		}
		mFile = file;
		mItem = item;

		mDictionaryName.setText(DictionarySpinnerAdapter.getTitle(file, getApp().getLanguage()));
		mDetails.setItem(item);
		mHistoryWord.setText(item.getWord());
		updateVocabulary();

		if (addToHistory) {
			mHistoryEngine.add(new HistoryItem(item.getWord(), wordId, file.getPath(), now()));
			// Vi tri trong lich su bat dau lai tu muc moi nhat
			mHistoryEngine = new HistoryEngine(this);
		}
		return true;
	}

	private void showHistoryItem(HistoryItem item) {
		if (item != null) {
			showWord(item.getWordId(), item.getDictionary(), false);
		}
	}

	private void updateVocabulary() {
		boolean favorite = mFavoriteEngine.isFavorite(mFile.getPath(), mItem.getWordId());
		mVocabulary.setImageResource(favorite ? R.drawable.star_on : R.drawable.star_off);
	}

	/** Tu tra trong tu dien dang mo: go vao o tim kiem hoac cham trong chi tiet */
	public void onLookup(String word, int wordId) {
		if (wordId == -1) {
			Toast.makeText(this, getString(R.string.not_found), Toast.LENGTH_SHORT).show();
		} else {
			showWord(wordId, mFile.getPath(), true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			showWord(data.getIntExtra("lookup_id", 0), data.getStringExtra("lookup_dictionary"), true);
		}
	}
}
