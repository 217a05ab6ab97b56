package vn.welvorio.lvtd.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import vn.welvorio.lvtdtalkevc.activity.MtdActivity;
import vn.welvorio.lvtdtalkevkfull.R;

public class DictionaryService extends Service {
	
	private static final int NOTIFICATION_ID = 1;
	
	/**
	 * Class for clients to access. Because we know this service always runs in
	 * the same process as its clients, we don't need to deal with IPC.
	 */
	public class LocalBinder extends Binder {
		public DictionaryService getService() {
			return DictionaryService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return m_Binder;
	}
	
	@Override
	public void onDestroy() {
        // Tell the user we stopped.
        Toast.makeText(this, "Destroy dictionary service!", Toast.LENGTH_SHORT).show();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }	
	
	/** local binder */
	private final IBinder m_Binder = new LocalBinder();
	
    @Override
    public void onStart(Intent intent, int startId) {
    	super.onStart(intent, startId);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        int icon = R.drawable.notification_3;        // icon from resources
        long when = System.currentTimeMillis();         // notification time
        CharSequence contentTitle = getString(R.string.service_title);  // expanded message title, also used as ticker text
        CharSequence contentText = getString(R.string.service_content_text);      // expanded message text

        Notification notification = new Notification(icon, contentTitle, when);

        Context context = getApplicationContext();      

        Intent notificationIntent = new Intent(this, MtdActivity.class);
        notificationIntent.setAction(Intent.ACTION_SEARCH);
        
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);

        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
        
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
