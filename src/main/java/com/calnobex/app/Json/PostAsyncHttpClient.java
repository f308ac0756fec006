package com.calnobex.app.Json;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 
 * **** Json 을 받기위한 클래스 ***
 * - Json 파일 요청 HttpClient
 * - post 전송 후 Json 파일을 받기 까지 모든 과정을 Callback 함수로 처리
 * - @see {@link PostAsyncResponse}
 */
public class PostAsyncHttpClient {
    /**
     * Async http post method 클래스
     * 서버 요청 방법에 따라 선택
     */
    private AsyncHttpClient client = null;

    /**
     * Async http Callback 함수 모음
     */
    private PostAsyncResponse postAsyncResponse = null;

    /**
     * 생성자, Async http post method 생성자
     * 여기서는 http post Json 구조
     */
    public PostAsyncHttpClient() {
        if( client != null ){
            client = null;
        }
        client = new AsyncHttpClient();
    }

    /**
     * Json 요청 result Callback
     * @param jsonResponse
     */
    public void setOnPostResponse(PostAsyncResponse jsonResponse){
        postAsyncResponse = jsonResponse;
    }


    /**
     * 요청을 취소한다.
     * @param context 요청을 보냈던 Activity Context
     */
    public void cancleRequest(Context context){
        if(client != null){
            client.cancelRequests(context, true);
            client = null;
        }
    }


    /**
     * 입력 파라메터 값과 함께 보낸다.
     * @param url 웹서버 주소
     * @param params post 전송변수 값
     * @return boolean 항상 false
     */
    public boolean requestHttpClient(String url, RequestParams params){
        if (client == null) client = new AsyncHttpClient();
        client.setTimeout(10000);
        client.post(url, params, new AsyncHttpResponseHandler(){
            public void onStart() {
                postAsyncResponse.onStart();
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
                    // catch Json parsing Exception
                }
                postAsyncResponse.onSuccess(jsonArray, ResponceCode);
            }

            public void onFailure(Throwable error, String response) {
                postAsyncResponse.onFailure(error, response);
            }

            public void onFinish() {
                postAsyncResponse.onFinish();
            }
        });
        return false;
    }


    /**
     * PostAsyncResponse
     */
    public static abstract class PostAsyncResponse {
        public abstract void onStart(); 
        public abstract void onSuccess(final JSONArray result, int responseCode);
        public abstract void onFailure(Throwable e, String response);
        public abstract void onFinish();

    }

}
