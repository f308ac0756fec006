/*
 * Reports a tweet view to a server through JsonAsyncHttpClient, using a single instance created on
 * first use. The base address comes from RequestUrl.getDecryptString when that instance is built,
 * and the response callbacks only log.
 */
package com.calnobex.app.helper;

import com.calnobex.app.Json.JsonAsyncHttpClient;
import com.calnobex.app.Json.RequestUrl;

import org.json.JSONArray;

public class TweetCounterManager {

    private static TweetCounterManager instance;

    private String countUpUrl = RequestUrl.getDecryptString(RequestUrl.DEFAULT_ADDR_NORMAL)
            + "/UpdateViewCount.php?";

    public static TweetCounterManager getInstance() {
        if (instance == null) {
            instance = new TweetCounterManager();
        }
        return instance;
    }

    public void setTweetCountUp(String deviceId, String twitId) {
        final StringBuilder sb = new StringBuilder();
        // Produces countUpUrl + "deviceid=<deviceId>&tweetid=<twitId>", with both values appended
        // exactly as passed in.
        sb.append(countUpUrl).append("deviceid=").append(deviceId).append("&tweetid=").append(twitId);
        JsonAsyncHttpClient jsonAsyncHttpClient = new JsonAsyncHttpClient();
        jsonAsyncHttpClient.requestHttpClient(sb.toString());
        // Every callback only logs, so success or failure has no effect on the caller.
        jsonAsyncHttpClient.setOnJsonResponse(new JsonAsyncHttpClient.JsonResponse() {

            @Override
            public void onSuccess(JSONArray jsonarray, int arg1) {
                Logging.show("setTweetCountUp");
            }

            @Override
            public void onStart() {
                Logging.show("TweetCountUp Start");
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(Throwable e, String response) {
                Logging.show("TweetCountUp Fail");
            }
        });
    }
}
