/*
 * Shows one lesson as a list of paired lines from the database, where text written as <opt1|opt2>
 * becomes a tappable choice. onCreate reads the lesson extras, starts the speech-data check and
 * calls loaddata, which fills the list through detailAdapter and rebuilds both titles; a passing
 * check creates a TextToSpeech shared through App, and its successful init runs loaddata again.
 * Each text is split into sentences and parsed into slots, and conString renders the chosen option
 * under a TouchableSpan. Touching that span opens getQuickAction, whose pick is stored in the Cau
 * arrays and triggers a rebuild of both TextViews, so both sides show the same option number.
 * Sentence and slot counts come back through the static Util.socau and Util.slen, so each must be
 * read right after the call that sets it.
 */
package vn.welvorio.lvtdtalkevc.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import vn.welvorio.lvtd.test.quickaction.ActionItem;
import vn.welvorio.lvtd.test.quickaction.QuickAction;
import vn.welvorio.lvtdtalkevc.App;
import vn.welvorio.lvtdtalkevc.engine.Engine;
import vn.welvorio.lvtdtalkevc.model.Cau;
import vn.welvorio.lvtdtalkevc.model.LinkTouchMovementMethod;
import vn.welvorio.lvtdtalkevc.model.TouchableSpan;
import vn.welvorio.lvtdtalkevc.util.Util;
import vn.welvorio.lvtdtalkevkfull.R;

public class DetailActivity extends ShowDialogActivity implements TextToSpeech.OnInitListener {

	private ListView mListview;
	private TextView mTitleA, mTitleB;
	private Cursor mData;
	private TextToSpeech mTts;
	/**
	 * Request code that onActivityResult matches to recognise the voice-data check result.
	 */
	private static final int CODE_CHECK_TTS = 0x00;
	private Engine mEngine;

