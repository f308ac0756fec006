package com.calnobex.app.activity;

import android.app.Activity;

public class KstarUserInfoActivity extends Activity {
}
