/*
 * Starts the dictionary service directly and inspects the notification it posts under id 1. The
 * notification's content intent must be a search action aimed at the dictionary screen, and
 * sending it twice must start that screen each time.
 */
package vn.welvorio.lvtd.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.welvorio.lvtdtalkevc.activity.MtdActivity;

@RunWith(RobolectricTestRunner.class)
public class DictionaryServiceTest {
	@Test
	public void itsNotificationLeadsBackToTheLookup() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// startCommand(0, 1) passes no flags and start id 1. The notification is looked up right
		// after, so the service has to post it while handling this start.
		Robolectric.buildService(DictionaryService.class, new Intent(app, DictionaryService.class)).create().startCommand(0, 1);
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MtdActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Intent.ACTION_SEARCH, intent.getAction());
		// Sending twice, then reading two started activities, shows the pending intent can be sent
		// more than once, with each send starting the screen again.
		notification.contentIntent.send();
		notification.contentIntent.send();
		assertEquals(MtdActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(MtdActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
