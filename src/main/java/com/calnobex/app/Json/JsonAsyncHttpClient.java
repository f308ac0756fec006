package com.calnobex.app.Json;

import android.content.Context;

import com.calnobex.app.helper.Logging;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * **** Json 을 받기위한 클래스 ***
 * - Json 파일 요청 HttpClient
 * - post 전송 후 Json 파일을 받기 까지 모든 과정을 Callback 함수로 처리
 * - @see {@link JsonResponse}

 */
public class JsonAsyncHttpClient {
	/**
	 * Async http post method 클래스
	 * 서버 요청 방법에 따라 선택
	 */
	private AsyncHttpClient client = null;
	
	/**
	 * Async http Callback 함수 모음
	 */
	private JsonResponse jsonResponse = null;
	
	/**
	 * Async http post method 생성자
	 * 여기서는 http post Json 구조
	 */
	public JsonAsyncHttpClient() {
		if( client != null ){
		    client = null;
		}
		client = new AsyncHttpClient();
	}
	
	
	/**
	 * Json 요청 result Callback
	 * @param jsonResponse
	 */
	public void setOnJsonResponse(JsonResponse jsonResponse){
		this.jsonResponse = jsonResponse;
	}
	
	/**
	 * 요청 취소 한다.
	 * @param context 요청을 보냈던 Activity Context
	 */
	public void cancleRequest(Context context){
		if(client != null){
			client.cancelRequests(context, true);
			client = null;
		}
	}
	
	/**
	 * 서버Url를 입력 파라메터 값과 함께 보낸다.
	 * @param url 웹서버 주소
	 * @return boolean 항상 false
	 */
	public boolean requestHttpClient(String url){
		try{
			if (client == null) client = new AsyncHttpClient();
			client.setTimeout(20000);   //네트워크 딜레이 약 20초 감안
			client.post(url, new AsyncHttpResponseHandler(){
				public void onStart() {
					jsonResponse.onStart();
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
					}
					jsonResponse.onSuccess(jsonArray, ResponceCode);
				}
				
				public void onFailure(Throwable error, String response) {
					jsonResponse.onFailure(error, response);
				}

				@Override
				public void onFinish() {
					jsonResponse.onFinish();
				}
			});
		}catch(Exception e){
			Logging.show("requestHttpClient Exception : " + e.toString());
		}
		return false;
	}
	
	/**
	 * 
	 * Json Callback 함수
	 */
	public static abstract class JsonResponse {
		 public abstract void onStart(); 
		 public abstract void onSuccess(final JSONArray result, int responseCode);
		 public abstract void onFailure(Throwable e, String response);
	     public abstract void onFinish();

	}

}
