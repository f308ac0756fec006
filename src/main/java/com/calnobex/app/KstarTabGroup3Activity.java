package com.calnobex.app;

import android.os.Bundle;
import android.widget.Toast;

import com.calnobex.app.helper.Logging;
import com.calnobex.app.toast.ToastFactory;

/**
 케이스타 전체 탭 그룹 중 세번째 내 트윗  탭

 */
public class KstarTabGroup3Activity extends KstarTabGroupActivity {
	/** Called when the activity is first created. */

	private CalnoBexApplication app = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Logging.show("KstarTabGroup3Activity onCreate");

        app = (CalnoBexApplication)getApplication();

        if( (app.starDataList != null) && (app.starDataList.size() > 0) ){

            // 로그인 여부에 따라 내 트윗 또는 로그인 화면을 띄운다
            if(app.isMemberLoggedIn){
                startChildActivity(this, 2, "KstarMyKTweetActivity");
            }
            else{
                startChildActivity(this, 2, "KstarUserLoginActivity");
            }
            app.mKstarTabGroup3Activity = this;
        }
        else{
            // app wants to start from the beginning, kill it
            ToastFactory.show(this, this.getString(R.string.app_kill_by_user), Toast.LENGTH_SHORT);
            finish();
        }
	}
}
