/*
 * Each test boots one launcher activity, then steps the main looper and follows what the app does.
 * At each step it captures any newly shown dialog and starts any activity the app asks for in its
 * own package. When that activity holds a TabHost, it also starts and captures the current tab's
 * activity. Both shot overloads share the shots counter, so file numbers follow the order of
 * capture. A server is started before and stopped after every test.
 */
package vn.welvorio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import vn.welvorio.lvtd.activity.SplashScreenActivity;
import vn.welvorio.lvtdtalkevc.LVTDTALKActivity;
import vn.welvorio.lvtdtalkevkfull.R;

/**
 * The start: launches each launcher activity as Android does, with the host's part done here
 * (the stand-in server behind the JVM's proxy; the phone state comes from TestApp), runs the main
 * looper for a bounded time, starts the activities the app asks for, and writes a PNG of each
 * screen and dialog to target/screens/. Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Each step advances the looper clock by 500 ms and sleeps 100 ms, so a run covers 15 seconds
     * of queued work.
     */
    private static final int STEPS = 30;
    /**
     * Capture size in pixels; the width is always measured exactly.
     */
    private static final int WIDTH = 480, HEIGHT = 800;

    private StandInServer server;
    /**
     * JUnit builds a new instance for each test method, so numbering restarts at 1 in every test.
     */
    private int shots;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void talk() throws Exception {
        run(LVTDTALKActivity.class, "talk");
    }

    @Test
    public void dictionary() throws Exception {
        run(SplashScreenActivity.class, "dictionary");
    }

    private void run(Class<? extends Activity> launcher, String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, launcher);
        // setup takes the activity through create, start, resume and visible, so the first capture
        // shows the fully launched screen.
        Activity current = Robolectric.buildActivity(launcher, main).setup().get();
        shot(name, current);
        Dialog shown = null;
        for (int i = 0; i < STEPS; i++) {
            // Runs the tasks that fall due within the next half second of looper time, such as
            // delayed posts.
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            // Gives work on other threads real time to post back before the checks below.
            Thread.sleep(100);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog is captured once, on the first step where it is new and showing; one that
            // stays open over later steps is skipped.
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                // AT_MOST lets the dialog keep its own height, up to 800, instead of filling the
                // screen.
                shot(name, dialog.getWindow().getDecorView(), dialog.getClass().getSimpleName(), View.MeasureSpec.AT_MOST);
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            // Intents for other packages are consumed but not started, so only the app's own
            // screens are followed.
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName())) {
                current = start(next);
                shot(name, current);
                TabHost tabs = current.findViewById(R.id.tabhost);
                if (tabs != null) {
                    // Robolectric's TabHost records the current tab's Intent but starts nothing.
                    Intent tab = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
                    shot(name, start(tab));
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws ClassNotFoundException {
        // Loads the target class by name; an unknown class throws ClassNotFoundException and fails
        // the test.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void shot(String name, Activity activity) throws Exception {
        shot(name, activity.getWindow().getDecorView(), activity.getClass().getSimpleName(), View.MeasureSpec.EXACTLY);
    }

    private void shot(String name, View view, String what, int heightMode) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, heightMode));
        // The minimum of 1 keeps createBitmap from getting a zero height when the view measures
        // empty.
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, WIDTH, height);
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, name talk, count 3 and what Dialog give talk-03-Dialog.png.
        File file = new File(dir, String.format("%s-%02d-%s.png", name, ++shots, what));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
