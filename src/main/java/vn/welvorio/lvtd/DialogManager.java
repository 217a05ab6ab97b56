/*
 * Builds and shows one activity's alert, question, list, progress and settings dialogs. Tasks
 * passed to wait run one at a time on a worker thread behind a single progress dialog. A Handler,
 * bound to the thread that built this manager, updates or dismisses that dialog, and the worker
 * and the Handler pass control back and forth through this object's monitor. The sound, volume and
 * timer dialogs read and write settings held by App or by the system audio service.
 */
package vn.welvorio.lvtd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import vn.welvorio.lvtdtalkevkfull.R;

public class DialogManager {
	private static final String TAG = "[MTDDialogManager]";
	/**
	 * Pending tasks with their progress text; concurrent because the worker polls it while callers
	 * offer to it.
	 */
	private final Queue<Pair> myTaskQueue = new ConcurrentLinkedQueue<Pair>();
	private Activity myActivity;
	/**
	 * The progress dialog now shown, or null when no worker runs; set and cleared only under this
	 * object's lock, and the worker treats it as its run token.
	 */
	private ProgressDialog myProgress;

	public DialogManager(Activity activity) {
		myActivity = activity;
	}

	public final void showInfomationBox(String title, String message) {
		showAlert(android.R.drawable.ic_dialog_alert, title, message);
	}

