package com.calnobex.app.activity;

import android.app.Activity;

public class KstarUserPointHistoryActivity extends Activity {
}
