/*
 * Lets the user fill an EditText by speech. start launches the platform speech recognizer from the
 * Activity and remembers the target field and mode. recv, given the recognizer's result Intent,
 * offers the recognized phrases in a dialog and writes the chosen one into that field. The two
 * calls share _editText and _state, so recv applies to whichever field the last start call named.
 */
package jp.melvono.hiron.StampCalendar.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import jp.melvono.hiron.StampCalendar.R;

public class VoiceInput {
	
	/**
	 * These are the modes for start: ADD_EDITTEXT appends the chosen phrase to the existing text,
	 * and any other value replaces it.
	 */
	static public int ADD_EDITTEXT = 1;
	static public int UPDATE_EDITTEXT = 2;
	
	private Context _con = null;
	EditText _editText = null;
	int _state;

	public VoiceInput(Context con){
		_con = con;
	}
	
	public void start(String prompt, EditText editText, int state) {
		_editText = editText;
		_state = state;
		
		// The context must be an Activity, because the result comes back through its result
		// callback with MyAction.REQUEST_VOICE. Devices without a recognizer get a toast instead.
		try {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
			((Activity)_con).startActivityForResult(intent, MyAction.REQUEST_VOICE);
		} catch (ActivityNotFoundException a) {
			Toast.makeText(_con, "この機種は音声認識に対応していません", Toast.LENGTH_LONG).show();
		}
	}
	
	public void recv(Intent it, String prompt) {
        ArrayList<String> recognizedVoiceList = it.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        
        if (recognizedVoiceList == null) return;
        if (recognizedVoiceList.size() < 0) return;
        
        final String[] list= new String[recognizedVoiceList.size()];
        for(int i = 0; i < recognizedVoiceList.size(); i++) {
        	list[i] = recognizedVoiceList.get(i);
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(_con, R.style.DialogCustomTheme);
		builder.setTitle(prompt);
		builder.setItems(list, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int item) {
				if (_editText != null) {
					String textString = list[item];
					if (_state == ADD_EDITTEXT) {
						textString = _editText.getText().toString() + textString;
					}
					_editText.setText(textString);
				}
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
}
