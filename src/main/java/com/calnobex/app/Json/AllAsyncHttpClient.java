package com.calnobex.app.Json;

import android.content.Context;

import com.calnobex.app.helper.Logging;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * **** 서버 요청을 위한 클래스 ***
 * - 응답 문자열 요청 HttpClient
 * - post 전송 후 응답을 받기 까지 모든 과정을 Callback 함수로 처리
 * - @see {@link AllResponse}

 */
public class AllAsyncHttpClient {
	/**
	 * Async http post method 클래스
	 * 서버 요청 방법에 따라 선택
	 */
	private AsyncHttpClient client = null;
	
	/**
	 * Async http Callback 함수 모음
	 */
	private AllResponse allResponse = null;
	
	/**
	 * Async http post method 생성자
	 */
	public AllAsyncHttpClient() {
		if( client != null ){
		    client = null;
		}
		client = new AsyncHttpClient();
	}
	
	
	/**
	 * 요청 result Callback
	 * @param jsonResponse
	 */
	public void setOnAllResponse(AllResponse jsonResponse){
		allResponse = jsonResponse;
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
			client.setTimeout(20000);   //네트워크 딜레이 약 20초 감안
			client.post(url, new AsyncHttpResponseHandler(){
				public void onStart() {
					allResponse.onStart();
				}
				
				public void onSuccess(String responsed) {
					allResponse.onSuccess(responsed);
				}
				
				public void onFailure(Throwable error, String response) {
					allResponse.onFailure(error, response);
				}

				@Override
				public void onFinish() {
					allResponse.onFinish();
				}
			});
		}catch(Exception e){
			Logging.show("requestHttpClient Exception : " + e.toString());
		}
		return false;
	}
	
	/**
	 * 
	 * All(json 포함) Callback 함수
	 */
	public static abstract class AllResponse {
		 public abstract void onStart(); 
		 public abstract void onSuccess(final String responseBody);
		 public abstract void onFailure(Throwable e, String response);
	     public abstract void onFinish();

	}

}
