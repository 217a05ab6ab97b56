/*
 * Downloads a set of data files in the background and reports progress to the starter through a
 * Messenger and a status-bar notification. onStart reads the Messenger and a download type from
 * the start intent, fills links with URL-to-local-path pairs for files that are missing or smaller
 * than expected, and starts an AsyncDownloadTask unless the static isRunning flag shows one is
 * already active. The task snapshots links in onPreExecute, streams each file to disk, counts
 * successes and failures, and finally sends "true" or "false" to the Messenger and stops the
 * service. onDestroy cancels a running task and clears isRunning so a later start can begin a new
 * one.
 */
package vn.welvorio.lvtd.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import vn.welvorio.lvtd.library.Library;
import vn.welvorio.lvtd.lic.License;
import vn.welvorio.lvtdtalkevc.activity.MtdActivity;

public class FileDownloadService extends Service{
	// CONSTANTS
	public static final int SERVICE_ID = 1052932;
	public static final String BROADCAST_ACTION = "vn.com.welvorio.mysonydemo";
	/**
	 * Read buffer of 256 KiB (262,144 bytes) used for every file.
	 */
	public static final int BYTES_BUFFER_SIZE = 256 * 1024;
	
	// INST VARIABLES
	private final IBinder binder = new FileDownloadBinder();
	private NotificationManager notificationManager;
	private AsyncDownloadTask task = null;
	private String imei;
	Intent intent;
	HashMap<String, String> links;
	private int mTypeDownload= 0;
	private String mLinkDataPicture[]={"http://download.example/mobile/my-lg-apps/picture/eng-vie.db"};
	private String mSaveDataPicture[] = {"/welvorio/picture/eng-vie.db"};
	Messenger mesenger;
	/**
	 * Static, so the flag is shared by every instance of the service within the process.
	 */
	protected static boolean isRunning = false; 
	private String mListDataBooks[] ;
	public static boolean isRunning() {
		return isRunning;
	}

	public void onCreate(){
		intent = new Intent(BROADCAST_ACTION);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		License licMTD = new License(this);
		imei = licMTD.getImei();
		
		links = new HashMap<String, String>();
		Bundle extras = intent.getExtras();
		// The starter must put a Messenger under "MESSENGER"; a running task always sends through
		// this field, so a later start redirects its progress messages to the newer Messenger.
		mesenger = (Messenger)extras.get("MESSENGER");
		mTypeDownload = extras.getInt("type");
		// Only the MTD type fills links. For any other type the map stays empty, the task sees
		// zero files, and onPostExecute reports "true" because 0 successes equal 0 files.
		if(mTypeDownload ==MtdActivity.MTD){
			fCreateDataMtd();
		}
		// A second start while a task runs replaces links, but the running task keeps the map it
		// took in onPreExecute, so the new list is not downloaded.
		if(!isRunning){
			isRunning=true;
			task = new AsyncDownloadTask();
			task.execute(); 
		}
	}
	
	private void fCreateDataBook(){
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/welvorio/books/";
		String linkdatabook = "http://download.example/mobile/my-lg-apps/books/";
		File dir = new File(path);
		if(!dir.exists()){
			dir.mkdirs();
		}
		 // A book is queued when it is missing locally or when the server reports a larger size
		 // than the local file.
		 for(int i=0;i<mListDataBooks.length;i++ ){
			 File fileBook = new File(path+mListDataBooks[i]);
			 if(!fileBook.exists()){
				 links.put(linkdatabook+mListDataBooks[i], path+mListDataBooks[i]);
			 }else{
				 if(isCheckUpdateFile(linkdatabook+mListDataBooks[i], fileBook.length())){
					 links.put(linkdatabook+mListDataBooks[i], path+mListDataBooks[i]);
				 }
			 }
		 }
	}
	
	private void fCreateDataMtd(){
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		File dir = new File(path+"/welvorio/data");
		if(!dir.exists()){
			dir.mkdirs();
		}
		 // Library.mLinkDataMtd, mSaveDataMtd and lenght are read as parallel arrays indexed by i;
		 // an existing file is queued again when it is shorter than its expected length.
		 for(int i=0;i<Library.mLinkDataMtd.length;i++ ){
			 File dataFile = new File(path+Library.mSaveDataMtd[i]);
			 if(!dataFile.exists()){
				 links.put(Library.mLinkDataMtd[i], path+Library.mSaveDataMtd[i]);
			 }else{
				 if(dataFile.length()<Library.lenght[i]){
					 links.put(Library.mLinkDataMtd[i], path+Library.mSaveDataMtd[i]);
				 }
			 }
		 }
	}
	
