package com.dalvetix;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Tab host with a horizontally scrollable bar of buttons at the bottom. Each tab runs its own
 * activity inside contentViewLayout; tabs are added with addTab and shown once commit is called.
 */
public class ScrollableTabActivity extends ActivityGroup {
	private ArrayList<Integer> icons = new ArrayList<Integer>();
	private ArrayList<Integer> selectedIcons = new ArrayList<Integer>();
	private ArrayList<Intent> intents = new ArrayList<Intent>();
	private ArrayList<Button> buttons = new ArrayList<Button>();
	private SliderBarActivityDelegate delegate;
	private LinearLayout contentViewLayout;
	private LinearLayout bottomMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customslidingtabhost);
		contentViewLayout = (LinearLayout) findViewById(R.id.contentViewLayout);
		bottomMenu = (LinearLayout) findViewById(R.id.bottomMenu);
	}

	public void setDelegate(SliderBarActivityDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * Adds a tab's button to the bar: its title (may be empty) under its icon, the icon shown while
	 * the tab is selected (0 keeps the icon), and the padding in pixels around the button's content.
	 */
	public void addTab(String title, int icon, int selectedIcon, int padding, Intent intent) {
		final int index = intents.size();
		icons.add(icon);
		selectedIcons.add(selectedIcon);
		intents.add(intent);
		Button button = new Button(this);
		button.setText(title);
		button.setPadding(padding, padding, padding, padding);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setCurrentTab(index);
			}
		});
		buttons.add(button);
		bottomMenu.addView(button);
	}

	/** Shows the first tab, once all tabs are added. */
	public void commit() {
		setCurrentTab(0);
	}

	/**
	 * Starts the tab's activity anew, so it shows current settings and results, puts its window in
	 * the content area, marks its button and tells the delegate.
	 */
	public void setCurrentTab(int index) {
		Intent intent = new Intent(intents.get(index)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		View view = getLocalActivityManager().startActivity("tab" + index, intent).getDecorView();
		contentViewLayout.removeAllViews();
		contentViewLayout.addView(view, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		for (int i = 0; i < buttons.size(); i++) {
			boolean selected = i == index;
			int icon = selected && selectedIcons.get(i) != 0 ? selectedIcons.get(i) : icons.get(i);
			buttons.get(i).setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
			buttons.get(i).setBackgroundColor(selected ? Color.LTGRAY : Color.TRANSPARENT);
		}
		delegate.onTabChanged(index);
	}
}
