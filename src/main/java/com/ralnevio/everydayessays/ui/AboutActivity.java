/*
 * Shows the about layout, filling its version text with the app name followed by the package
 * version name from DeviceUtil.
 */
package com.ralnevio.everydayessays.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralnevio.everydayessays.R;
import com.ralnevio.everydayessays.utils.DeviceUtil;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.about_version_string))
				.setText(getString(R.string.app_name) + " " + DeviceUtil.getPkgVersionName());
	}
}
