package com.dalvetix.connect;

import android.app.Activity;

/**
 * The screen that would post a result to Twitter. Only SpeedTest's Twitter ActionItem names it,
 * and no QuickAction shows that item: results are shared through the system chooser.
 */
public class Twitter extends Activity {
}
