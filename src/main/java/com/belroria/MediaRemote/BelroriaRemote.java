/*
 * Builds a portrait, title-less tabbed screen with two tabs that both host RemoteTouch, told apart
 * only by a "whoami" extra of 1 or 2. Each tab's indicator is an inflated layout that shows a
 * single icon.
 */
package com.belroria.MediaRemote;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;

public class BelroriaRemote extends TabActivity {
	
	/**
	 * Value of the "whoami" extra for the first tab; the second tab uses TouchScreen (2).
	 */
	static final int RemoteControl = 1;
	private static final int TouchScreen = 2;
	
	
	TabHost tabHost;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		//Set portrait mode
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		tabHost=getTabHost();
		tabHost.setup();
		
		
		// Both tabs start the same activity class, so the "whoami" extra is the only thing that
		// tells the two tabs apart.
		Intent int1=new Intent().setClass(this, RemoteTouch.class);
		int1.putExtra("whoami", RemoteControl);
		
		
		
		
		View tabview=createTabIndicator(tabHost.getContext(),R.drawable.remote_layout);
		
		TabHost.TabSpec tab1=tabHost.newTabSpec("aa").setIndicator(tabview).setContent(int1);
		

		tabHost.addTab(tab1);
	
		
		Intent int2=new Intent().setClass(this, RemoteTouch.class);
		int2.putExtra("whoami", TouchScreen);
		
		
		

		View TabView2=createTabIndicator(tabHost.getContext(), R.drawable.touch_layout);
		
		TabHost.TabSpec tab2=tabHost.newTabSpec("BB").setIndicator(TabView2).setContent(int2);
		tabHost.addTab(tab2);
		
	}
	
	/**
	 * Inflates layout_tabs with no parent and sets the icon on its tabsImage view; the layout must
	 * contain an ImageView with that id, or the cast or call fails.
	 */
	private static View createTabIndicator(Context context, int resourceImageView){

		View tabIndicator = LayoutInflater.from(context).inflate(R.layout.layout_tabs, null);
		ImageView ImageTab = (ImageView) tabIndicator.findViewById(R.id.tabsImage);
		ImageTab.setImageResource(resourceImageView);
	
		return tabIndicator;
		
		

	}
	
	 @Override
	  public void onResume() {
	
	       super.onResume();
	      
	       }   
}
