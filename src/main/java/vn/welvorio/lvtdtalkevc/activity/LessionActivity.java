/*
 * Lists the lessons of one talk and opens DetailActivity for the row tapped. onCreate opens the
 * Engine, queries lessons by the id_talk extra, attaches the adapter and joins the titles before
 * closing the Engine; the cursor stays in mData until onDestroy. Each row shows its decrypted
 * titles with any <..|..> markup on the first option, and passes the raw decrypted titles on so
 * DetailActivity parses them itself.
 */
package vn.welvorio.lvtdtalkevc.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import vn.welvorio.lvtdtalkevc.engine.Engine;
import vn.welvorio.lvtdtalkevc.util.Util;
import vn.welvorio.lvtdtalkevkfull.R;

public class LessionActivity extends ShowDialogActivity {

	private ListView mListview;
	private TextView mTitle;
	private Engine mEngine;
	private Cursor mData;
	int id_talk = 1;
	/**
	 * Accumulators filled once by joinTitles.
	 */
	String contenta = "", contentb = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lession_activity);
		mListview = (ListView) findViewById(R.id.lession_listview);
		mTitle = (TextView) findViewById(R.id.lession_title);
		mEngine = new Engine();
		mEngine.Open();
		
		Bundle receive = getIntent().getExtras();
		id_talk = receive.getInt("id_talk");
		String name_talk = receive.getString("name_talk");
		mTitle.setText(name_talk);
		mData = mEngine.GetAllLessionByTalk(id_talk);
		
		mListview.setAdapter(new mAdapter());	
		
		joinTitles();
	
		mEngine.Close();
	}

	@Override
	protected void onDestroy() {
		mData.close();
		super.onDestroy();
	}
	
	/**
	 * Walks the cursor from its current position, just before the first row after the query,
	 * adding each title and ". ": "Hello" and "Bye" give "Hello. Bye. ". It leaves the cursor past
	 * the last row, which getView ignores because it calls moveToPosition.
	 */
	public void joinTitles () {
		while (mData.moveToNext()) {
			  String name_a = new String(Util.decrypt(mData.getBlob(mData.getColumnIndex("title_a"))));
			  contenta += name_a + ". ";
			  String name_b = new String(Util.decrypt(mData.getBlob(mData.getColumnIndex("title_b"))));
			  contentb += name_b + ". ";
		  }	
		System.out.println(contenta);
		System.out.println(contentb);
	}


	private class mAdapter extends BaseAdapter {
		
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
        		convertView = getLayoutInflater().inflate(R.layout.item_lession, null);
        	}
        	 final TextView namea = (TextView) convertView.findViewById(R.id.item_lession_name);
        	 final TextView nameb = (TextView) convertView.findViewById(R.id.item_lession_name_b);
            
            // Positions the cursor on this row before any column is read.
            mData.moveToPosition(position);
            
            final int id_lession = mData.getInt(mData.getColumnIndex("title_id"));
            final String name_a = new String(Util.decrypt( mData.getBlob(mData.getColumnIndex("title_a"))));
        	final String name_b = new String(Util.decrypt( mData.getBlob(mData.getColumnIndex("title_b"))));
        	String[] a = Util.handleStringItem(new String(Util.decrypt( mData.getBlob(mData.getColumnIndex("title_a")))));
        	int len_a = Util.slen;
        	// A single slot is plain text; otherwise Util.conString shows option 1.
        	if (len_a == 1)
        		namea.setText(a[0]);
        	else
        		namea.setText(Util.conString(a, len_a, 1));
        	String[] b = Util.handleStringItem(new String(Util.decrypt( mData.getBlob(mData.getColumnIndex("title_b")))));
        	int len_b = Util.slen;
        	if (len_b == 1)
        		nameb.setText(b[0]);
        	else
        		nameb.setText(Util.conString(b, len_b, 1));
        	// Even rows are white and odd rows use the lesson background colour.
        	if ((position % 2) == 0)
        			convertView.setBackgroundColor(Color.WHITE);
        	else
        		convertView.setBackgroundResource(R.color.background_lession_item);
        	
        	convertView.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent detail = new Intent(LessionActivity.this, DetailActivity.class);
					// The titles passed here still contain their markup; DetailActivity rebuilds
					// its titles from them.
					detail.putExtra("id_lession", id_lession);
					detail.putExtra("name_lession_a", name_a);
					detail.putExtra("name_lession_b", name_b);
					detail.putExtra("id_talk", id_talk);
					isshow = false;
					LessionActivity.this.startActivity(detail);
				}
			});
            return convertView;
        }

    }
   
}
