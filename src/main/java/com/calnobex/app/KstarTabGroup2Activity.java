package com.calnobex.app;

import android.os.Bundle;
import android.widget.Toast;

import com.calnobex.app.helper.Logging;
import com.calnobex.app.toast.ToastFactory;

/**
 케이스타 전체 탭 그룹 중 두번째 스타 탭

 */
public class KstarTabGroup2Activity extends KstarTabGroupActivity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Logging.show("KstarTabGroup2Activity onCreate");

        CalnoBexApplication app = (CalnoBexApplication)getApplication();

        if( (app.starDataList != null) && (app.starDataList.size() > 0) ){
            startChildActivity(this, 1, "KstarStarAllActivity");
            app.mKstarTabGroup2Activity = this;
        }
        else{
            // app wants to start from the beginning, kill it
            ToastFactory.show(this, this.getString(R.string.app_kill_by_user), Toast.LENGTH_SHORT);
            finish();
        }
	}
}
