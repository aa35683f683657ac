/*
 * Mirrors an EditText to a media player over HTTP, sending the whole current text as a "vkeyboard"
 * query to keyboard_input.cgi at RemoteTouch.ipMediaPlayer. Requests run as a chain: onCreate
 * sends once, and each reply of 1 lets onPostExecute send the latest text again while Typing shows
 * pending edits. Typing is 0 when no chain runs, 1 while edits keep arriving, and 2 after 600 ms
 * without edits. Enter sets finish, so the next reply of 1 sends the dismiss code as an "ircode",
 * and a plain 200 reply closes the activity.
 */
package com.belroria.MediaRemote;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class form_edit extends Activity implements View.OnKeyListener {

	private EditText mEditForm;
	private TextWatcher inputTextWatcher;
	/**
	 * One-shot 600 ms timer, restarted on every edit; when it runs out, onFinish sets Typing to 2.
	 */
	private CountDownTimer time; 
	private int Typing;
	/**
	 * Set only by Enter; once true, a reply of 1 sends the dismiss code instead of the text.
	 */
	private boolean finish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.type_request);
		finish = false;
		Typing = 0;
		inputTextWatcher = new TextWatcher(){
			public void afterTextChanged(Editable s) {
				
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A request starts here only when no chain is running; otherwise the pending
				// reply's onPostExecute sends the newest text, so edits made during a request
				// still reach the player.
				if(Typing == 0){
                   if (mEditForm.length() > 0){
                	   new SendForm().execute(mEditForm.getText().toString(),"vkeyboard");    
                   }else{
                	   // Empty text goes out as one space, which checkSyntax encodes as %20.
                	   new SendForm().execute(" ","vkeyboard"); 
                   }
				}
                Typing = 1;
                // Cancel-then-start restarts the 600 ms window, so Typing only reaches 2 after a
                // pause with no edits.
                time.cancel();
                time.start();
                
                   
			}
		};

		time = new CountDownTimer(600, 600) {
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				Typing = 2;
			}
		};
		mEditForm = (EditText) findViewById(R.id.edit_form);
		mEditForm.addTextChangedListener(inputTextWatcher);
		mEditForm.setOnKeyListener(this);
		new SendForm().execute(" ","vkeyboard");
		
		

	}


   public boolean onKey(View v, int keyCode, KeyEvent event) {
	   // Only key-down events are handled, and returning false for every key other than Enter lets
	   // the EditText process the key as usual.
	   if (event.getAction() == KeyEvent.ACTION_DOWN) {
	   switch(keyCode){
	   case KeyEvent.KEYCODE_ENTER:
           new SendForm().execute(mEditForm.getText().toString(),"vkeyboard");
           Typing = 1;
           time.cancel();
           time.start();
           finish = true;
           return true;
	   default:
		   // A key pressed on an empty field, such as delete, may change no text and so fire no
		   // TextWatcher call; this sends the space placeholder directly.
		   if(mEditForm.getText().toString().length() == 0){ 
			   time.cancel();
			   time.start();
			   Typing = 1;
			   new SendForm().execute(" ","vkeyboard");
		   }
		   break;
	   }
	   }
	   return false;
   }

	
	 @Override
	  protected void onResume() {
	
	       super.onResume();
	       
	       }           

         @Override
         protected void onPause() {
        	 super.onPause();
        	                               
         }

	/**
	 * Returns 1 when the player answers 200 with "YES" and "keyboard" and the command is not the
	 * dismiss code. Any other 200 reply stays 200. A null response gives -1, other codes pass
	 * through, and an exception gives 0.
	 */
	public class SendForm extends AsyncTask<String, Void, Integer>{
		@Override 
		protected Integer doInBackground(String... commandPlayer) {
			int statusResponse = 0;
			HttpParams httpParams = new BasicHttpParams();
			// Both the connect and read timeouts are 2 s; a timeout throws, the result becomes 0,
			// and the player_not_present toast shows.
			HttpConnectionParams.setConnectionTimeout(httpParams, 2000);
			HttpConnectionParams.setSoTimeout(httpParams, 2000);
			HttpClient httpclient = new DefaultHttpClient(httpParams);
			String parsedCommand = checkSyntax(commandPlayer[0]);
			try 
			{
				// commandPlayer[1] is the parameter name and the encoded text is its value, so the
				// text "a b" gives ?vkeyboard=a%20b.
				HttpGet httpget = new HttpGet("http://"+RemoteTouch.ipMediaPlayer+"/cgi-bin/keyboard_input.cgi?"+commandPlayer[1]+"="+parsedCommand);
				HttpResponse response = httpclient.execute(httpget);
				if(response!= null)
				{
				    statusResponse = response.getStatusLine().getStatusCode();
				    if(statusResponse == 200) 
					{
					    BufferedInputStream bis = new BufferedInputStream(response.getEntity().getContent());								
					    // The reply check only looks at bytes 61 to 120 of the body.
					    bis.skip(60);//Skip charecters till the body starts;
						byte [] contents = new byte[60];
						for(int i = 0; i < 60; i++){ 	
							contents[i] = (byte) bis.read();
						}
						 final String result = new String(contents);

					    // Leaving the dismiss command's reply at 200 makes onPostExecute close the
					    // activity after Enter instead of restarting the chain.
					    if(( result.contains("YES") == true) && (result.contains("keyboard")== true) &&( commandPlayer[0].contains(Integer.toHexString(getResources().getInteger(R.integer.DISMISS_KEYBOARD))) == false) ){
					    	statusResponse = 1;
					    }
					} 
				}else
				{
					statusResponse = -1;
				}
								
			}
			catch (Exception e)
			{
				statusResponse = 0;
			}
			
			// The client is created per task, so it is shut down after every request, including
			// failed ones.
			httpclient.getConnectionManager().shutdown();
			return statusResponse;
		}
		@Override
		protected void onPostExecute(Integer status)
		{
			// Other codes, such as -1 or 404, fall to default and end the chain.
			switch(status){
			 case 0:
				 Toast.makeText(form_edit.this, R.string.player_not_present, Toast.LENGTH_SHORT).show();
				 break;
			 case 1:
					if(finish == true){
					   new SendForm().execute(Integer.toHexString(getResources().getInteger(R.integer.DISMISS_KEYBOARD)),"ircode");
					} else{	
					   // Resends the latest text while edits are pending. When Typing is 2 this is
					   // the last send, and Typing returns to 0 so the next edit starts a new
					   // chain.
					   if(Typing > 0){
					   if(mEditForm.length() != 0){
						   new SendForm().execute(mEditForm.getText().toString(),"vkeyboard");
                       }else{   
                          new SendForm().execute(" ","vkeyboard");
                       }
					   }
					   if(Typing > 1){
						   Typing = 0;
					   }
					}
				break;
		     case 200:
		    	    form_edit.this.finish();
		    	 break;
		    default:
		    	break;
			}
		}

		private String checkSyntax(String stringToParse){
				// % is encoded first; otherwise the % signs added by later replacements would be
				// encoded again, turning a space into %2520.
				stringToParse = stringToParse.replaceAll("%", "%25");
				stringToParse = stringToParse.replaceAll(" ", "%20");
				stringToParse = stringToParse.replaceAll("\\&", "%26");
				stringToParse = stringToParse.replaceAll("\"", "%22");
				stringToParse = stringToParse.replaceAll("\\+", "%2B");
				stringToParse = stringToParse.replaceAll("\\;", "%3B");
				stringToParse = stringToParse.replaceAll("\\\\", "%5C");

				stringToParse = stringToParse.replaceAll("\\^", "%5E");
				stringToParse = stringToParse.replaceAll("\\{", "%7B");
				stringToParse = stringToParse.replaceAll("\\}", "%7D");
				stringToParse = stringToParse.replaceAll("\\<", "%3C");
				stringToParse = stringToParse.replaceAll("\\>", "%3E");
				stringToParse = stringToParse.replaceAll("\\`", "%60");
				stringToParse = stringToParse.replaceAll("\\|", "%7C");
				stringToParse = stringToParse.replaceAll("#", "%23");
				stringToParse = stringToParse.replaceAll("\\[", "%5B");
				stringToParse = stringToParse.replaceAll("\\]", "%5D");
				
			return stringToParse;
		}
	}
}
