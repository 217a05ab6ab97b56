/*
 * Shows a splash layout, then after a fixed delay checks the stored license key and opens either
 * the main screen or the registration screen. A delayed Handler
 * message posted in onCreate drives the timing. The registration screen is started for a result,
 * and onActivityResult opens the main screen only on RESULT_OK, then finishes the splash. scanData and checkData look
 * through external-storage folders for a data directory holding files with a known dictionary
 * extension, and save the first match in a string preference.
 */
package vn.welvorio.lvtd.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;

import vn.welvorio.lvtd.App;
import vn.welvorio.lvtd.StringPrefs;
import vn.welvorio.lvtd.library.DictionaryFile;
import vn.welvorio.lvtd.lic.License;
import vn.welvorio.lvtdtalkevc.activity.MtdActivity;
import vn.welvorio.lvtdtalkevkfull.R;

public class SplashScreenActivity extends Activity {
        /**
         * Delay in milliseconds before the license check; 1500 keeps the splash up for about one
         * and a half seconds.
         */
        public static final int SPLASH_SCREEN_DELAYED = 1500;
        public static final int HANDLER_MSG_WAIT = 1;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Installs a process-wide handler for uncaught exceptions, built with this activity;
			// it covers every thread, not only this screen.
			Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
			setContentView(R.layout.screen_splash);
			scanData();
			mHandler.sendEmptyMessageDelayed(HANDLER_MSG_WAIT,
					SPLASH_SCREEN_DELAYED);
		}
		
		public App getApp(){
			return (App) getApplication();
		}
		/**
		 * Runs only when the library reports no usable data. Each top-level folder of external
		 * storage is tried with welvorio/data appended, for example root/foo/welvorio/data. The
		 * first folder that checkData accepts is saved and the scan stops. A null listing returns
		 * with nothing changed.
		 */
		public void scanData(){
			if(!getApp().getLibrary().checkData()){
				File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
				File[] listFile = file.listFiles();
				if(listFile==null) return; 
				for(int i = 0;i<listFile.length;i++){
					File item = listFile[i];
					if(item.isDirectory()){
						if(checkData(item.getAbsolutePath()+"/welvorio/data")){
							// The third argument is the preference default, the data path directly
							// under the storage root; setValue then replaces it with the folder
							// found.
							StringPrefs link = new StringPrefs(this, "sdcard_data_source", Environment.getExternalStorageDirectory().getAbsolutePath()+"/welvorio/data");
							link.setValue(item.getAbsolutePath()+"/welvorio/data");
							break;
						}
					}
				}
			}
			
		}
		/**
		 * True only when the path is an existing directory and extFilter matches at least one
		 * entry; a null listing counts as no data.
		 */
		public boolean checkData(String link){
			File dataFolder = new File(link);
			if(dataFolder.exists()&&dataFolder.isDirectory()){
				File[] listFile = dataFolder.listFiles(extFilter);
				if(listFile!=null&&(listFile.length>0)){
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Created as a field on the UI thread, so handleMessage runs there once the delayed
		 * message arrives.
		 */
		Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				License lic = new License((App) getApplication());
                if (lic.checkLicense(getApp().OptionLicense.getValue())==License.REG_SUCCESSFUL){
                    Intent intent = new Intent(getApplicationContext(), MtdActivity.class);

                    startActivity(intent);
                    Log.d("startActivity", "REG_SUCCESSFUL");
                    finish();
                }else{
                    // The splash stays until onActivityResult, which finishes it.
                    Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
                    startActivityForResult(intent, I_REGISTER);
                    Log.d("startActivity", "NOT REG_SUCCESSFUL");
                }
			}
		};
		private static final int I_REGISTER = 0;
        /**
         * Compares names in lower case with each DictionaryFile.FileExts entry with a dot put in
         * front. An extension "xyz" therefore accepts "A.XYZ" but not "axyz".
         */
        private FilenameFilter extFilter = new FilenameFilter() {

        @Override
        public boolean accept(File dir, String filename) {
                for (String ext: DictionaryFile.FileExts) {
                        ext = '.' + ext;
                        if (filename.toLowerCase().endsWith(ext)) {
                                return true;
                        }
                }
                return false;
        }
    };
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode == I_REGISTER && resultCode == RESULT_OK) {
				Intent intent = new Intent(getApplicationContext(), MtdActivity.class);
                
				startActivity(intent);
			}
			finish();
		}
		
		/**
		 * True only when an installer package name is recorded and the last update time is later
		 * than the first install time. An exception before the time comparison leaves isUpdate
		 * false, so the result is false.
		 */
		public boolean isUpdateVersion_fromStore(){
          boolean isUpdate=false;
          boolean isStore =false;
          try {
              String installer = getPackageManager().getInstallerPackageName(getPackageName());
              if (TextUtils.isEmpty(installer)) {
                  isStore = false;
              } else {
                  isStore = true;
              }
              PackageManager pm = getPackageManager();
              PackageInfo pInfo = pm.getPackageInfo(getPackageName(), 0);
              long lastUpdate = pInfo.lastUpdateTime;
              long firstInstall = pInfo.firstInstallTime;
              if (lastUpdate > firstInstall) {
                  isUpdate = true;
              }
          } catch (Exception e) {
              e.printStackTrace();
          }
          return (isStore && isUpdate);
      }
}
