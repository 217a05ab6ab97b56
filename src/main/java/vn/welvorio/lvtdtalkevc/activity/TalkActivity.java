/*
 * Lists talks from the cursor that Engine's GetTalk(1) returns and opens LessionActivity for the
 * tapped one. The Engine is opened only to fetch the cursor and is closed right after the adapter
 * is attached. The cursor is kept in mData, read row by row by the inner adapter, and closed in
 * onDestroy. Each row shows one of two name columns, chosen by the device language.
 */
package vn.welvorio.lvtdtalkevc.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import vn.welvorio.lvtdtalkevc.engine.Engine;
import vn.welvorio.lvtdtalkevkfull.R;

public class TalkActivity extends ShowDialogActivity {

	private ListView mListview;
	private Engine mEngine;
	/**
	 * Shared with the adapter, which moves its position on every bind.
	 */
	private Cursor mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talk_activity);

		mListview = (ListView) findViewById(R.id.talk_listview);
		mEngine = new Engine();
		mEngine.Open();
		mData = mEngine.GetTalk(1);

		mListview.setAdapter(new mAdapter());
		mEngine.Close();
	}

	@Override
	protected void onDestroy() {
		if (mData != null)
			mData.close();
		super.onDestroy();
	}

	private class mAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null cursor gives an empty list instead of failing.
			if (mData != null)
				return mData.getCount();
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId carry no data; getView reads each row straight from mData.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused, so only a new row inflates the layout.
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.item_talk, null);
			TextView name = (TextView) convertView.findViewById(R.id.item_talk_name);
			// The cursor position is shared across all rows, so it must be moved before each read.
			mData.moveToPosition(position);
			// Device language "en" shows name_a; any other language shows name_b.
			if (getResources().getConfiguration().locale.getLanguage().equals("en"))
				name.setText(mData.getString(mData.getColumnIndex("name_a")));
			else
				name.setText(mData.getString(mData.getColumnIndex("name_b")));
			
			
			// Captured as final locals for the listener. Each bind sets a new listener, so a
			// recycled view opens the row it currently shows.
			final int id_talk=  mData.getInt(mData.getColumnIndex("talk_id"));
			final String name_talk= name.getText().toString();
			
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Touch effect
					Animation animation = new AlphaAnimation(0.0f, 1.0f);
					animation.setDuration(300);
					animation.setInterpolator(new LinearInterpolator());
					v.startAnimation(animation);
					Intent lession= new Intent(TalkActivity.this, LessionActivity.class);
					lession.putExtra("id_talk",id_talk);
					lession.putExtra("name_talk",name_talk);
					// Sets the inherited isshow flag to false before the lesson activity starts.
					isshow=false;
					startActivity(lession);
				}
			});
			return convertView;
		}
	}
}
