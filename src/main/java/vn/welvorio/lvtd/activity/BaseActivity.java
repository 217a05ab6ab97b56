/*
 * Base screen that the other activities extend. onCreate reads the status-bar option from App and
 * sets full-screen mode, then installs base_layout, the default typeface and a License. Subclasses
 * call super.onCreate first and then inflate their own content into that layout. The help dialog
 * and the minimize/exit click routing are shared here, and onExit is the hook that subclasses can
 * override.
 */
package vn.welvorio.lvtd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;

import java.util.Locale;

import vn.welvorio.lvtd.App;
import vn.welvorio.lvtd.Style;
import vn.welvorio.lvtd.lic.License;
import vn.welvorio.lvtdtalkevkfull.R;

public class BaseActivity extends Activity implements OnClickListener {
    private static String DEBUG_TAG = "[BaseActivity]";

    public License mLicenseMTD;

    protected boolean mFullScreenFlag;
    protected Typeface mDefaultTypeface;

    private ImageButton mMinimize;
    private ImageButton mExit;

    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The option is inverted: when the status bar is not to be shown, the window gets
        // FLAG_FULLSCREEN, and this is set before the content view is attached.
        mFullScreenFlag = !getApp().OptionShowStatusBar.getValue();
        if (mFullScreenFlag) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.base_layout);

        mDefaultTypeface = new Style(this).getTypeFace();

        mLicenseMTD=new License(this);

    }
    // Show dialog
    public void ShowHelpDialog() {
        // A new dialog is built on every call and kept in alertDialog. The close listener below is
        // created before the dialog exists, so it reads that field only at click time.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.help,null);
        layout.setMinimumWidth(1500);
        WebView wv = (WebView) layout.findViewById(R.id.help_webview);
        // Only a default language of "vi" gets help.htm; every other locale falls back to
        // help_en.htm, and both come from the APK assets.
        if (Locale.getDefault().getLanguage().equals("vi")) {
            wv.loadUrl("file:///android_asset/help.htm");
        } else {
            wv.loadUrl("file:///android_asset/help_en.htm");
        }
        // Loading the URL itself and returning true keeps links clicked in the help page inside
        // this WebView instead of handing them to another app.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
		Button close = (Button) layout.findViewById(R.id.btn_close);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (alertDialog.isShowing() && alertDialog != null) {
					alertDialog.dismiss();
				}
			}
		});

        builder.setView(layout);
        alertDialog = builder.create();
        alertDialog.show();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    public void onClick(View v) {
        // Buttons are told apart by identity. Minimize goes to App.doMinimizing and exit goes
        // through onExit, so a subclass's override of onExit runs.
        App app = (App) getApplication();
        if(v == mMinimize) {
            Log.i(DEBUG_TAG, "Minimizing...");
            app.doMinimizing();
        }
        else if(v == mExit) {
            onExit();
            Log.i(DEBUG_TAG, "Exiting...");
        }
    }
    /**
     * By default onExit only finishes this activity.
     */
    public void onExit() {
        finish();
    }
    public App getApp() {
        return (App) this.getApplication();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

}
