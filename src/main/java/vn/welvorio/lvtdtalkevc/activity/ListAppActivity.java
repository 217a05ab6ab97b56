/*
 * Shows a menu of buttons for related apps and routes each tap to one of them. onCreate registers
 * this activity as the click listener for every button. onClick maps the tapped view's id to an
 * Android package name, then launches that app if it is installed or opens its store page if not.
 * Dictionary buttons only show a toast and return before any launch happens.
 */
package vn.welvorio.lvtdtalkevc.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import vn.welvorio.lvtdtalkevc.util.Util;
import vn.welvorio.lvtdtalkevkfull.R;

public class ListAppActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_app_layout);
		// Every button registered here needs a case in onClick; an id with no case falls to
		// default and keeps the starting package name.
		findViewById(R.id.dictionary_ev).setOnClickListener(this);
		findViewById(R.id.dictionary_fv).setOnClickListener(this);
		findViewById(R.id.dictionary_kv).setOnClickListener(this);
		findViewById(R.id.dictionary_cv).setOnClickListener(this);
		findViewById(R.id.dictionary_jv).setOnClickListener(this);

		findViewById(R.id.test).setOnClickListener(this);
		findViewById(R.id.grammar).setOnClickListener(this);
		findViewById(R.id.reader).setOnClickListener(this);
		findViewById(R.id.chess).setOnClickListener(this);

		findViewById(R.id.scabble1).setOnClickListener(this);
		findViewById(R.id.scrabble2).setOnClickListener(this);
		findViewById(R.id.shootwords).setOnClickListener(this);
		findViewById(R.id.matchwords).setOnClickListener(this);
		findViewById(R.id.wordspuzzle).setOnClickListener(this);
		findViewById(R.id.flipwords).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The flash animation plays on every tap, including the dictionary buttons that return
		// early.
		v.startAnimation(Util.GetFlashAnimation());
		// This is the default target, and it stays in effect for any id that reaches the default
		// case.
		String package_name = "vn.welvorio.lvtd_eve_full";
		switch (v.getId()) {
		// Từ điển
		case R.id.dictionary_ev:
			// Each of the five dictionary cases shows a long toast and returns, so no launch or
			// store lookup happens for them.
			Toast.makeText(getApplicationContext(),"Link download apk file from ExampleShop.", Toast.LENGTH_LONG).show();
			return;

		case R.id.dictionary_fv:
			Toast.makeText(getApplicationContext(),"Link download apk file from ExampleShop.", Toast.LENGTH_LONG).show();
			 return;

		case R.id.dictionary_cv:
			Toast.makeText(getApplicationContext(),"Link download apk file from ExampleShop.", Toast.LENGTH_LONG).show();
			return;
			 
		case R.id.dictionary_kv:
			Toast.makeText(getApplicationContext(),"Link download apk file from ExampleShop.", Toast.LENGTH_LONG).show();
			return;
			 
		case R.id.dictionary_jv:
			Toast.makeText(getApplicationContext(),"Link download apk file from ExampleShop.", Toast.LENGTH_LONG).show();
			return;	

		case R.id.test:
			package_name = "vn.welvorio.lvtd.test";
			break;
		case R.id.grammar:
			package_name = "vn.welvorio.lvtd.grammar";
			break;
		case R.id.reader:
			package_name = "vn.com.welvorio.reader.pack014";
			break;

		case R.id.chess:
			package_name = "vn.com.welvorio.CC";
			break;

		case R.id.shootwords: // Bắn từ
			package_name = "vn.com.welvorio.banchu";
			break;
		case R.id.wordspuzzle:// Đố Chữ
			package_name = "vn.com.welvorio.dochu";
			break;
		case R.id.matchwords: // Bắn Lá
			package_name = "vn.com.welvorio.banla";
			break;

		case R.id.scrabble2:// Xếp chữ
			package_name = "vn.com.welvorio.xepchu";
			break;
		case R.id.scabble1: // Ghép từ
			package_name = "vn.com.welvorio.ghepchu";
			break;
		case R.id.flipwords: // Lật từ
			package_name = "vn.com.welvorio.latchu";
			break;

		default:
			break;
		}
		Intent app = getPackageManager().getLaunchIntentForPackage(package_name);
		if (app != null) {
			startActivity(app);
		} else {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getApplicationContext(), R.string.settings_not_installed, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