	/**
	 * Unlike showQuestionBox, the action runs directly inside the click callback instead of being
	 * posted, and a null action only closes the dialog.
	 */
	public final void showErrorBox(String title, String message,
			final Runnable action) {
		AlertDialog dialog = (new AlertDialog.Builder(myActivity)).create();
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog
				.setButton(
						myActivity.getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (action != null) {
									action.run();
								}
							}
						});
		dialog.show();
	}

	/**
	 * Any button whose label is null is left out, and each shown button maps to its action through
	 * AlertListener. The dialog is returned so the caller can dismiss it.
	 */
	public final Dialog showQuestionBox(String title, String message,
			String button1, Runnable action1, String button2,
			Runnable action2, String button3, Runnable action3) {
		AlertDialog dialog = (new AlertDialog.Builder(myActivity)).create();
		AlertListener al = new AlertListener(action1, action2, action3);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		if (button1 != null) {
			dialog.setButton(button1, al);
		}
		if (button2 != null) {
			dialog.setButton2(button2, al);
		}
		if (button3 != null) {
			dialog.setButton3(button3, al);
		}
		dialog.show();
		return dialog;
	}

	/**
	 * Items get no click listener, and the dialog is returned unshown.
	 */
	public final AlertDialog createListDialog(String title, String[] items) {
		return new AlertDialog.Builder(myActivity)
				.setTitle(title).setItems(items, null).create();
	}

	private void showAlert(int iconId, String title, String message) {
		AlertDialog dialog = (new AlertDialog.Builder(myActivity)).create();
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIcon(iconId);
		dialog.setButton(myActivity.getResources().getString(R.string.ok),
				(DialogInterface.OnClickListener) null);
		dialog.show();
	}

	/**
	 * Queues the action; if no progress dialog is up, shows one and starts a worker, otherwise the
	 * running worker takes the task later. Example: two quick calls with A then B run both on one
	 * worker, and the text switches to B's message before B runs. Actions run off the UI thread.
	 */
	public void wait(String message, final Runnable action) {
		final ProgressDialog currentProgress;
		synchronized (this) {
			myTaskQueue.offer(new Pair(action, message));
			if (myProgress != null) {
				return;
			}
			myProgress = ProgressDialog.show(myActivity, null, message, true,
					false);
			currentProgress = myProgress;
		}
		new Thread(new Runnable() {
			public void run() {
				// Ends once the Handler has dismissed the dialog and nulled myProgress, or once
				// the queue is empty.
				while (myProgress == currentProgress
						&& !myTaskQueue.isEmpty()) {
					Pair p = myTaskQueue.poll();
					p.myAction.run();
					// The message is sent while the lock is held, so the Handler cannot reach
					// notify until this thread releases the lock inside wait(), and the wake-up is
					// never lost.
					synchronized (DialogManager.this) {
						myProgressHandler.sendEmptyMessage(0);
						try {
							DialogManager.this.wait();
						} catch (InterruptedException e) {
							StringWriter sw = new StringWriter();
							e.printStackTrace(new PrintWriter(sw));
							Log.e(TAG, sw.toString());
						}
					}
				}
			}
		}).start();
	}

	/**
	 * After each task, dismisses the dialog if nothing is queued or shows the next task's message,
	 * then wakes the waiting worker.
	 */
	final Handler myProgressHandler = new Handler() {
		public void handleMessage(Message message) {
			try {
				synchronized (DialogManager.this) {
					if (myTaskQueue.isEmpty()) {
						myProgress.dismiss();
						myProgress = null;
					} else {
						myProgress.setMessage(myTaskQueue.peek().myMessage);
					}
					DialogManager.this.notify();
				}
			} catch (Exception e) {
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				Log.e(TAG, sw.toString());
			}
		}
	};

	private static class Pair {
		final Runnable myAction;
		final String myMessage;

		Pair(Runnable action, String message) {
			myAction = action;
			myMessage = message;
		}
	}

	private static class AlertListener implements
			DialogInterface.OnClickListener {
		private final Runnable myAction1;
		private final Runnable myAction2;
		private final Runnable myAction3;

		public AlertListener(Runnable action1, Runnable action2,
				Runnable action3) {
			myAction1 = action1;
			myAction2 = action2;
			myAction3 = action3;
		}

		/**
		 * Unknown button codes leave action null, so only the dialog closes; the action is posted
		 * so it runs after this callback returns.
		 */
		public void onClick(DialogInterface dialog, int which) {
			Runnable action = null;
			switch (which) {
			case DialogInterface.BUTTON1:
				action = myAction1;
				break;
			case DialogInterface.BUTTON2:
				action = myAction2;
				break;
			case DialogInterface.BUTTON3:
				action = myAction3;
				break;
			}
			if (action != null) {
				new Handler().post(action);
			}
			dialog.dismiss();
		}
	}

	/**
	 * Yes opens the system screen that installs text-to-speech data; No does nothing. The checkbox
	 * means do not remind, so it is stored inverted in OptionShowTTSReminder as soon as it is
	 * toggled. Errors while building the dialog are logged, not thrown.
	 */
	public void showCheckSoundDialog() {
		try {

			final Runnable action = new Runnable() {
				public void run() {
					Intent installIntent = new Intent();
					installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
					myActivity.startActivity(installIntent);

				}
			};

			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON1:
						new Handler().post(action);
						break;
					}
				}
			};

			AlertDialog reminder = (new AlertDialog.Builder(myActivity))
					.create();
			reminder.setTitle(R.string.nosound_data_title);

			View reminderView = myActivity.getLayoutInflater().inflate(
					R.layout.dialog_ask_for_sound, null);
			reminder.setView(reminderView);

			reminder.setButton(myActivity.getString(R.string.yes), listener);
			reminder.setButton2(myActivity.getString(R.string.no), listener);

			CheckBox cb = (CheckBox) reminderView
					.findViewById(R.id.cb_remind_later);
			cb.setChecked(!((App) myActivity.getApplication()).OptionShowTTSReminder
					.getValue());
			cb.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					if (cb.isChecked()) {
						((App) myActivity.getApplication()).OptionShowTTSReminder
								.setValue(false);
					} else {
						((App) myActivity.getApplication()).OptionShowTTSReminder
								.setValue(true);
					}
				}
			});

			reminder.show();

		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			Log.e(TAG, sw.toString());
		}
	}
	
	/**
	 * The bar spans 0 to the music stream's maximum and starts at its current volume; only OK
	 * applies the level, with a sound, and Cancel changes nothing.
	 */
	public void showVolumeDialog() {
		AlertDialog volumeDialog = (new AlertDialog.Builder(myActivity)).create();
		volumeDialog.setTitle(R.string.settings_volume);

		View volumeView = myActivity.getLayoutInflater().inflate(
				R.layout.dialog_volume, null);
		volumeDialog.setView(volumeView);


		final SeekBar seekbar = (SeekBar) volumeView.findViewById(R.id.sb_volume);

		final AudioManager audioMgr = (AudioManager) myActivity
        	.getSystemService(Context.AUDIO_SERVICE);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON1:
					audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, seekbar.getProgress(),
							AudioManager.FLAG_PLAY_SOUND);
					break;
				}
			}
		};		

		
		seekbar.setMax(audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		seekbar.setProgress(audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC));
		volumeDialog.setButton(myActivity.getString(R.string.ok), listener);
		volumeDialog.setButton2(myActivity.getString(R.string.cancel), listener);		
		
		volumeDialog.show();
	}

	/**
	 * Picks 1 to 100 minutes for OptionWailDialog with the volume layout's bar: progress 0 to 99
	 * is saved as progress + 1, so a stored 20 shows as progress 19 and a label of 20 minutes;
	 * only OK saves.
	 */
	public void showWailDialog() {
		AlertDialog reminder = (new AlertDialog.Builder(myActivity)).create();
		reminder.setTitle(R.string.minute_dialog);

		View reminderView = myActivity.getLayoutInflater().inflate(
				R.layout.dialog_volume, null);
		reminder.setView(reminderView);

		final TextView minute = (TextView) reminderView.findViewById(R.id.sb_wail);
		final SeekBar seekbar = (SeekBar) reminderView.findViewById(R.id.sb_volume);
		

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON1:
					((App) myActivity.getApplication()).OptionWailDialog
					.setValue(seekbar.getProgress()+1);
					break;
				}
			}
		};		

		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				String min = (progress+1) + " " + myActivity.getString(R.string.minute);
				minute.setText(min);
				
			}
		});
		
		seekbar.setMax(99);
		// the stored value is progress + 1
		seekbar.setProgress(((App) myActivity.getApplication()).OptionWailDialog
				.getValue() - 1);
		reminder.setButton(myActivity.getString(R.string.ok), listener);
		reminder.setButton2(myActivity.getString(R.string.cancel), listener);
		
		reminder.show();
	}
}
