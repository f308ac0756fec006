package com.calnobex.app.twitter;

import android.app.Activity;

public class TwitterActivity extends Activity {
}
