package com.dalvetix.setting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.dalvetix.R;
import com.dalvetix.testspeed.VariableChecker;

/**
 * The unit that speeds show in, Kbps (option1) or Mbps (option2), kept by VariableChecker; and the
 * about text.
 */
public class Setting extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		VariableChecker.setting = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		RadioGroup unit = (RadioGroup) findViewById(R.id.QueGroup1);
		unit.check(VariableChecker.isKbps() ? R.id.option1 : R.id.option2);
		unit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				VariableChecker.changeUnit(checkedId == R.id.option1 ? VariableChecker.UNIT_KBPS
						: VariableChecker.UNIT_MBPS);
			}
		});
	}
}
