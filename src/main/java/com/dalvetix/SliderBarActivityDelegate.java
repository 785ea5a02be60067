package com.dalvetix;

/**
 * Hears the tab bar of a ScrollableTabActivity: onTabChanged gets the index of the tab just shown.
 */
public abstract class SliderBarActivityDelegate {
	protected abstract void onTabChanged(int currentTab);
}
