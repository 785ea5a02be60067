/*
 * Contract for a chart: a name, a description, and an Intent built from a Context to show it.
 */
package com.dalvetix.result;

import android.content.Context;
import android.content.Intent;

public interface IChart {
	
	public static final String NAME = "name";
	public static final String DESC = "desc";

	public Intent execute(Context context);

	public String getName();

	public String getDesc();

}
