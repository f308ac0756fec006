package com.calnobex.app.activity;

import android.app.Activity;
import android.content.Intent;

public class KstarSettingsCouponActivity extends Activity {
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
