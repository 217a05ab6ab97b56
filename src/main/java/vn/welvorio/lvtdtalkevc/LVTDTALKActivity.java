/*
 * Main menu screen with five square buttons: they open MtdActivity or TalkActivity, launch one of
 * two other installed packages or their market pages, or close this activity. On creation it
 * checks whether the data files under the external storage root are missing or too short, and if
 * so asks the user to start FileDownloadService. Progress comes back through a Messenger that
 * wraps the handler. The handler updates a ProgressDialog, offers a retry on failure and restarts
 * this activity on success. The type field, set in funtionMtd, must equal MTD for the retry path
 * to start a download.
 */
package vn.welvorio.lvtdtalkevc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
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
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import vn.welvorio.lvtd.activity.FileDownloadService;
import vn.welvorio.lvtd.library.Library;
import vn.welvorio.lvtdtalkevc.activity.MtdActivity;
import vn.welvorio.lvtdtalkevc.activity.TalkActivity;
import vn.welvorio.lvtdtalkevkfull.R;

public class LVTDTALKActivity extends Activity implements View.OnClickListener {

    private Button mMtd, mTalk, mGame, mAbout, mExit;
    private String mPath;
    /**
     * Extra keys for the download service intent; TYPE carries the value MTD.
     */
    public static final String SAVE = "save";
    public static final String TYPE = "type";
    /**
     * A new dialog is created each time a download starts, and the handler reads it for every
     * progress message.
     */
    private ProgressDialog mProgressDialog;
    public static final int MTD = 1;
    /**
     * Set to MTD by funtionMtd; the retry dialog in the handler starts a download only when it
     * equals MTD.
     */
    private int type = 0;
    /**
     * Unit labels indexed by power of 1024: index 1 is KB and index 6 is EB. getStringByteSize
     * never picks index 0.
     */
    private static final String[] SIZE_UNITS = { "", "KB", "MB", "GB", "TB", "PB", "EB"};
    /**
     * Receives messages sent through the Messenger placed on the service intent. Each message with
     * a non-null obj is read as arg1 bytes done out of arg2 in total, and its obj is used both as
     * the dialog title and as a status flag.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {

                if (msg != null && msg.obj != null) {
                    // Dividing as doubles avoids integer truncation; for example arg1 = 512000 and
                    // arg2 = 1024000 give 0.5, so percentage is 50. If arg2 is 0 the result is not
                    // a finite number, and no ArithmeticException is raised.
                    double d = ((double) msg.arg1) / (double) msg.arg2;
                    int percentage = (int) (d * 100.0);
                    Log.d("dowload data",
                            msg.obj + "*******" + percentage + "**********"
                                    + String.valueOf(msg.arg1));
                    // Progress, title and size text are updated before the status checks, so the
                    // final "true" or "false" message also appears briefly as the title.
                    mProgressDialog.setProgress(percentage);
                    mProgressDialog.setTitle((String) msg.obj);
                    mProgressDialog.setMessage(getStringByteSize(msg.arg1) + "/"
                            + getStringByteSize(msg.arg2));
                    // The string "false" marks a failed download: the progress dialog is dismissed
                    // and the user is asked whether to retry.
                    if (msg.obj.equals("false")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                LVTDTALKActivity.this);
                        builder.setMessage(
                                getString(R.string.app_demo_download_false))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.yes),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                Intent startDown = new Intent(
                                                        LVTDTALKActivity.this,
                                                        FileDownloadService.class);
                                                // A retry repeats the checks in funtionMtd. The data
                                                // must still be incomplete and a network must be
                                                // present, otherwise the Wi-Fi settings prompt is
                                                // shown.
                                                if (type == MTD) {
                                                    if (fCheckDataMtd() == true) {
                                                        if (checkInternetConnection() == true) {
                                                            startDown.putExtra(
                                                                    TYPE, MTD);
                                                            Messenger messenger = new Messenger(
                                                                    handler);
                                                            startDown.putExtra(
                                                                    "MESSENGER",
                                                                    messenger);
                                                            startService(startDown);
                                                            // A fresh dialog replaces the dismissed one, so
                                                            // progress messages from the new download have a
                                                            // visible target.
                                                            mProgressDialog = new ProgressDialog(
                                                                    LVTDTALKActivity.this);
                                                            mProgressDialog
                                                                    .setTitle(getString(R.string.download));
                                                            mProgressDialog
                                                                    .setMessage(getString(R.string.download));
                                                            mProgressDialog
                                                                    .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                                            mProgressDialog
                                                                    .setCancelable(true);
                                                            mProgressDialog
                                                                    .show();

                                                        } else {
                                                            showLostInternet(MTD);
                                                        }

                                                    }
                                                }
                                            }
                                        })
                                .setNegativeButton(getString(R.string.no),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                dialog.cancel();
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        mProgressDialog.dismiss();
                    } else if (msg.obj.equals("true")) {

                        // The string "true" marks success: the activity finishes and starts itself
                        // again. onCreate then reruns funtionMtd, which finds the files complete
                        // and shows no dialog.
                        finish();
                        Intent activity = new Intent(getApplicationContext(),
                                LVTDTALKActivity.class);
                        startActivity(activity);

                    }
                }
            } catch (Exception e) {
                // Any failure while handling a message, such as an obj that is not a String,
                // closes the progress dialog.
                mProgressDialog.dismiss();
            }
        }

    };

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_activity);

        mMtd = (Button) findViewById(R.id.menu_mtd);
        mMtd.setOnClickListener(this);
        mTalk = (Button) findViewById(R.id.menu_talk);
        mTalk.setOnClickListener(this);
        mGame = (Button) findViewById(R.id.menu_game);
        mGame.setOnClickListener(this);
        mAbout = (Button) findViewById(R.id.menu_about);
        mAbout.setOnClickListener(this);
        mExit = (Button) findViewById(R.id.menu_exit);
        mExit.setOnClickListener(this);

        // Each menu button and the spacer button become squares one third of the screen width
        // wide; a 720-pixel-wide display gives 240 by 240.
        Display display = getWindowManager().getDefaultDisplay();
        int width = (display.getWidth());

        mMtd.setWidth(width / 3);
        mMtd.setHeight(width / 3);
        mTalk.setWidth(width / 3);
        mTalk.setHeight(width / 3);
        mGame.setWidth(width / 3);
        mGame.setHeight(width / 3);
        mAbout.setWidth(width / 3);
        mAbout.setHeight(width / 3);
        mExit.setWidth(width / 3);
        mExit.setHeight(width / 3);
        Button invisible = (Button) findViewById(R.id.menu_invi);
        invisible.setWidth(width / 3);
        invisible.setHeight(width / 3);

        try {

            // The external storage root is the base for every data path checked in fCheckDataMtd.
            // Any exception from here or from funtionMtd is caught, so the menu is still shown.
            mPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            funtionMtd();

        } catch (Exception e) {
        }
    }
    /**
     * Casts the application object to the base App type, through which the shared TextToSpeech
     * instance is reached.
     */
    public vn.welvorio.lvtd.App getApp(){
        return (vn.welvorio.lvtd.App) getApplication();
    }
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The mtd and talk entries open activities of this
        // app, the game and about entries hand off to another package, and exit finishes only this
        // activity.
        switch (v.getId()) {
            case R.id.menu_mtd:
                Intent i = new Intent(getApplicationContext(), MtdActivity.class);
                startActivity(i);
                break;
            case R.id.menu_talk:
                Intent talk = new Intent(getApplicationContext(),
                        TalkActivity.class);
                startActivity(talk);
                break;
            case R.id.menu_game:
                //Link game tren market
                Intent game = getPackageManager().getLaunchIntentForPackage("vn.com.welvorio.xepchu");
                if (game != null) {
                    startActivity(game);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=vn.com.welvorio.xepchu")));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.settings_not_installed, Toast.LENGTH_SHORT).show();
                    }
                }

