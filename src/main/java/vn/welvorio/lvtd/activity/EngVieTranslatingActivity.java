/*
 * English-to-Vietnamese translation screen built into BaseActivity's content_layout. The translate
 * button shows a cancelable progress dialog and starts a thread that sends the input text to a
 * SOAP service. The thread stores the reply in mResult or sets isError, then dismisses the dialog.
 * onDismiss is where the outcome reaches the screen: it shows an error box or writes mResult into
 * the output field. The audio button is wired only when App has a text-to-speech engine.
 */
package vn.welvorio.lvtd.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import vn.welvorio.lvtd.App;
import vn.welvorio.lvtd.DialogManager;
import vn.welvorio.lvtdtalkevkfull.R;

/**
 * Activity do all job of translating
 */
public class EngVieTranslatingActivity extends BaseActivity implements OnDismissListener {
	// for translating
	private static final String NAMESPACE = "http://translator.example/";
	private static final String URL = "http://translator.example/lvmtservice/MTService.asmx?wsdl";
	private static final String METHOD_NAME = "LVTranslatorMain";
	/**
	 * The SOAP action is the namespace followed directly by the method name.
	 */
	private static final String SOAP_ACTION = NAMESPACE + METHOD_NAME;
	
	private EditText mOrgText;
	private EditText mDstText;
	private Button mClear;
	private ImageButton mAudio;
	private Button mTranslate;

	// for translating
	private ProgressDialog mCurrentDialog;
	/**
	 * Shared between the worker thread, which writes it, and onDismiss, which reads it. The dialog
	 * dismissal is the only hand-off point.
	 */
	private String mResult;
    private boolean isError;

	//for options menu
	private static final int MNU_SETTINGS = Menu.FIRST;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ViewGroup contentLayout = (ViewGroup) findViewById(R.id.content_layout);
		this.getLayoutInflater().inflate(R.layout.content_translate,contentLayout);
		
		mOrgText = (EditText) findViewById(R.id.txt_original_text);

		mDstText = (EditText) findViewById(R.id.txt_translated_text);
		
		mClear = (Button) findViewById(R.id.btn_clear);
		mClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mOrgText.setText("");
				mDstText.setText("");				
			}
		});

		mAudio = (ImageButton) findViewById(R.id.ib_audio);
		// Without a TTS instance the button is hidden rather than left inert.
		if (getApp().getTts() != null) {
			mAudio.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (!mOrgText.getText().toString().trim().equals("")) {
						// English is forced as the language on each press. QUEUE_FLUSH cuts off
						// any speech still playing; blank input is ignored.
						getApp().getTts().setLanguage(new Locale("en"));
						getApp().getTts().speak(
								mOrgText.getText().toString(),
								TextToSpeech.QUEUE_FLUSH, null);
					}
				}
			});
		}else{//remove button if not installed any TTS engine
			mAudio.setVisibility(ImageButton.GONE);
		}
		mTranslate = (Button) findViewById(R.id.btn_translate);
		mTranslate.setOnClickListener(new OnClickListener() { 

			@Override
			public void onClick(View v) {
				translate();
			}
		});
		
	}
	
	@Override
	public App getApp() {
		return (App) getApplication();
	}

					
	//for event : onDismiss
	public void onDismiss(DialogInterface dialog) {
		// The dialog can also be dismissed by the user cancelling it. In that case this runs with
		// whatever mResult and isError hold at that moment.
		if(isError){
			DialogManager dlg = new DialogManager(this);
			dlg.showInfomationBox(getResources().getString(R.string.title_error), getResources().getString(R.string.msg_error));
		}else{
			mDstText.setText(mResult);
		}
	}


	private void translate() {
		// Cleared first so that an empty input, or a cancel before the reply arrives, does not
		// show text or an error left over from the previous translation.
		mResult = "";
		isError = false;
		mCurrentDialog = ProgressDialog.show(this, null, this
				.getString(R.string.please_wait), true, true);
		mCurrentDialog.setOnDismissListener(this);
		
		Thread t = new Thread() {
			@Override
			public void run() {
				if (mOrgText.getText().toString().trim().equals("")) {
					mCurrentDialog.dismiss();
				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mOrgText.getWindowToken(), 0);

					// Create request
					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
					// enter the value you want to convert
					request.addProperty("evtText", "1000000" + mOrgText.getText());
					// Create envelope
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					// dotNet makes ksoap2 build the envelope in the form an ASMX-style service
					// expects.
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					// Create HTTP call object
					HttpTransportSE se = new HttpTransportSE(URL);
					try {
						// Invoke the service
						se.call(SOAP_ACTION, envelope);
						// Get the response
						Object result = envelope.getResponse();
						// get ket qua tra ve
						mResult = result.toString().trim();
						// Logs the reply length and then the reply text.
						Log.i("Translating", mResult.length() + "");
						Log.i("Translating", mResult);
						isError = false;
						mCurrentDialog.dismiss();
					} catch (Exception e) {
						mResult = "";
						isError = true;
						mCurrentDialog.dismiss();
						e.printStackTrace();
					}
				}		
				}
		};
		t.start();

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The settings entry uses Menu.FIRST as its id, and onOptionsItemSelected matches on that
		// id to open SettingsActivity.
		menu.add(Menu.NONE, MNU_SETTINGS, Menu.NONE, getResources().getString(R.string.menu_caidat));
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent iSettings;

		switch (item.getItemId()) {
		case MNU_SETTINGS:
			iSettings = new Intent(EngVieTranslatingActivity.this,
					SettingsActivity.class);
			startActivity(iSettings);
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly and reports the key as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		} else
			return super.onKeyDown(keyCode, event);

	}

}
