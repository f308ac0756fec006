/*
 * Wraps the Facebook SDK session in one shared object so a screen can sign in, get publish
 * permission and post a status update carrying a message. initialFacebook stores the Activity
 * context and then does one of two things: it reuses a session that is already open, or it opens
 * one for read. SessionStatusCallback then asks for publish_actions or reports certification. When
 * Config.isFaceBookFirstInit is true, or when publishFaceBookText is called, the current user is
 * fetched and performPublish passes through pendingAction to postStatusUpdate, which posts to
 * me/feed. Set the listener before initialFacebook and the message before publishing, and forward
 * activity results to onActivityResultSession.
 */
package com.calnobex.app.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphUser;
import com.calnobex.app.config.Config;
import com.calnobex.app.helper.Logging;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager_backup140305 {
	
	/**
	 * The one shared manager: getInstance creates it on first use and resetFacebook drops it.
	 */
	private static FacebookManager_backup140305 instance= null;

	/**
	 * The single permission asked for in every publish-permission request and checked by
	 * hasPublishPermission.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	
    /**
     * Only exposed through getBundleKey; no code here puts it into or reads it from a Bundle.
     */
    private final String PENDING_ACTION_BUNDLE_KEY = "com.kstartweet.facebook.test:PendingAction";

    /**
     * The action to run once publish permission is present. handlePendingAction consumes it, and
     * postStatusUpdate sets it back to POST_STATUS_UPDATE when it cannot post yet.
     */
    private PendingAction pendingAction = PendingAction.NONE;

    /**
     * User returned by the latest me request; postStatusUpdate posts only while this is non-null.
     */
    private GraphUser graphUser;

    /**
     * One callback object passed to every openForRead call, so each session state change reaches
     * SessionStatusCallback.
     */
    private Session.StatusCallback statusCallback = new SessionStatusCallback();
    
    /**
     * Receives both the certification event and the post-finished event; it is called without a
     * null check, so it must be set before initialFacebook runs.
     */
    private OnFaceBookComplete onRegisterComplete;

    /**
     * Set by initialFacebook and cast to Activity for each open request and permission request, so
     * it must be an Activity.
     */
    private Context context = null;
    
    /**
     * Text placed in the post's message field; it stays null until setEditTextString is called.
     */
    private String editTextString = null;
    
    public FacebookManager_backup140305(){   
        
    }
    
    public void setOnRegisterResponse(OnFaceBookComplete responseListener){
    	this.onRegisterComplete = responseListener;
    }
    
	public static FacebookManager_backup140305 getInstance() {
		if (instance == null) {
			instance = new FacebookManager_backup140305();
		}
		return instance;
	}   
	
	/**
	 * Clears the static reference first, so the next getInstance builds a fresh manager. It then
	 * closes the active session and wipes its cached token; this object's own fields keep their
	 * values.
	 */
	public void resetFacebook(){
		if (instance != null) {
            instance = null;            
        }
		
		Session session = Session.getActiveSession();
		if (session != null) {		
			session.closeAndClearTokenInformation();
			session.close();
			
		}	
	}  

    
	/**
	 * Has two branches. With no active session it creates one and, if that session is already
	 * open, checks permission; if not open, it opens the session for read. With an active session
	 * that is open, it registers that session again and reports certification; otherwise it opens
	 * a brand-new session for read.
	 */
	public void initialFacebook(Context context){
		this.context = context;
		// Makes the SDK log output include access tokens.
		Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
		
		Session session = Session.getActiveSession();
		if (session == null) { // Session 인스턴스가 존재하지 않는 경우
			session = new Session(context);
			Logging.show("1. new Session(this)");
			
			// Session의 상태가 유효한 경우
            if (session.getState().equals(SessionState.OPENED) || session.getState().equals(SessionState.OPENED_TOKEN_UPDATED)) {
				if (!hasPublishPermission()) {
					// Without publish_actions it asks for the permission first; certification is
					// not reported on this path.
					session.requestNewPublishPermissions(new Session.NewPermissionsRequest((Activity) context, PERMISSIONS));
				}
				else{
					// Certification is reported before the user fetch; the automatic post happens
					// only when the config flag is true.
					onRegisterComplete.onCertificationComplete();	//인증 완료 콜백
					if(Config.isFaceBookFirstInit == true){
						Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
							@Override
							public void onCompleted(GraphUser user, Response response) {
								graphUser = user;
								performPublish(PendingAction.POST_STATUS_UPDATE);
							}
						});	
					}					
				}			
			} else {
                // The session is not open yet, so statusCallback continues the flow once the state
                // changes.
                session.openForRead(new Session.OpenRequest((Activity)context).setCallback(statusCallback));
            }
		} else { // Session 인스턴스가 이미 존재하는 경우
			Logging.show("already Exist session : " + session);
			if (session.getState().equals(SessionState.OPENED) || session.getState().equals(SessionState.OPENED_TOKEN_UPDATED)) {
				Session.setActiveSession(session);
				onRegisterComplete.onCertificationComplete();	//인증 완료 콜백
				if(Config.isFaceBookFirstInit == true){					
					Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							graphUser = user;
							performPublish(PendingAction.POST_STATUS_UPDATE);
						}
					});	
				}				
			} else {
                // Opens a new session instead of reusing the unopened one; SessionStatusCallback
                // makes it active once its state changes.
                Session session2 = new Session(context);
                session2.openForRead(new Session.OpenRequest((Activity)context).setCallback(statusCallback));
            }
		}
	}
	
	/**
	 * Fetches the user on the active session and then tries to post whatever text
	 * setEditTextString stored last.
	 */
	public void publishFaceBookText() {
		Request.executeMeRequestAsync(Session.getActiveSession(), new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				graphUser = user;
				performPublish(PendingAction.POST_STATUS_UPDATE);
			}
		});	
	}
	
    /**
     * Records the action before checking permission, so if permission has to be requested first,
     * the action stays in pendingAction. With no active session it does nothing.
     */
    private void performPublish(PendingAction action) {
        Session session = Session.getActiveSession();
        if (session != null) 
        {
            pendingAction = action;
            if (hasPublishPermission()) 
            {
            	Logging.show("3. hasPublishPermission true");
                handlePendingAction();
            } 
            else 
            {
            	Logging.show("3. hasPublishPermission false, then requestNewPublishPermissions");
                session.requestNewPublishPermissions(new Session.NewPermissionsRequest((Activity) context, PERMISSIONS));
            }
        }
    }
    
    /**
     * True only when an active session exists and its granted permissions include publish_actions.
     */
    private boolean hasPublishPermission() {
        Session session = Session.getActiveSession();
        return session != null && session.getPermissions().contains("publish_actions");
    }	
    
    /**
     * Clears pendingAction before dispatching; NONE and POST_PHOTO fall to default and do nothing.
     */
    private void handlePendingAction() {
        PendingAction previouslyPendingAction = pendingAction;
        // These actions may re-set pendingAction if they are still pending, but we assume they
        // will succeed.
        pendingAction = PendingAction.NONE;
        Logging.show("4. previouslyPendingAction : " + previouslyPendingAction);
        switch (previouslyPendingAction) {
            case POST_STATUS_UPDATE:
                postStatusUpdate();
                break;
            default:
                break;
        }
    }    

    /**
     * Needs both a fetched user and publish permission; otherwise it marks the post as pending
     * again. On success it sends fixed post fields plus the stored message as an asynchronous
     * POST.
     */
    private void postStatusUpdate() {
    	Logging.show("5. postStatusUpdate");
        if (graphUser != null && hasPublishPermission()) {
        	Logging.show("6. user != null && hasPublishPermission() REQUEST!!!!!");
            Bundle params = new Bundle();
			params.putString("message", editTextString);
			params.putString("name", "KstarTweet");    
			params.putString("caption", "KstarTweet");    
			params.putString("link", "http://app.example/m/StoreLink.php");
			params.putString("description", "Welcome to KstarTweet~!!!");
			params.putString("picture", "http://app.example/images/main_06.png");

			Request.Callback callback = new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					// Success is judged by an id field in the returned graph object. If the id is
					// present, onRegisterComplete fires. If it is missing, the JSONException is
					// logged and no callback fires. A null response or a null graph object is only
					// logged.
					if(response != null && response.getGraphObject() != null){
						JSONObject result = response.getGraphObject().getInnerJSONObject();
						try {
						    result.getString("id");						    
						    onRegisterComplete.onRegisterComplete();
						} catch (JSONException e) {
							Logging.show("JSON error " + e.getMessage());
						}
						response.getError();

					}
					else{
						Logging.show("Request.Callback Response is Null");
					}
				}
			};

			Request request = new Request(Session.getActiveSession(), "me/feed", params, HttpMethod.POST, callback);

			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();

        } else {
        	Logging.show("6. user == null && !hasPublishPermission() REQUEST FAIL!!!!!");
            pendingAction = PendingAction.POST_STATUS_UPDATE;
        }
    }
    
    public String getBundleKey(){
    	return PENDING_ACTION_BUNDLE_KEY;
    }
    
    /**
     * Values pendingAction can take; only POST_STATUS_UPDATE has work in handlePendingAction.
     */
    private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }

    private class SessionStatusCallback implements Session.StatusCallback {
    	
        @Override
        public void call(Session session, SessionState state, Exception exception) {
        	Logging.show("Session.StatusCallback call :  " + session + "  " + state);
        	
        	Session.setActiveSession(session);
        	
        	if (state.toString().equals("OPENED")){
        		if (!hasPublishPermission()) {
					session.requestNewPublishPermissions(new Session.NewPermissionsRequest((Activity) context, PERMISSIONS));
				}
				else{
					onRegisterComplete.onCertificationComplete();	//인증 완료 콜백	
					if(Config.isFaceBookFirstInit == true){
						Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
							@Override
							public void onCompleted(GraphUser user, Response response) {
								graphUser = user;
								performPublish(PendingAction.POST_STATUS_UPDATE);
							}
						});
					}					
				}  		
        	}else if (state.toString().equals("OPENED_TOKEN_UPDATED")){
        		onRegisterComplete.onCertificationComplete();	//인증 완료 콜백	
        		if(Config.isFaceBookFirstInit == true){
					Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							graphUser = user;
							performPublish(PendingAction.POST_STATUS_UPDATE);
						}
					});	 
        		}				
        	}
            if (session.getState().equals("com.facebook.sdk.ACTIVE_SESSION_OPENED")) {
            	onRegisterComplete.onCertificationComplete();	//인증 완료 콜백	
                Logging.show("(session.getState().equals(Session.ACTION_ACTIVE_SESSION_OPENED)");
                if(Config.isFaceBookFirstInit == true){
					Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							graphUser = user;
							performPublish(PendingAction.POST_STATUS_UPDATE);
						}
					});	
				}				
            }
        }
    }
    
    /**
     * Returns the enum constant name, for example "NONE" right after handlePendingAction has run.
     */
    public String getPendingName(){
    	return pendingAction.name();
    }
    
    public void setEditTextString(String editTextString){
    	this.editTextString = editTextString;
    }
    
    /**
     * Must be called from the Activity's onActivityResult so the active session can finish its
     * login or permission flow. It assumes an active session exists.
     */
    public void onActivityResultSession(int requestCode, int resultCode, Intent data){

    	Logging.show("onActivityResultSession requestCode : " + requestCode + " resultCode : " + resultCode + " data : " + data);
		Session.getActiveSession().onActivityResult( (Activity) context, requestCode, resultCode, data);
	}
    
    /**
     * onCertificationComplete fires once the session is open, before any post; onRegisterComplete
     * fires after a post returns an id.
     */
    public abstract static class OnFaceBookComplete {
		public abstract void onRegisterComplete();
		public abstract void onCertificationComplete();	//포스팅을 남기기 전에 인증된 후 콜백 받는다.
	}
}