	private int idLession;
	/**
	 * Talk id from the extras; only the value 1 makes the pronunciation button visible in
	 * detailAdapter rows.
	 */
	int id_talk = 0;
	int pa=1, pb=1;
	/**
	 * Slot count written as a side effect by handleStringItem in this class.
	 */
	private int slen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_activity);
		mListview = (ListView) findViewById(R.id.detail_listview);
		mTitleA = (TextView) findViewById(R.id.detail_titlea);
		mTitleB = (TextView) findViewById(R.id.detail_titleb);
		
		mEngine = new Engine();

		Bundle receive = getIntent().getExtras();
		idLession = receive.getInt("id_lession");
		String name_lession_a = receive.getString("name_lession_a");
		id_talk = receive.getInt("id_talk");
		mTitleA.setText(name_lession_a);
		mTitleA.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mTitleA.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			}
		});
		
		String name_lession_b = receive.getString("name_lession_b");
		mTitleB.setText(name_lession_b);
		mTitleB.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mTitleB.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			}
		});
		
		// A marquee scrolls only while its TextView is selected, so both titles are selected here
		// and start scrolling once a tap sets the MARQUEE ellipsize.
		mTitleA.setSelected(true);
		mTitleB.setSelected(true);
		
		// The check runs before loaddata, so this first load happens without TTS; onInit loads
		// again once speech is ready.
		CheckTTS();
		
		loaddata();
		
	}

	@Override
	protected void onDestroy() {
		// mData is set by loaddata, which onCreate always runs, and stays open while the adapter
		// reads from it.
		mData.close();
		super.onDestroy();
	}
	
	/**
	 * Starts the voice-data check only when some activity resolves the intent; if none does,
	 * onActivityResult is never reached and mTts stays null.
	 */
	public void CheckTTS() {
    	PackageManager pm = getPackageManager();
    	Intent installIntent = new Intent();
        installIntent.setAction(
            TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        ResolveInfo resolveInfo = pm.resolveActivity(
            installIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
        	startActivityForResult(installIntent, CODE_CHECK_TTS);
        }
	}
	
	public App getApp() {
		return (App)getApplication();
    }
	
	public SpannableString conString(String[] s, int len, int pos) {
    	String str = new String();
    	int l = 0;
        if (s[0] != null) {
        	str = str + s[0] + " ";
  	        l = str.length();
        }
        str = str + s[pos] + " ";
        int k = str.length();
        // The last slot is null when '>' ends the item, and then nothing follows the option.
        if (s[len-1] != null) 
        	str = str + s[len-1];
       
        SpannableString content = new SpannableString(str);
        // Ending at k-1 leaves the trailing space after the option outside the underline.
        content.setSpan(new UnderlineSpan(), l, k-1, 0);
        return content;
    }
   
	/**
	 * Held as a field so the list listener in the nine-argument getExtraActionDialog can cancel
	 * the dialog it belongs to.
	 */
	AlertDialog dialog;
	/**
	 * Slot counts of the most recently parsed sentence, overwritten by every parse loop in this
	 * class.
	 */
	int len_a, len_b;
	
	/**
	 * Builds a plain list dialog of the options of a and applies the picked one to both TextViews;
	 * b follows the same option only when both have the same slot count, and takes its first
	 * option when a has more slots.
	 */
	public AlertDialog getExtraActionDialog(final String[] a, final String[] b, final int len_a, final int len_b, 
			final TextView tv_a, final TextView tv_b) {  
		// Options are the slots between the first and last, so a 4-slot array gives 2 items; len_a
		// must be at least 2.
		String[] items = new String[len_a-2];
	    for (int i=1; i<len_a-1; i++)
	    	items[i-1] =  a[i];
	 
	    AlertDialog dialog = new AlertDialog.Builder(this)           
	        .setItems(items, new DialogInterface.OnClickListener() {			
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				
					// which is 0-based among the options, so +1 turns it into the slot index
					// conString expects.
					tv_a.setText(conString(a,len_a,which+1));
					if (len_a == len_b)
		    			tv_b.setText(conString(b, len_b, which+1));
					if (len_a > len_b)
						tv_b.setText(conString(b, len_b, 1));
				}
			}).create();
	    return dialog;
	} 
	
	/**
	 * Splits "before <o1|o2|o3> after" into [before, o1.., after], trimmed, and sets slen to the
	 * array length. Example: "I <go|went> home" gives s = 2, e = 10, l = 5 and returns
	 * {"I","go","went","home"} with slen 4. Text before '<' or after '>' that is empty becomes
	 * null, but its slot is still counted.
	 */
	public String[] handleStringItem(String item) {
		String[] subitem = new String[3];
		String befor = null, after = null;
    	slen = 0;
    	int	s = item.indexOf("<");
    	int e = item.indexOf(">");
    	int l = item.indexOf("|");
    	int x = 0;
    	int k,i;
    	if (s > -1 && e > 0) {
    		if(s > 0) befor = item.substring(0,s).trim();
    		slen++;
    		if(e < item.length()-1) after = item.substring(e+1, item.length()).trim();
    		slen++;
    		if(l > 0) {
    			// The first '|' must have at least one character on each side inside the brackets;
    			// otherwise no option is stored and only the two outer slots are returned (slen
    			// 2).
    			if (l-1 > s && l+1 < e)
    			{
    				subitem[x] = item.substring(s+1, l);
    				subitem[x] = subitem[x].trim();
    				slen++;
    				x++;
    				k = l;
    				// At most two bars are split: "<a|b|c|d>" gives "a", "b" and "c|d".
    				l = item.indexOf("|", k+1);
    				if (l == -1) {
    					subitem[x] = item.substring(k+1, e);
        				subitem[x] = subitem[x].trim();
        				slen++;
        				x++;
    				}
    				else {
    					subitem[x] = item.substring(k+1, l);
    					subitem[x] = subitem[x].trim();
    					slen++;
    					x++;
    					subitem[x] = item.substring(l+1, e);
    					subitem[x] = subitem[x].trim();
    					slen++;
    					x++;
    				}
    			}
    		}
    		else {
    			subitem[x] = item.substring(s+1, e);
    			subitem[x] = subitem[x].trim();
    			slen++;
    			x++;
    		}
    		// Index 0 always holds the before part and index slen-1 the after part, with the
    		// options between them.
    		String[] sdata = new String[slen];
    		sdata[0] = befor;
    		sdata[slen-1] = after;
	 		for(i=1; i< slen-1; i++)
	 			sdata[i] = subitem[i-1];
	 		return sdata;
    	}
    	else {
    		// Without markup the whole item is one slot, which callers show as plain text.
    		slen = 1;
    		String[] sdata = new String[slen];
    		sdata[0] =item;
    		return sdata;
    	}
	}

	/**
	 * Opens the Engine, replaces the cursor for idLession, rebinds the list, then rebuilds both
	 * titles from the raw extras with option 1 for every sentence, and closes the Engine.
	 */
	private void loaddata () {
		mEngine.Open();
		if (mTts != null) {
		    // The returned language status is not checked.
		    int result = mTts.setLanguage(new Locale("en"));
		    if (result >= 0) {
		     }
			}
		// loaddata runs a second time after TTS init, so the earlier cursor is closed before it is
		// replaced.
		if (mData != null)
			mData.close();
		mData = mEngine.GetDetailByIdLession(idLession);
		mListview.setAdapter(new detailAdapter());
		String str_a = getIntent().getExtras().getString("name_lession_a");
		String str_b = getIntent().getExtras().getString("name_lession_b");
		String[] cau_a = Util.chiaCau(str_a);
		// socau belongs to the chiaCau call just made and is read before the next call overwrites
		// it.
		int sc_a = Util.socau;
		String[] cau_b = Util.chiaCau(str_b);
		int sc_b = Util.socau;
		// One Cau per sentence, each starting on option 1, shared with every span so later picks
		// are remembered.
		Cau[] caua = new Cau[sc_a];
		Cau[] caub = new Cau[sc_b];
		// Cleared because the sentences are added with append.
		mTitleA.setText("");
		mTitleB.setText("");
		for (int i = 0; i < sc_a; i++) {
			String[] a = Util.handleStringItem(cau_a[i]);
			len_a = Util.slen;
			caua[i] = new Cau(i, a, 1);
			if (len_a == 1)
				mTitleA.append(a[0]);
			else
				mTitleA.append(conString(a, len_a, 1, str_a, str_b, mTitleA, mTitleB, caua, caub, i));
		}
		for (int i = 0; i < sc_b; i++) {
			String[] b = Util.handleStringItem(cau_b[i]);
			len_b = Util.slen;
			caub[i] = new Cau(i, b, 1);
			if (len_b == 1)
				mTitleB.append(b[0]);
			else
				mTitleB.append(conString(b, len_b, 1, str_a, str_b, mTitleA, mTitleB, caua, caub, i));
		}
		// Installed only on mTitleA; this is what routes touches to the TouchableSpan onTouch.
		mTitleA.setMovementMethod(new LinkTouchMovementMethod());

		mEngine.Close();
	}
	
	@Override
	public void onInit(int status) {
		switch (status) {
		case TextToSpeech.SUCCESS:
			loaddata();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CODE_CHECK_TTS:
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				// Built on the application context and stored in App, so row click listeners read
				// it from there.
				mTts = new TextToSpeech(getApp(), this);
				getApp().setTts(mTts);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Binds each cursor row to two TextViews with tappable options and an optional pronunciation
	 * button.
	 */
	private class detailAdapter extends BaseAdapter {
		
        @Override
        public int getCount() {       	
            return mData.getCount();
        }
        
        @Override
        public Object getItem(int position) {
            return null;
        }
        
        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// Positions the cursor first, because every later read in this method comes from the
        	// current row.
        	mData.moveToPosition(position);    	
    		View v = convertView;
    		if(v == null) {
    			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			v = vi.inflate(R.layout.item_detail, null);    		
    		}
    		final TextView tt = (TextView)v.findViewById(R.id.item_detail_a);
    		final TextView bt = (TextView)v.findViewById(R.id.item_detail_b);
    		// Recycled views keep old text and the sentences are appended, so both are emptied
    		// first.
    		tt.setText("");
    		bt.setText("");
    		final Button pronou = (Button) v.findViewById(R.id.item_detail_pronunc);
    		// Columns 2 and 3 are read by index and hold encrypted blobs that Util.decrypt turns
    		// into text.
    		final String str_a = new String(Util.decrypt(mData.getBlob(2)));
    		final String str_b = new String(Util.decrypt(mData.getBlob(3)));
    		
    		String[] cau_a = Util.chiaCau(str_a);
    		int sc_a = Util.socau;
    		String[] cau_b = Util.chiaCau(str_b);
    		int sc_b = Util.socau;
    		// Created anew on every bind, so a row's choices start again at option 1 whenever it
    		// is redrawn.
    		final Cau[] caua = new Cau[sc_a];
    		final Cau[] caub = new Cau[sc_b]	;
    		int i;
    		for (i = 0; i< sc_a; i++) {
    			String[] a = Util.handleStringItem(cau_a[i]);
    			caua[i] = new Cau(i, a, 1);
    			len_a = Util.slen;
    			if (len_a == 1)
    	    		 tt.append(a[0]);
    	    	else 
    	    		tt.append(conString(a, len_a, 1, str_a, str_b, tt, bt,caua,caub, i));
    		}

    		for (i = 0; i< sc_b; i++) {
    			String[] b = Util.handleStringItem(cau_b[i]);
    			caub[i] = new Cau(i, b, 1);
    			len_b = Util.slen;
    			if (len_b == 1)
    	    		 bt.append(b[0]);
    	        else 
    	    		bt.append(conString(b, len_b, 1,  str_a, str_b, tt,bt,caua,caub, i));
    		}
    		tt.setMovementMethod(new LinkTouchMovementMethod());
    					
    		if (id_talk == 1)
    			pronou.setVisibility(View.VISIBLE);
    		else 
    			pronou.setVisibility(View.INVISIBLE);
    		pronou.setOnClickListener( new View.OnClickListener() {	
    			@Override
    			public void onClick(View v) {
    				// Speaks whatever tt shows now, including the chosen options; QUEUE_FLUSH
    				// drops any speech still queued.
    				TextToSpeech tts = getApp().getTts();
    				tts.setLanguage(new Locale("en"));
    				tts.speak(tt.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
    			}
    		});
    		return v;
        }
    }
    
    /**
     * Binds rows by the named columns content_a and content_b and shows the decrypted text whole,
     * without option parsing.
     */
    private class mAdapter extends BaseAdapter {
    	
    	private boolean soundAvail;
    	
    	public mAdapter (boolean soundavail) {
    		this.soundAvail = soundavail;
    	}
    	
        @Override
        public int getCount() {
        	
            return mData.getCount();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	if (convertView == null) {
            	convertView = getLayoutInflater().inflate(R.layout.item_detail, null);
           }
        	mData.moveToPosition(position);
        	
            TextView name_a = (TextView) convertView.findViewById(R.id.item_detail_a);
            TextView name_b = (TextView) convertView.findViewById(R.id.item_detail_b);
            ImageView pronou = (ImageView) convertView.findViewById(R.id.item_detail_pronunc);
            
            // The decrypted bytes are captured so the click speaks the raw content_a text.
            final byte[] data = Util.decrypt(mData.getBlob(mData.getColumnIndex("content_a")));
            name_a.setText(new String(data));
            byte[] datb = Util.decrypt(mData.getBlob(mData.getColumnIndex("content_b")));
            name_b.setText(new String(datb));
                        
            pronou.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TextToSpeech tts = getApp().getTts();
					tts.setLanguage(new Locale("en"));
					tts.speak(new String(data), TextToSpeech.QUEUE_FLUSH, null);	
				}
			});
            return convertView;
        }

    }
     
	/**
	 * Like the three-argument version but with a touchable span that opens getQuickAction for this
	 * sentence. With s = {"Where","are","is","?"} and pos 1, str is "Where are", k = 10, then "? "
	 * is added; the span covers 6..9, "are".
	 */
	public SpannableString conString(String[] s, int len, int pos, String str_a, String str_b, TextView tt, TextView bt,Cau[] caua, Cau[] caub, int cau) {
    	String str = new String();
    	int l = 0;
        if (s[0] != null) {
        	str = str + s[0] + " ";
  	        l = str.length();
        }
        int k;
        if (s[len-1] != null) {
        	// For ".", "?" or "!" no space goes before the punctuation, and k is bumped by one so
        	// k-1 still ends right after the option.
        	if (s[len-1].equals(".") || s[len-1].equals("?") || s[len-1].equals("!")) {
        		str = str + s[pos];
        		k = str.length() + 1;
        	}
        	else {
        		str = str + s[pos] + " ";
                k = str.length();
        	}
        	
        }
        else  {
        	str = str + s[pos] + " ";
            k = str.length();
        }
        // The trailing space keeps sentences apart when they are appended one after another.
        if (s[len-1] != null) 
        	str = str + s[len-1] + " ";
       
        SpannableString content = new SpannableString(str);
        TouchableSpan touchableSpan = new TouchableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
                ds.setAntiAlias(true);
            }

            @Override
            public boolean onTouch(View widget, MotionEvent m) {
            	 // Shows the option menu at the touch point; returning true consumes the touch.
            	 getQuickAction(s,len, str_a, str_b, tt, bt, caua, caub, cau).show(widget,m);
                return true;
            }
        };
        content.setSpan(touchableSpan, l, k-1, 0);
        return content;
    }
	
	/**
	 * Builds a menu of the sentence's options; a pick rebuilds both TextViews, storing the new
	 * option for sentence cau and reusing the stored option of every other sentence.
	 */
	public QuickAction getQuickAction(final String [] s, int len_s, final String str_a, final String str_b, final TextView tt, final TextView bt, final Cau[] caua, final Cau[] caub, final int cau) {
        final QuickAction quickAction 	= new QuickAction(this);
        
        // Action ids run from 0, so an item's index + 1 is its slot index in s.
        for (int i=1; i < len_s-1; i++) {
        	quickAction.addActionItem(new ActionItem(i-1, s[i]));
        }
        
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			public void onItemClick(QuickAction source, int pos, int actionId) {
				
				int i;
		        
		    	 String[] cau_a = Util.chiaCau(str_a);
		    	 int sc_a = Util.socau;
		    	 tt.setText("");
		    	 String[] cau_b = Util.chiaCau(str_b);
				 int sc_b = Util.socau;
				 bt.setText("");
				 for (i = 0; i< sc_a; i++) {
		    		String[] a = Util.handleStringItem(cau_a[i]);
		    		len_a = Util.slen;
		    		if (len_a == 1)
		    	   		 tt.append(a[0]);
		    	    	else if (i==cau) {
		    	    		caua[i].setposItem(pos+1);
		    	    		tt.append(conString(a, len_a, pos+1, str_a, str_b, tt, bt, caua, caub, i));
		    	    	}
		    	    	else {
		    	    		tt.append(conString(a, len_a, caua[i].getposItem(), str_a, str_b, tt, bt, caua, caub, i));
		    	    	}
		    	}
		    		// The b side is updated at the same sentence index with the same option
		    		// number, keeping both sides matched.
		    		for (i = 0; i< sc_b; i++) {
		    			String[] b = Util.handleStringItem(cau_b[i]);
		    			len_b = Util.slen;
		    			if (len_b == 1)
		    	    		 bt.append(b[0]);
		    	        else if (i == cau) {
		    	        	caub[i].setposItem(pos+1);
		    	        	bt.append(conString(b, len_b, pos+1, str_a, str_b, tt, bt, caua, caub, i));
		    	        }
		    	    	else {
		    	    		bt.append(conString(b, len_b, caub[i].getposItem(), str_a, str_b, tt, bt, caua, caub, i));
		    	    	}
		    		}		        
			}
        });
        return quickAction;
    }
	
	
	/**
	 * List-view variant of the option picker: same rebuild as getQuickAction, driven by the list
	 * position.
	 */
	public AlertDialog getExtraActionDialog(final String[] s, int len_s, final String str_a, final String str_b, final TextView tt, final TextView bt,final Cau[] caua, final Cau[] caub, final int cau) {  
		ListView lv = new ListView(this);
		String[] items = new String[len_s-2];
	    for (int i=1; i<len_s-1; i++)
	    	items[i-1] =  s[i];
	 
	    // Assigned to the field rather than a local because the item listener below needs it to
	    // cancel the dialog.
	    dialog =  new AlertDialog.Builder(this)           
	        .setView(lv).create();
	    
	    lv.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item, items));
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The dialog is closed first, then both TextViews are rebuilt.
				dialog.cancel();
				
				 int i;
			        
			    	 String[] cau_a = Util.chiaCau(str_a);
			    	 int sc_a = Util.socau;
			    	 tt.setText("");
			    	 String[] cau_b = Util.chiaCau(str_b);
					 int sc_b = Util.socau;
					 bt.setText("");
					 for (i = 0; i< sc_a; i++) {
			    		String[] a = Util.handleStringItem(cau_a[i]);
			    		len_a = Util.slen;
			    		if (len_a == 1)
			    	   		 tt.append(a[0]);
			    	    	else if (i==cau) {
			    	    		// position is 0-based among the options, so +1 gives the slot
			    	    		// index, stored so later rebuilds keep it.
			    	    		caua[i].setposItem(position+1);
			    	    		tt.append(conString(a, len_a, position+1, str_a, str_b, tt, bt, caua, caub, i));
			    	    	}
			    	    	else {
			    	    		tt.append(conString(a, len_a, caua[i].getposItem(), str_a, str_b, tt, bt, caua, caub, i));
			    	    	}
			    	}
			    		for (i = 0; i< sc_b; i++) {
			    			String[] b = Util.handleStringItem(cau_b[i]);
			    			len_b = Util.slen;
			    			if (len_b == 1)
			    	    		 bt.append(b[0]);
			    	        else if (i == cau) {
			    	        	caub[i].setposItem(position+1);
			    	        	bt.append(conString(b, len_b, position+1, str_a, str_b, tt, bt, caua, caub, i));
			    	        }
			    	    	else {
			    	    		bt.append(conString(b, len_b, caub[i].getposItem(), str_a, str_b, tt, bt, caua, caub, i));
			    	    	}
			    		}
				
			}
	    	
	    });
	    return dialog;
	} 
}