                break;

            case R.id.menu_about:
                //Link app trên market
                Intent book = getPackageManager().getLaunchIntentForPackage("vn.com.welvorio.reader.pack014");
                if (book != null) {
                    startActivity(book);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=vn.com.welvorio.reader.pack014")));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.settings_not_installed, Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            case R.id.menu_exit:
                finish();
                break;
        }
    }

    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected. With no active network the null check fails first, so the other calls are never
     * made.
     */
    private boolean checkInternetConnection() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // ARE WE CONNECTED TO THE NET
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * @param url
     * @return lenght url
     */
    public int getFileSizeAtURL(String url) {
        // Returns -1 when the URL or the connection fails. Otherwise it returns the Content-Length
        // that HttpURLConnection reports, which is also -1 when the header is absent.
        int file_size = -1;
        try {
            URL u = new URL(url);
            HttpURLConnection c = (HttpURLConnection) u.openConnection();

            file_size = c.getContentLength();
            c.disconnect();
        } catch (Exception e) {
            Log.e("getFileSizeAtURL", e.toString());
        }
        return file_size;
    }

    /**
     * @return check folder file exit mtd
     */
    private boolean fCheckDataMtd() {
        // Returns true when a download is needed, that is when at least one expected file is
        // missing or shorter than its expected length.
        boolean mtd = false;
        int count = 0;
        File f = new File(mPath + "/welvorio/data");
        if (!f.exists()) {
            // Makes sure the data folder exists before the files are checked or downloaded.
            f.mkdirs();
        }
        // The loop runs over the link list but reads the save-path and length arrays at the same
        // index, so both must be at least as long as the link list. For example, a 900-byte file
        // with an expected length of 1000 counts as incomplete.
        for (int i = 0; i < Library.mLinkDataMtd.length; i++) {
            File file = new File(mPath + Library.mSaveDataMtd[i]);
            if (!file.exists() || file.length() < Library.lenght[i]) {
                count = count + 1;
            }
        }
        if (count > 0) {
            mtd = true;
        }
        return mtd;
    }


    /**
     * @return check function MTD
     */
    public boolean funtionMtd() {
        // Returns true only when all data is already present. When data is incomplete it returns
        // false at once, before the user answers any dialog.
        boolean result = false;

        final Intent startDown = new Intent(LVTDTALKActivity.this,
                FileDownloadService.class);
        // Records the pending download type so that the handler's retry path recognises it.
        type = MTD;
        if (fCheckDataMtd() == true) {
            // With data incomplete and a network present, the user is warned and asked to confirm.
            // Without a network the Wi-Fi settings prompt is shown instead.
            if (checkInternetConnection() == true) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.canh_bao_wifi))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int id) {
                                        // Confirming starts the service with the type and a
                                        // Messenger wrapping the handler, which is how progress
                                        // reaches handleMessage. It then opens a cancelable
                                        // horizontal progress dialog.
                                        dialog.cancel();
                                        startDown.putExtra(TYPE, MTD);
                                        Messenger messenger = new Messenger(
                                                handler);
                                        startDown.putExtra("MESSENGER",
                                                messenger);
                                        startService(startDown);
                                        mProgressDialog = new ProgressDialog(
                                                LVTDTALKActivity.this);
                                        mProgressDialog
                                                .setTitle(getString(R.string.download));
                                        mProgressDialog
                                                .setMessage(getString(R.string.download));
                                        mProgressDialog
                                                .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                        mProgressDialog.setCancelable(true);
                                        mProgressDialog.show();
                                    }
                                })
                        .setNegativeButton(getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    // Declining closes the dialog and starts no download; the menu
                                    // remains usable.
                                    public void onClick(DialogInterface dialog,
                                                        int id) {

                                    }
                                });

                AlertDialog alert = builder.create();
                alert.show();

            } else {
                showLostInternet(MTD);
            }
        } else {
            result = true;
        }

        return result;
    }



    /**
     * @param bytes
     * @return string byte
     */
    public String getStringByteSize(long bytes) {
        // Picks the largest unit whose power of 1024 the value strictly exceeds, scanning from EB
        // down to KB. For example, 1536 bytes gives 1536 / 1024 = 1.5, returned as "1.5 KB".
        // Exactly 1024 bytes exceeds no power, so it falls through to the plain count "1024". Zero
        // or negative sizes give an empty string.
        if (bytes > 0) {
            for (int i = SIZE_UNITS.length - 1; i > 0; i--) {
                double size = Math.pow(1024, i);
                if (bytes > size) {
                    return String.format("%3.1f %s", bytes / size,
                            SIZE_UNITS[i]);
                }
            }
            return Long.toString(bytes);
        } else {
            return "";
        }


    }

    public void checkData() {

    }

    /**
     * show alter check lost internet
     */
    public void showLostInternet(int check) {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(
                LVTDTALKActivity.this);
        builder1.setMessage(getString(R.string.download_canh_bao))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Yes opens the system Wi-Fi settings without starting a download.
                                // The data check runs again only when this activity is created
                                // again or a retry is chosen.
                                startActivity(new Intent(
                                        Settings.ACTION_WIFI_SETTINGS));
                                dialog.cancel();
                            }
                        })
                .setNegativeButton(getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
        AlertDialog alert1 = builder1.create();
        alert1.show();

    }
}
