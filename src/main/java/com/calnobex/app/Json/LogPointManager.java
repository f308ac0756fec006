package com.calnobex.app.Json;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 포인트 통계를 위한 콘트롤러
 * 모든 액션에 대한 포인트 알림콜
 */
public class LogPointManager {
	/**
	 * AsyncHttpClient ...
	 */
    private AsyncHttpClient client = null;
    /** 
     * Http 요청 callback 담당
     */
    private LogPointManagerResponse logPointManagerResponse = null;

    /**** STATIC CONTANTS *****/
    private final String REQUEST_DEFAULT_ADDR = RequestUrl.getDecryptString(RequestUrl.DEFAULT_ADDR_NORMAL) + "/SetUserPoint.php?format=json";
    
    /**
     * 포인트 액션 상수 (요청의 extra 값으로 전송됨)
     */
    public static final int SIGNUP = 1;				//회원가입

    public static final int LOGIN = 10;					//로그인
    public static final int LOGOUT = 11;					//로그아웃 				
    public static final int TIMELINE = 20;                    //타임라인 열기 				

    public static final int SB_WRITE = 30;                    //게시물 작성 
    public static final int SB_DEL = 31;                    //게시물 삭제 

    public static final int IAP_REQ = 40;                    //결재 요청
    public static final int IAP_SUCCESS = 41;                //결재 성공
    public static final int IAP_FAILED = 42;                //결재 실패
    public static final int IAP_28D = 43;                    //28일 결재 성공에 따른 보너스 포인트 지급
    public static final int IAP_180D = 44; //180일 결재 성공에 따른 보너스 포인트 지급.
    public static final int IAP_365D = 45; //365일 결재 성공에 따른 보너스 포인트 지급.

    public static final int CASHBACK_REQ = 60;                //현금 요청
    public static final int CASHBACK_OK = 61;                //현금 지급

    public static final int INVITE_REQ = 50;                //친구초대 요청
    public static final int INVITE_OK = 51;                //친구초대 성공

    public static final int SNS_FB = 52;                    //페이스북연동
    public static final int SNS_TWIT = 53;                //트위터 연동

    public static final int TRANSLATION = 70;                //오역 번역하기
    public static final int TRANSLATION_SELETED = 71;        //오역 선정되었다.
    public static final int TRANSLATION_DEL = 72;            //번역포기

    public static final int BONUS_POINT = 88;                //보너스 포인트 지급


    /**생성자
     * 
     */
    public LogPointManager() {
        if( client != null ){
            client = null;
        }
        client = new AsyncHttpClient();
    }

    /*** 
     * 응답 Callback 설정
     * @param jsonResponse
     */
    public void setOnPointManagerResponse(LogPointManagerResponse jsonResponse){
        logPointManagerResponse = jsonResponse;
    }


    /**
     * 요청 취소
     * @param context
     */
    public void cancleRequest(Context context){
        if(client != null){
            client.cancelRequests(context, true);
            client = null;
        }
    }


    /**
     * 
     * @param userEmail 사용자 email id
     * @param actionType 액션타입
     * @return false
     */
    public boolean requestHttpClient(String userEmail, int actionType){ 
        if(userEmail != null){
            String requestAddr = REQUEST_DEFAULT_ADDR + "&userid=" + RequestUrl.encode(userEmail) + "&op=add" + "&point=100" + "&extra=" + actionType;

            if (client == null) client = new AsyncHttpClient();
            client.setTimeout(20000);   //네트워크 딜레이 약 20초 감안
            client.post(requestAddr, new AsyncHttpResponseHandler(){
                public void onStart() {
                    logPointManagerResponse.onStart();
                }

                public void onSuccess(String responsed) {
                    JSONObject jsonObject = null;
                    JSONArray jsonArray = null;
                    int ResponceCode = -1;
                    try {
                        jsonObject = new JSONObject(responsed);
                        jsonArray = jsonObject.getJSONArray("posts");

                        // 마지막 항목의 ResponceCode 를 사용한다
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            ResponceCode = jsonObject.getInt("ResponceCode");
                        }
                    } catch (JSONException e) {
                        // Exception Occured...
                    }
                    logPointManagerResponse.onSuccess(jsonArray, ResponceCode);
                }

                public void onFailure(Throwable error, String response) {
                    logPointManagerResponse.onFailure(error, response);
                }

                public void onFinish() {
                    logPointManagerResponse.onFinish();
                }
            });
        }
        return false;
    }

    /**
     * 
     * Json Callback 함수(포인트 통계 컨트럴러)
     */
    public static abstract class LogPointManagerResponse {
        public abstract void onStart(); 
        public abstract void onSuccess(final JSONArray arrayjson, int responseCode);
        public abstract void onFailure(Throwable e, String response);
        public abstract void onFinish();
    }
}
