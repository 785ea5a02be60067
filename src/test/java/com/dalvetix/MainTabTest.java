/*
 * Drives MainTab under Robolectric by clicking the bottom bar's buttons and asking the local
 * activity manager which activity is current. The first test checks the three tabs and the order
 * in which the delegate logged them under the tag onTabChanged. The second checks that the unit
 * picked on the settings tab reaches shared preferences, then the meter label and the radio group
 * when those tabs are shown again.
 */
package com.dalvetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvetix.result.ResultsList;
import com.dalvetix.setting.Setting;
import com.dalvetix.testspeed.SpeedTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainTabTest {
	@Test
	public void tabsShowTheirActivitiesAndTellTheDelegate() {
		MainTab tab = Robolectric.buildActivity(MainTab.class).setup().get();
		ViewGroup menu = (ViewGroup) tab.findViewById(R.id.bottomMenu);
		assertEquals(3, menu.getChildCount());
		assertEquals(SpeedTest.class, current(tab).getClass());

		menu.getChildAt(1).performClick();
		assertEquals(ResultsList.class, current(tab).getClass());
		menu.getChildAt(2).performClick();
		assertEquals(Setting.class, current(tab).getClass());

		StringBuilder heard = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("onTabChanged"))
			heard.append(item.msg);
		// Log messages are joined in order: commit shows tab 0, then the clicks show 1 and 2,
		// giving 012.
		assertEquals("012", heard.toString());
	}

	@Test
	public void theUnitChosenInSettingsIsKeptAndFollowed() {
		MainTab tab = Robolectric.buildActivity(MainTab.class).setup().get();
		ViewGroup menu = (ViewGroup) tab.findViewById(R.id.bottomMenu);
		menu.getChildAt(2).performClick();
		current(tab).findViewById(R.id.option2).performClick();
		// Choosing option2 stores the unit as the string 1 in MyPrefsFile.
		assertEquals("1", tab.getSharedPreferences("MyPrefsFile", 0).getString("unit", null));

		menu.getChildAt(0).performClick();
		assertEquals("Mb/s", ((TextView) current(tab).findViewById(R.id.meter_unit)).getText().toString());
		menu.getChildAt(2).performClick();
		assertTrue(((RadioButton) current(tab).findViewById(R.id.option2)).isChecked());
	}

	private static Activity current(MainTab tab) {
		return tab.getLocalActivityManager().getCurrentActivity();
	}
}
