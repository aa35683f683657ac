package com.belroria.MediaRemote;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;

public class SplashScreen extends Activity {

	private final int SPLASH_DISPLAY_LENGHT = 1500; 

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.belroria);
		// After 1500 ms this opens the tabbed main screen and finishes the splash, so Back does
		// not return to it. If Back has already closed the splash, nothing opens.
		new Handler().postDelayed(new Runnable(){ 
			public void run(){ 
				if(SplashScreen.this.isFinishing()) return;
				Intent mainIntent = new Intent(SplashScreen.this, BelroriaRemote.class); 
				SplashScreen.this.startActivity(mainIntent); 
				SplashScreen.this.finish();
			}
		}, SPLASH_DISPLAY_LENGHT);
	}

	 @Override
	  public void onResume() {
	
	       super.onResume();
	       
	       }   
    
}
