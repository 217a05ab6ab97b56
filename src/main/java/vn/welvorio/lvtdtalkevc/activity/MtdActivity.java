/*
 * Hosts three tabs (search, history, favorites) and, on creation, starts three checks: the license
 * online, whether the data files on external storage are present and complete, and whether a newer
 * app version exists. If data is incomplete and the device is online, a confirmation dialog starts
 * FileDownloadService with a Messenger that wraps handler. The service reports progress as
 * messages, which handler turns into progress-dialog updates; a "false" status offers a retry and
 * a "true" status restarts this activity. The update check runs on a background thread and posts a
 * dialog back to the UI thread. Back must be pressed twice within two seconds to leave.
 */
package vn.welvorio.lvtdtalkevc.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import vn.welvorio.lvtd.App;
import vn.welvorio.lvtd.activity.FavoriteActivity;
import vn.welvorio.lvtd.activity.FileDownloadService;
import vn.welvorio.lvtd.activity.HistoryActivity;
import vn.welvorio.lvtd.activity.SearchActivity;
import vn.welvorio.lvtd.library.Library;
import vn.welvorio.lvtd.lic.License;
import vn.welvorio.lvtd.service.DictionaryService;
import vn.welvorio.lvtdtalkevkfull.R;

public class MtdActivity extends ShowDialogActivity implements View.OnClickListener {
	public static final String SAVE = "save";
	public static final String TYPE = "type";
	/**
	 * This value is sent as the "type" extra to FileDownloadService and stored in type to select
	 * the data download.
	 */
	public static final int MTD = 1;
	private static String DEBUG_TAG = "[MtdActivity]";
	/**
	 * A new dialog is created each time a download starts; handler updates and dismisses whichever
	 * instance is current.
	 */
	private ProgressDialog mProgressDialog;
	private ImageButton mMinimize;
	private ImageButton mExit;
	/**
	 * Holds the last key event seen by onKeyDown, so the Exit button can replay it.
	 */
	private KeyEvent ke;
	/**
	 * Receives messages from FileDownloadService through the Messenger. arg1 is bytes done, arg2
	 * is total bytes, and obj is the title or status string. The Handler is created with the
	 * activity, so it runs on the main thread and may touch dialogs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			try {
				if (message != null && message.obj != null) {
					// The division is done in double to avoid integer truncation: arg1 = 512000
					// and arg2 = 2048000 give 0.25 * 100 = 25. If arg2 is 0, the int cast of the
					// infinite or NaN result yields Integer.MAX_VALUE or 0.
					int percent = (int) (message.arg1 / (double) (message.arg2) * 100);
					Log.d("dowload data", message.obj + "*******" + percent + "**********" + String.valueOf(message.arg1));
					mProgressDialog.setProgress(percent);
					mProgressDialog.setTitle((String) message.obj);
					mProgressDialog.setMessage(getStringByteSize(message.arg1) + "/" + getStringByteSize(message.arg2));
					// The status strings "false" and "true" mark the end of a download. Failure
					// shows a retry dialog; success restarts the activity.
					if (message.obj.equals("false")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(MtdActivity.this);
						builder.setMessage(getString(R.string.app_demo_download_false)).setCancelable(false)
								.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int id) {

										Intent startDown = new Intent(MtdActivity.this, FileDownloadService.class);
										// A retry downloads again only when type is still MTD,
										// data is still incomplete and a network is up; when
										// offline, the Wi-Fi settings prompt is shown instead.
										if (type == MTD) {// tai du lieu mtd
											if (fCheckDataMtd()) {
												if (checkInternetConnection()) {

													startDown.putExtra("type", MTD);
													Messenger messenger = new Messenger(handler);

													startDown.putExtra("MESSENGER", messenger);
													startService(startDown);
													mProgressDialog = new ProgressDialog(MtdActivity.this);
													mProgressDialog.setTitle(getString(R.string.download));
													mProgressDialog.setMessage(getString(R.string.download));
													mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
													mProgressDialog.setCancelable(true);
													mProgressDialog.show();
												} else {
													showLostInternet(MTD);
												}
											}
										}
									}
								}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();

									}
								});
						AlertDialog alert = builder.create();
						alert.show();
						// The finished progress dialog is closed here; a retry builds a fresh one.
						mProgressDialog.dismiss();
					} else if (message.obj.equals("true")) {
						// Finishing and then starting a new instance makes onCreate run its data
						// check again.
						finish();
						Intent intent = new Intent(getApplicationContext(), MtdActivity.class);
						startActivity(intent);

					}
				}
			} catch (Exception e) {
				mProgressDialog.dismiss();
			}
		}
	};
	/**
	 * Set by the first Back press and cleared two seconds later by a delayed task.
	 */
	private boolean backPressedToExitOnce = false;
	/**
	 * Set to MTD by funtionMtd and read by the retry dialog in handler.
	 */
	private int type = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mtd_activity);
		startService(new Intent(this, DictionaryService.class));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
		// Setup with the LocalActivityManager is needed because each tab's content is an activity
		// started from an intent.
		tabHost.setup(this.getLocalActivityManager());

		View view1 = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
		TextView tv1 = (TextView) view1.findViewById(R.id.tabsText);
		tv1.setText(R.string.mtd_dic);
		ImageView iv1 = (ImageView) view1.findViewById(R.id.iview);
		iv1.setBackgroundResource(R.drawable.icon_lookup);

		View view3 = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
		TextView tv3 = (TextView) view3.findViewById(R.id.tabsText);
		tv3.setText(R.string.mtd_his);
		ImageView iv3 = (ImageView) view3.findViewById(R.id.iview);
		iv3.setBackgroundResource(R.drawable.icon_history);

		View view4 = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
		TextView tv4 = (TextView) view4.findViewById(R.id.tabsText);
		tv4.setText(R.string.mtd_voc);
		ImageView iv4 = (ImageView) view4.findViewById(R.id.iview);
		iv4.setBackgroundResource(R.drawable.icon_vocabulary);

		Intent intent = new Intent().setClass(this, SearchActivity.class);
		TabHost.TabSpec spec = tabHost.newTabSpec("dictionary").setIndicator(view1).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, HistoryActivity.class);
		spec = tabHost.newTabSpec("history").setIndicator(view3).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, FavoriteActivity.class);
		spec = tabHost.newTabSpec("vocabulary").setIndicator(view4).setContent(intent);
		tabHost.addTab(spec);

		// A true "favorite" boolean extra opens the favorites tab at index 2; missing extras or
		// false open the first tab.
		boolean isfavorite = false;
		if ((getIntent().getExtras() != null)) {
			isfavorite = getIntent().getExtras().getBoolean("favorite");
		}
		if (isfavorite) {
			tabHost.setCurrentTab(2);
		} else {
			tabHost.setCurrentTab(0);
		}

		// Check online
		if (checkInternetConnection()) {
			License lic = new License((App) getApplication());
			lic.checkLicenseOnline(((App) getApplication()).OptionLicense.getValue(), this);
		}

		// mPath must be set before funtionMtd, because fCheckDataMtd builds file paths from it.
		// Any exception here is swallowed, so the tabs still appear.
		try {
			mPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			funtionMtd();
			funtionCheckUpdate();
		} catch (Exception e) {
		}

	}

	/**
	 * Runs only when online. The network read happens on a new thread because Android forbids
	 * network I/O on the main thread, and the resulting dialog is posted back with runOnUiThread.
	 */
	private void funtionCheckUpdate() {
		if (checkInternetConnection()) {
			Thread t = new Thread() {
				@Override
				public void run() {
					String url = "https://download.example/mobile/update/DictionaryKV_NewVersion.txt";
					InputStream in = null;
					try {
						URL u = new URL(url);
						URLConnection c = u.openConnection();
						// The connect and read steps each give up after 10 seconds and throw,
						// which lands in the IOException handler.
						c.setConnectTimeout(10000);
						c.setReadTimeout(10000);
						c.connect();
						in = c.getInputStream();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int len1 = 0;
						// Reads 1 KB chunks into memory until read returns -1 at end of stream.
						for (;;) {
							len1 = in.read(buffer);
							if (len1 == -1) {
								break;
							}
							baos.write(buffer, 0, len1);
						}
						// Format: "v<versionCode>#<title>#<message>#<link>"
						final String[] update = baos.toString("utf8").split("#");
						// Both streams are closed only after the split, so the parts stay
						// available to the UI runnable.
						baos.close();
						in.close();

						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								try {
									update[0] = update[0].trim();
									int maxverion = 0;
									// The version code is the text after the first 'v', so "v27"
									// parses to 27. If no 'v' is present, indexOf gives -1 and the
									// whole string is parsed. A line with fewer than four '#'
									// parts throws an index error, which the generic catch prints.
									maxverion = Integer.parseInt(update[0].substring(update[0].indexOf("v") + 1, update[0].length()));
									int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
									// A dialog appears only when the remote version code is
									// strictly higher than the installed versionCode.
									if (maxverion > version) {
										AlertDialog.Builder builder = new AlertDialog.Builder(MtdActivity.this);
										builder.setIcon(android.R.drawable.ic_menu_info_details);
										builder.setTitle(update[1].trim());
										builder.setMessage(update[2].trim()).setCancelable(true)
												.setPositiveButton(getString(R.string.update_yes), new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog, int id) {
														// The fourth field is opened as a link with
														// ACTION_VIEW.
														Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(update[3].trim()));
														startActivity(i);
													}
												}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog, int id) {

													}
												});

										AlertDialog alert = builder.create();
										alert.show();
									}
								} catch (NumberFormatException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

					} catch (MalformedURLException e) {
						e.printStackTrace();
						Log.e("Download", "Error! " + e.toString());
					} catch (IOException e) {
						e.printStackTrace();
						Log.e("Download", "Error! " + e.toString());
						// a failed read leaves the stream open
						try {
							if (in != null)
								in.close();
						} catch (IOException e2) {
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			t.start();
		}
	}

	@Override
	public App getApp() {
		return (App) getApplication();
	}

	@Override
	public void onClick(View v) {
		App app = (App) getApplication();
		// Button Minimize
		if (v == mMinimize) {
			Log.i(DEBUG_TAG, "Minimizing...");
			app.doMinimizing();
		}

		// Button Exit
		else if (v == mExit) {
			// Exit goes through the Back-key logic with the last stored event. A single call only
			// arms the double-press flag and shows the hint, unless Back was already pressed
			// within the last two seconds.
			cancelShowDialog();
			onKeyDown(KeyEvent.KEYCODE_BACK, ke);
			Log.i(DEBUG_TAG, "Exiting...");
		}
	}

	// Kiem tra ket noi internet
	private boolean checkInternetConnection() {
		// Returns true only when an active network exists and reports both available and
		// connected; with no active network it returns false.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
			return true;
		}
		return false;
	}

	// function to check length of an URL file in bytes
	public int getFileSizeAtURL(String url) {
		// Stays -1 if opening the connection fails; getContentLength also returns -1 when the
		// server gives no length.
		int filesize = -1;
		try {
			URL u = new URL(url);
			HttpURLConnection http = (HttpURLConnection) u.openConnection();
			filesize = http.getContentLength();
			http.disconnect();
		} catch (Exception e) {
			Log.e("getFileSizeAtURL", e.toString());
		}
		return filesize;
	}

	/**
	 * Returns true when at least one data file is missing or shorter than its expected length in
	 * Library, meaning a download is needed. It first creates the data directory under mPath if
	 * that directory is absent.
	 */
	private boolean fCheckDataMtd() {
		File f = new File(mPath + "/welvorio/data");
		if (!f.exists())
			f.mkdirs();
		int count = 0;
		for (int i = 0; i < Library.mLinkDataMtd.length; i++) {
			File file = new File(mPath + Library.mSaveDataMtd[i]);
			// A file is counted if it is absent or smaller than expected; for example, an expected
			// 1000 bytes with 600 found counts as incomplete.
			if (!file.exists() || file.length() < Library.lenght[i])
				count++;
		}
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}

	private String mPath;

	/**
	 * Sets type to MTD, then returns true only when all data is already present. Otherwise it
	 * returns false and either asks to download (online) or shows the lost-internet dialog
	 * (offline). The download itself runs later in the service, so the return value never reflects
	 * its outcome.
	 */
	public boolean funtionMtd() {
		boolean data = false;
		final Intent startDown = new Intent(this, FileDownloadService.class);
		type = MTD;
		if (fCheckDataMtd()) {
			if (checkInternetConnection()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.canh_bao_wifi)).setCancelable(false)
						.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								// The Messenger carries handler to the service so that progress
								// messages come back to this activity.
								startDown.putExtra("type", MTD);
								Messenger messenger = new Messenger(handler);
								startDown.putExtra("MESSENGER", messenger);
								startService(startDown);
								mProgressDialog = new ProgressDialog(MtdActivity.this);
								mProgressDialog.setTitle(getString(R.string.download));
								mProgressDialog.setMessage(getString(R.string.download));
								mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								mProgressDialog.setCancelable(true);
								mProgressDialog.show();

							}
						}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				showLostInternet(MTD);
			}
		} else {

			data = true;
		}
		return data;
	}

	/**
	 * Index i stands for 1024^i bytes; the formatting loop stops before index 0, so the empty unit
	 * is never used.
	 */
	private static final String[] SIZE_UNITS = new String[] { "", "KB", "MB", "GB", "TB", "PB", "EB", };

	/**
	 * Picks the largest unit whose step is strictly below bytes: 1,572,864 bytes exceeds 1024^2 =
	 * 1,048,576 and gives "1.5 MB". Exactly 1024 is not greater than 1024, so it prints "1024"
	 * without a unit. Zero or negative input yields an empty string. The decimal separator follows
	 * the default locale.
	 */
	public String getStringByteSize(final long bytes) {
		String ret;
		if (bytes > 0) {
			for (int i = SIZE_UNITS.length - 1; i > 0; i--) {
				double step = Math.pow(1024, i);
				if (bytes > step) {
					ret = String.format("%3.1f %s", bytes / step, SIZE_UNITS[i]);
					return ret;
				}
			}
			ret = Long.toString(bytes);
		} else {
			ret = "";
		}
		return ret;
	}

	/**
	 * Yes opens the Wi-Fi settings screen; No only closes the dialog.
	 */
	public void showLostInternet(int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.download_canh_bao)).setCancelable(false)
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
						dialog.cancel();
					}
				}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void checkData() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stored so the Exit button can pass it back into this method.
		ke = event;
		boolean re = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A second Back within two seconds leaves through onBackPressed. The first press only
			// arms the flag and shows a hint.
			if (backPressedToExitOnce) {
				super.onBackPressed();
			} else {
				backPressedToExitOnce = true;
				Toast.makeText(getApplicationContext(), getString(R.string.press_back), Toast.LENGTH_SHORT).show();
				Handler dh = new Handler();
				dh.postDelayed(new Runnable() {

					@Override
					public void run() {
						backPressedToExitOnce = false;
					}
				}, 2000);
			}
		} else {

			// Other keys get the default handling; the Back branch always returns false.
			re = super.onKeyDown(keyCode, event);
		}
		return re;
	}

}
