/*
 * Builds the app's main screen on a tab activity. onCreate registers a delegate, then adds three
 * tabs with empty titles and icons, one each for the speed test, results list and settings
 * activities, and commits the setup only after all three are added.
 */
package com.dalvetix;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dalvetix.result.ResultsList;
import com.dalvetix.setting.Setting;
import com.dalvetix.testspeed.SpeedTest;

public class MainTab extends ScrollableTabActivity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		
        setDelegate( new SliderBarActivityDelegateImpl() );

		Intent intent = new Intent().setClass(this, SpeedTest.class);
		addTab( "", R.drawable.speedtest, 0 , 7 , intent ); 
		
		intent = new Intent().setClass(this, ResultsList.class);
		addTab( "", R.drawable.results, 0 , 7 , intent );
		
		intent = new Intent().setClass(this, Setting.class);
		addTab( "", R.drawable.setting, 0 , 7 , intent );
		
		
		
		commit(); // Commit the tabs setup to activity
	}
	
	private class SliderBarActivityDelegateImpl extends SliderBarActivityDelegate
	{
		@Override
		protected void onTabChanged( int currentTab){
			// Only logs the new tab index under the onTabChanged tag; switching tabs does nothing
			// else here.
			Log.d("onTabChanged", "" + currentTab);
		}
	}
	
	
}
