/*
 * Copies the conversation database from the app's assets into its database directory on first
 * launch, then stores that path in the static Engine.DB_PATH. It also holds the TextToSpeech
 * instance that other code stores with setTts and reads with getTts.
 */
package vn.welvorio.lvtdtalkevc;

import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import vn.welvorio.lvtdtalkevc.engine.Engine;

public class App extends vn.welvorio.lvtd.App {

    private static final String TALK_DB = "talk.db";

    private TextToSpeech mTts;

    @Override
    public void onCreate() {
        super.onCreate();
        // Lan dau chay: chep du lieu hoi thoai tu assets ra cho Engine mo
        File db = getDatabasePath(TALK_DB);
        if (!db.exists()) {
            try {
                db.getParentFile().mkdirs();
                InputStream in = getAssets().open(TALK_DB);
                OutputStream out = new FileOutputStream(db);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                out.close();
                in.close();
            } catch (IOException e) {
                Log.e("App", "copy " + TALK_DB, e);
                // Removes a partly written copy so that the exists check fails again and the copy
                // is retried on the next launch. The path is still handed to Engine afterwards.
                db.delete();
            }
        }
        Engine.DB_PATH = db.getPath();
    }

    @Override
    public TextToSpeech getTts() {
        return mTts;
    }

    @Override
    public void setTts(TextToSpeech mTts) {
        this.mTts = mTts;
    }
}
