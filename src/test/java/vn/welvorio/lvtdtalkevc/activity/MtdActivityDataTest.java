/*
 * Runs the data download end to end against the local StandInServer. The activity asks for
 * confirmation and shows a progress dialog. The download service Android would start is built and
 * run by hand while main-looper tasks are pumped. The test then checks the files, the restart and
 * the dictionary count. Other tests cover a failed download offering a retry, no network leading
 * to Wi-Fi settings, and a newer version offering a store link. Each test starts its own server in
 * setUp and stops it in tearDown.
 */
package vn.welvorio.lvtdtalkevc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import vn.welvorio.Host;
import vn.welvorio.StandInServer;
import vn.welvorio.lvtd.App;
import vn.welvorio.lvtd.activity.FileDownloadService;
import vn.welvorio.lvtd.library.Library;
import vn.welvorio.lvtdtalkevc.LVTDTALKActivity;
import vn.welvorio.lvtdtalkevkfull.R;

/** Data download (FileDownloadService from MtdActivity and LVTDTALKActivity) and the update check. */
@RunWith(RobolectricTestRunner.class)
public class MtdActivityDataTest {
	private StandInServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The last dialog shown with this message (or title), waiting for it a while. */
	private AlertDialog dialog(CharSequence text) throws InterruptedException {
		// Polls up to 1000 times with a 10 ms sleep, about ten seconds. Each pass idles the main
		// looper so dialogs posted from background work get shown, and the first showing alert
		// dialog in shown order whose message or title equals the text is returned.
		for (int i = 0; i < 1000; i++) {
			ShadowLooper.idleMainLooper();
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof AlertDialog && d.isShowing() && (text.equals(shadowOf((AlertDialog) d).getMessage())
						|| text.equals(shadowOf((AlertDialog) d).getTitle())))
					return (AlertDialog) d;
			Thread.sleep(10);
		}
		// Fails the test if no such dialog appeared within the wait.
		throw new AssertionError("no dialog " + text);
	}

	private void yes(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the looper so work posted by the click handler, such as starting a service or
		// showing another dialog, has run before the caller checks.
		ShadowLooper.idleMainLooper();
	}

	/** Says yes to the prompt, runs the service that Android would start; returns the highest progress shown. */
	private int download() throws Exception {
		yes(dialog(app.getString(R.string.canh_bao_wifi)));
		ProgressDialog progress = null;
		// Keeps the last ProgressDialog among all shown. If none was shown, progress stays null
		// and the next assert throws NullPointerException.
		for (Dialog d : ShadowDialog.getShownDialogs())
			progress = d instanceof ProgressDialog ? (ProgressDialog) d : progress;
		assertTrue(progress.isShowing());
		// Robolectric records started services instead of running them, so the test takes the
		// recorded intent and builds the service itself.
		Intent started = shadowOf(app).getNextStartedService();
		if (!FileDownloadService.class.getName().equals(started.getComponent().getClassName()))
			started = shadowOf(app).getNextStartedService(); // MtdActivity starts DictionaryService first
		ServiceController<FileDownloadService> service = Robolectric.buildService(FileDownloadService.class,
				started).create().startCommand(0, 1);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		int max = 0;
		// Runs until the service stops itself, up to 6000 rounds. Each round runs one main-looper
		// task and samples progress, or sleeps 10 ms while the looper is idle so background
		// threads can post more. Keeping the maximum holds the highest value even if the dialog
		// later changes or closes.
		for (int i = 0; i < 6000 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
			if (looper.isIdle()) {
				Thread.sleep(10);
			} else {
				looper.runOneTask();
				max = Math.max(max, progress.getProgress());
			}
		}
		// Drains tasks left after the stop, then destroys the service to end its lifecycle before
		// returning.
		looper.idle();
		service.destroy();
		return max;
	}

	@Test
	public void downloadsTheDataWithProgressAndRestarts() throws Exception {
		MtdActivity mtd = Robolectric.setupActivity(MtdActivity.class);
		assertTrue(download() > 0);
		// Each saved data file must have exactly the length in Library.lenght at the same index,
		// so the two arrays must stay in step.
		for (int i = 0; i < Library.mSaveDataMtd.length; i++)
			assertEquals(Library.lenght[i], new File(Environment.getExternalStorageDirectory(), Library.mSaveDataMtd[i]).length());
		assertTrue(mtd.isFinishing());
		Intent restart = shadowOf(mtd).getNextStartedActivity();
		assertEquals(MtdActivity.class.getName(), restart.getComponent().getClassName());

		// Remembers how many dialogs exist so that only those shown by the restarted activity are
		// checked below.
		int shown = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(MtdActivity.class, restart).setup();
		ShadowLooper.idleMainLooper();
		// The restarted screen must not show the download prompt again, which shows it finds the
		// data present.
		for (Dialog d : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size()))
			assertFalse(app.getString(R.string.canh_bao_wifi).equals(shadowOf((AlertDialog) d).getMessage()));
		((App) app).getLibrary().synchronize();
		// After synchronising, the library is expected to hold 3 dictionaries from the downloaded
		// files.
		assertEquals(3, ((App) app).getLibrary().getAllDictionaries().size());
	}

	@Test
	public void failedDownloadOffersRetry() throws Exception {
		// The server is set to fail, so the download ends in the failure dialog, and its yes
		// button must start the download service again.
		server.down();
		Robolectric.setupActivity(LVTDTALKActivity.class);
		download();
		yes(dialog(app.getString(R.string.app_demo_download_false)));
		assertEquals(FileDownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void noNetworkOffersWifiSettings() throws Exception {
		// Marks the network unavailable before the activity starts, so it shows the no-network
		// warning instead of the download prompt.
		Host.network(app, false);
		Activity mtd = Robolectric.setupActivity(MtdActivity.class);
		yes(dialog(app.getString(R.string.download_canh_bao)));
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(mtd).getNextStartedActivity().getAction());
	}

	@Test
	public void newerVersionShowsUpdateDialogWithLink() throws Exception {
		Activity mtd = Robolectric.setupActivity(MtdActivity.class);
		// The version in the title comes from the server's answer, and saying yes must open the
		// app's store page.
		AlertDialog update = dialog("Phiên bản mới 2.0");
		assertNotNull(update);
		yes(update);
		assertEquals("market://details?id=vn.welvorio.lvtdtalkevkfull", shadowOf(mtd).getNextStartedActivity().getDataString());
	}
}
