package com.dalvetix.result;

import android.widget.PopupWindow;

/**
 * A pop-up menu of ActionItems; dismiss closes it.
 */
public class QuickAction extends PopupWindow {
}
