/*
 * Runs one JUnit pass over its own test. main runs the class through JUnitCore, prints each
 * failure's trace and exits with 0 on success, 1 otherwise. start brings up the stub server,
 * builds MainTab through its full lifecycle and walks the content view tree with print, then stops
 * the server.
 */
package com.dalvetix;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvetix.testspeed.SpeedTestTest;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import speedtest.SpeedTestServer;

/**
 * The README's start: with the stub server running, opens MainTab under Robolectric, the host, and
 * prints the views that the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	public static void main(String[] args) {
		org.junit.runner.Result run = JUnitCore.runClasses(Launch.class);
		for (Failure failure : run.getFailures())
			System.out.println(failure.getTrace());
		System.exit(run.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		SpeedTestServer server = SpeedTestTest.startServer(new File("target/results"));
		MainTab tab = Robolectric.buildActivity(MainTab.class).setup().get();
		print(tab.getWindow().getDecorView().findViewById(android.R.id.content), "");
		server.stop();
	}

	private static void print(View view, String indent) {
		// A hidden view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		String line = indent + view.getClass().getSimpleName();
		// Only ids in the app's own resource package, whose top byte is 0x7f, get their entry name
		// printed. Other ids leave just the class name.
		if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f)
			line += " " + view.getResources().getResourceEntryName(view.getId());
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			line += ": \"" + text.getText().toString().replace("\n", " ") + "\"";
			// Index 1 of the compound drawables is the top one, which ScrollableTabActivity sets
			// on each tab button.
			if (text.getCompoundDrawables()[1] != null)
				line += " over its icon";
		}
		if (view instanceof ProgressBar)
			line += " " + ((ProgressBar) view).getProgress() + "%";
		System.out.println(line);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