	private boolean checkInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A network counts as usable only when an active network exists and is both available and
		// connected.
		if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {
			return true;
		}
		return false;
	}
	
	private boolean isCheckUpdateFile(String url,long lenght){
		if(checkInternetConnection()){
		 // When the size lookup fails it returns -1, no local length is below that, and so the
		 // file is not queued.
		 if(lenght<getFileSizeAtURL(url)){
			 return true;
		 }
		}
		return false;
	}
	
	public int getFileSizeAtURL(String address) {
	    // Stays -1 when opening the connection throws; HttpURLConnection.getContentLength also
	    // yields -1 when the server sends no length.
	    int filesize = -1;
	    try {
	        URL url = new URL(address);
	        HttpURLConnection http = (HttpURLConnection) url.openConnection();
	        filesize = http.getContentLength();
	        http.disconnect();
	    } catch (Exception e) {
	        Log.e("getFileSizeAtURL", e.toString());
	    }
	    return filesize;
	}
	
	public void onDestroy() {
		if(task != null && !task.isCancelled()) 
			task.cancel(true);
		isRunning = false;
	}
 
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	/**
	 * Returning null selects the default text notification in the download loop; a subclass can
	 * return its own progress view.
	 */
	protected RemoteViews getProgressView(int currentNumFile, int totalNumFiles,
			int currentReceivedBytes, int totalNumBytes) {
		// default do nothing
		return null;
	}
	
	protected void showNotification(String ticker, String title, String content) {
		Notification notification = 
				new Notification(android.R.drawable.stat_sys_download, ticker, System.currentTimeMillis());
		
		//intent triggered if the user clicks on the notification
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MtdActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 0);
		// Every notification uses SERVICE_ID, so each update replaces the previous one; tapping it
		// opens MtdActivity with CLEAR_TOP and the notification then dismisses itself.
		notification.setLatestEventInfo(getApplicationContext(), title, content, contentIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		   
		//publish notification
		notificationManager.notify(SERVICE_ID, notification);
	}
	
	protected void showNotification(RemoteViews remoteView, String ticker) {
		Notification notification =
				new Notification(android.R.drawable.stat_sys_download, ticker, System.currentTimeMillis());
		notification.contentView = remoteView;
		notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MtdActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 0);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		//publish notification
		notificationManager.notify(SERVICE_ID, notification);
	}
	
	protected int getConnectTimeout() {
		return 10000; // default 10 second
	}
	protected int getReadTimeout() {
		return 10000; // default 10 second
	}
	
	protected String getStringByteSize(int bytes) {
		// The comparisons are strict: 1,572,864 bytes gives "1.5 MB", 2048 gives "2.0 KB", and
		// exactly 1024 stays "1024 B".
		if(bytes > 1024 * 1024) {
			return String.format("%.1f MB", ((float)bytes)/(1024 * 1024));
		} else if(bytes > 1024) {
			return String.format("%.1f KB", ((float)bytes)/(1024));
		} else {
			return String.format("%d B", bytes);
		}
	}
	
	
	/**
	 * Runs the downloads off the main thread; numTotalFiles minus successCount at the end gives
	 * the number of failed files.
	 */
	private class AsyncDownloadTask extends AsyncTask<Void, Void, Void> {
		private int      successCount;
		private int      numTotalFiles;
		private HashMap<String,String> targetFiles = null;	// the list of files that need to download. key is the url, and value is the save file path
		private HashMap<String,String> failedFiles = null;	// the list of files that have failedly downloaded
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			successCount = 0;
	
			// Takes the map reference once, so the files handled are those queued at execute time.
			targetFiles = links;

			numTotalFiles = targetFiles.size();
			failedFiles = new HashMap<String,String>();
		}
		
		public int getFileSizeAtURL(URL url) {
		    int filesize = -1;
		    try {
		        HttpURLConnection http = (HttpURLConnection) url.openConnection();
		        filesize = http.getContentLength();
		        http.disconnect();
		    } catch (Exception e) {
		        Log.e("getFileSizeAtURL", e.toString());
		    }
		    return filesize;
		}
		
		@Override
		protected Void doInBackground(Void... params) {			
			Iterator<Map.Entry<String, String>> iterator = targetFiles.entrySet().iterator();	
			while(iterator.hasNext()) {
				Map.Entry<String,String> entry = iterator.next();
				String remoteFilepath = entry.getKey();
				String localFilepath = entry.getValue();
				BufferedInputStream bis = null;
				FileOutputStream fos = null;
				try {
					//	 If task has been canceled, EXIT!
					if(isCancelled())
						break;
					URL url = new URL(remoteFilepath);
					int filesize = getFileSizeAtURL(url);
					// Only a positive reported size starts a download; 0 or -1 records the file as
					// failed without downloading it.
					if(filesize > 0){
						//start download the file
						URLConnection connection = url.openConnection();
						//set timeout
						connection.setConnectTimeout(getConnectTimeout());
						connection.setReadTimeout(getReadTimeout());
						//create input stream and output stream
						bis = new BufferedInputStream(connection.getInputStream());
						fos = new FileOutputStream(new File(localFilepath));
						//read data from server and write to local file
						byte bytes[] = new byte[BYTES_BUFFER_SIZE];
						int count;
						int loopCount = 0;
						int totalBytesRead = 0;
						while(!isCancelled() && ((count = bis.read(bytes)) != -1)) {
							totalBytesRead += count;
							fos.write(bytes, 0, count);
							//update progress (notification may flicker if we update too often!)
							if(!isCancelled() && ((loopCount++) % 20 == 0)) {
									RemoteViews contentView = getProgressView(successCount+1, numTotalFiles, totalBytesRead, filesize);
									if(contentView == null) {
										//contentView == null means developer does not provide custom view
										// => goto default message mode
										String tickerText = String.format("Downloading (%d / %d files)", successCount+1, numTotalFiles);
										String contentText = String.format("%s / %s", getStringByteSize(totalBytesRead), getStringByteSize(filesize));								
										
										Message msge = Message.obtain();
										// The receiver gets bytes so far in arg1, the total size
										// in arg2 and the ticker text in obj.
										msge.arg1 = totalBytesRead;
										msge.obj = tickerText;
										msge.arg2 = filesize;
										try {
										mesenger.send(msge);
										} catch (RemoteException e1) {

										    Log.w(getClass().getName(), "Exception sending message", e1);

										} 
										if(!isCancelled()){
										
											showNotification("Downloading File(s)", tickerText, contentText);
										}
									} else {
										if(!isCancelled()){
											showNotification(contentView, "Downloading File(s)");
										}
									}
							}
						}
						//release all resources
						fos.close();
						bis.close();
						
						//check if download is cancelled
						if(isCancelled())
							break;
						
						// Counted only after the whole stream is written and closed without
						// cancellation.
						successCount ++;
					}
					else {
						this.failedFiles.put(remoteFilepath, localFilepath);
					}
				} catch (Exception e) {		
					// Any exception, including a broken connection mid-file, marks only this file
					// as failed; the loop goes on with the next entry.
					showNotification("Download Failed", "Download Progress", "Failed: " + new File(remoteFilepath).getName());
					Log.e("error download file",  e.toString() + " ***** "+ remoteFilepath);
					this.failedFiles.put(remoteFilepath, localFilepath);
					//release the streams left open by the failure
					try {
						if(fos != null)
							fos.close();
						if(bis != null)
							bis.close();
					} catch (Exception e2) {
					}
				}
			}
			
			
			return null;
		}
		
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// With AsyncTask, a cancelled task runs onCancelled instead of onPostExecute, so no
			// final message is sent and stopSelf is not called from the task.
			showNotification("Download Cancelled", "Download Progress", "Cancelled");
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);		
			
			String contentText = "";
			Message msge = Message.obtain();
			try{
			if(this.successCount != this.numTotalFiles){
				// For example, 3 queued files with 2 successes give "Finished (1 download(s)
				// failed)" and send "false".
				contentText = String.format("Finished (%d download(s) failed)", numTotalFiles - successCount);
				msge.obj = "false";
			}
			else{
				contentText = "Finished";
				msge.obj = "true";
			}
			mesenger.send(msge);
			}catch (RemoteException e) { }
			showNotification("Download Finished", "Download Progress", contentText);
			// Stops the service after the final report, which triggers onDestroy and clears
			// isRunning.
			stopSelf();
		}
	}
	
	/**
	 * Returned from onBind so a client in the same package can reach this service object directly
	 * through getService.
	 */
	public class FileDownloadBinder extends Binder {
		//return the caller service object
		FileDownloadService getService() {
			return FileDownloadService.this;
		}
	}
	
}
