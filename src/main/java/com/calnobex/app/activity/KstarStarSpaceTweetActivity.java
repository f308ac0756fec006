/*
 * Shows one star's page. The header holds the star's names, like count and image, and two tabs
 * switch between a paged tweet list and a board view. onCreate picks the star's web id and twit id
 * from whichever shared list in the application object was tapped on the current tab, fills the
 * header and requests the first page. getSelStarDataFromAppServerWithIndex appends parsed tweets
 * to app.selTweetList and selTweetTransFrag in step, and three flags tell it whether to clear
 * first, show a progress dialog and close the pull header. The adapter reads both lists by
 * position and flips a row's text with a two-stage rotation.
 */
package com.calnobex.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calnobex.app.Json.JsonAsyncHttpClient;
import com.calnobex.app.Json.RequestUrl;
import com.calnobex.app.CalnoBexApplication;
import com.calnobex.app.KstarTabGroupActivity;
import com.calnobex.app.R;
import com.calnobex.app.config.Config;
import com.calnobex.app.config.NetworkState;
import com.calnobex.app.data.StarDataItem;
import com.calnobex.app.data.TweetDataItem;
import com.calnobex.app.dialog.DialogFactory;
import com.calnobex.app.dialog.DialogProgress;
import com.calnobex.app.helper.FreeViewManager;
import com.calnobex.app.helper.LocaleManager;
import com.calnobex.app.helper.Logging;
import com.calnobex.app.imageloader.ImageLoader;
import com.calnobex.app.toast.ToastFactory;
import com.calnobex.app.ui.ButtonChanger;
import com.calnobex.app.ui.Rotate3dAnimation;
import com.calnobex.app.view.KstarStarBoardView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs embedded inside a parent activity. Dialogs, progress indicators, toasts and child
 * navigation therefore use getParent() as their context rather than this activity, and onItemClick
 * casts that parent to KstarTabGroupActivity.
 */
public class KstarStarSpaceTweetActivity extends Activity {

    /**
     * These are the two values of currentTab. The code only compares them with each other, so only
     * their being distinct matters.
     */
    private static final int NEW_TWEET = 33;
    private static final int BOARD = 34;
    /**
     * Shared application object. It holds every list this screen reads or writes: the per-tab
     * source lists, starDataList and selTweetList. It is assigned in onCreate before anything else
     * uses it.
     */
    private CalnoBexApplication app = null;
    private ImageLoader imageLoader = null;

    /**
     * Both ids stay -1 unless onCreate finds a non-negative click position for the current tab.
     * The header lookups, the like request and the tweet request then use whatever value is held
     * here.
     */
    private int currentStarWebId = -1;
    private int currentStarTwitId = -1;

    /**
     * Created lazily the first time the board tab is opened, and rebuilt on each later tap while
     * that tab is already active. onActivityResult forwards social login results to it and checks
     * for null because the board may never have been opened.
     */
    private KstarStarBoardView starBoardView = null;

    /**
     * Kept only so it can be handed to the KstarStarBoardView constructor when the board is built
     * later, long after onCreate has returned.
     */
    private Bundle cuurentSavedInstanceState = null;
    private KstarSelTweetListViewAdapter selStarAdapter = null;

    private View.OnClickListener onclick = null;

    private PullToRefreshListView listViewTweets = null;
    private LayoutInflater inflater = null;
    /**
     * Holds one entry per tweet in app.selTweetList, at the same index. Entry 0 (FLAG_KOREAN)
     * shows getText and entry 1 (FLAG_ENGLISH) shows getTextEng. Both lists are cleared and
     * appended together because getView indexes this list by the same position it uses for the
     * tweet list.
     */
    private ArrayList<Integer> selTweetTransFrag = new ArrayList<>();

    /**
     * pageStart is the offset of the next request. It resets to 0 on a refresh and grows by 15 on
     * each pull-up. pageLast is set to 15 at every assignment, and the request divides it by 3.
     */
    private int pageStart = 0;
    private int pageLast = 15;

    private final int FLAG_KOREAN = 0;
    private final int FLAG_ENGLISH = 1;
    /**
     * The flags describe what the in-flight request is for. isTabTouchRefresh comes from a tap on
     * the already active tweet tab, isListTouchRefresh from a pull-down and isListTouchAdd from a
     * pull-up. With all three false, as on the first load, a progress dialog is shown and results
     * are appended. Only the response callbacks reset them.
     */
    private boolean isTabTouchRefresh = false;
    private boolean isListTouchRefresh = false;
    private boolean isListTouchAdd = false;

    /**
     * Starts as NEW_TWEET because the layout first shows the tweet list and the tweet button in
     * its selected style.
     */
    private int currentTab = NEW_TWEET;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star_space);
        FlurryAgent.logEvent("activity_star_space");

        // The bundle is stored here because the board view is only created when the board tab is
        // tapped.
        this.cuurentSavedInstanceState = savedInstanceState;

        app = (CalnoBexApplication) getApplication();

        inflater = getLayoutInflater();
        // The layout's selListView must be a PullToRefreshListView. Every list call below relies
        // on this cast, including the refresh callbacks and getRefreshableView().
        listViewTweets = (PullToRefreshListView) findViewById(R.id.selListView);

        imageLoader = new ImageLoader(this);

        // Each of tabs 0 to 3 reads the star's ids from its own shared list at that tab's stored
        // click position. For example, on tab 1 with starListClickPosition 2 both ids come from
        // the third item of app.starDataList. Any other tab number, or a negative position, leaves
        // both ids at -1. A position past the end of its list makes get throw.
        switch (app.currentTabNumber) {
            case 0:
                // When app.currentTab1State is TAB_NEWTWEET the ids come from app.newTweetList. Otherwise
                // they come from app.transTweetList, whose tweet id is read with getTableId.
                if (app.currentTab1State == KstarNewTweetActivity.TAB_NEWTWEET) {
                    if (app.newTweetItemClickPosition >= 0) {
                        currentStarTwitId = app.newTweetList.get(app.newTweetItemClickPosition).getStarTweetId();
                        currentStarWebId = app.newTweetList.get(app.newTweetItemClickPosition).getStarWebId();
                    }

                } else {
                    if (app.transTweetItemClickPosition >= 0) {
                        currentStarTwitId = app.transTweetList.get(app.transTweetItemClickPosition).getTableId();
                        currentStarWebId = app.transTweetList.get(app.transTweetItemClickPosition).getStarWebId();
                    }
                }
                break;
            case 1:
                if (app.starListClickPosition >= 0) {
                    currentStarTwitId = app.starDataList.get(app.starListClickPosition).getStarTwitId();  // twitter id
                    currentStarWebId = app.starDataList.get(app.starListClickPosition).getStarWebId();
                }
                break;
            case 2:
                if (app.myTweetItemClickPosition >= 0) {
                    currentStarTwitId = app.myTweetList.get(app.myTweetItemClickPosition).getStarTweetId();
                    currentStarWebId = app.myTweetList.get(app.myTweetItemClickPosition).getStarWebId();
                }
                break;
            case 3:
                if (app.rankTweetItemClickPosition >= 0) {
                    currentStarTwitId = app.rankTweetList.get(app.rankTweetItemClickPosition).getStarTweetId();
                    currentStarWebId = app.rankTweetList.get(app.rankTweetItemClickPosition).getStarWebId();
                }
                break;
        }

        // header image, LikeCount, Name setting
        setStarName(app.getStarNameByWebId(currentStarWebId), app.getStarKorNameByWebId(currentStarWebId));

        // like count setting
        ((TextView) findViewById(R.id.selStarRankTextView)).setText("" + app.getStarLikeCount(currentStarWebId));

        // top image
        imageLoader.DisplayImage(app.getStarImageByWebId(currentStarWebId), R.drawable.icon_back, (ImageView) findViewById(R.id.selStarImageView));
        Logging.show("currentStarTwitId : " + currentStarTwitId + "  currentStarWebId : " + currentStarWebId);

        // Listeners are registered before the first request, so pull gestures and item clicks
        // already work when the first page arrives.
        setPullToRefreshListView();

        // A reachable network clears any tweets and flags left in the shared list, for example by
        // a previously viewed star. The first page is then loaded with offset 0 and size 15. All
        // three flags are false at this point, so a progress dialog appears and results are
        // appended to the emptied lists. Offline, only a notice is shown and no adapter is set.
        if (NetworkState.isNetworkReachable(this)) {
            if (app.selTweetList != null && app.selTweetList.size() > 0) {
                app.selTweetList.clear();
            }
            if (selTweetTransFrag != null && selTweetTransFrag.size() > 0) {
                selTweetTransFrag.clear();
            }
            getSelStarDataFromAppServerWithIndex(currentStarWebId, pageStart, pageLast);
        } else {
            DialogFactory dialog = new DialogFactory(getParent(), getString(R.string.dialog_notice), getString(R.string.network_disconnected), DialogFactory.DIALOG_OK_NOT_RESPONSE);
            dialog.show();
        }

        // Gives the like-count text view its off and on heart drawables for the touch states.
        ButtonChanger.touchChanger((TextView) findViewById(R.id.selStarRankTextView), R.drawable.starlist_heart_off, R.drawable.starlist_heart_on);

        // A tap posts a like for currentStarTwitId on behalf of app.KstarLoggedInMemberEmail. The
        // header count, however, is always looked up by currentStarWebId. Each element of the
        // response has a post field: 1 means the like was added, and any other value means it was
        // already given.
        findViewById(R.id.selStarRankTextView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The progress indicator is dismissed in onSuccess when the array is non-null, and
                // in onFailure.
                DialogProgress.showProgress(getParent());
                JsonAsyncHttpClient client = new JsonAsyncHttpClient();
                client.requestHttpClient(RequestUrl.getStarLikeWithParameter(app.KstarLoggedInMemberEmail, currentStarTwitId));
                client.setOnJsonResponse(new JsonAsyncHttpClient.JsonResponse() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(JSONArray jsonArray, int statusCode) {
                        if (jsonArray != null) {
                            DialogProgress.cancelProgress(getParent());
                            Logging.show("jsonArray toString : " + jsonArray.toString() + " jsonArray Length : " + jsonArray.length());
                            // Every element of the response is handled in turn, so a response with
                            // several elements opens one dialog per element.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // An exception for one element, such as a missing or non-numeric
                                // post key, is caught by the empty catch below and the loop moves
                                // on to the next element.
                                try {
                                    Logging.show("1 " + jsonArray.getJSONObject(i).getString("post") + "  2 " + jsonArray.getJSONObject(i).getInt("post"));
                                    if (jsonArray.getJSONObject(i).getInt("post") == 1) {
                                        DialogFactory dialog = new DialogFactory(getParent(), getParent().getString(R.string.dialog_notice), getString(R.string.star_like_plus), DialogFactory.DIALOG_OK);
                                        dialog.show();
                                        dialog.setOnDialogResponse(new DialogFactory.DialogResponse() {

                                            @Override
                                            public void onPostiveClick() {
                                            }

                                            @Override
                                            public void onNegativeClick() {
                                            }

                                            @Override
                                            public void onNeutralClick() {
                                                // like count 다시 불러오기
                                                DialogProgress.showProgress(getParent());
                                                // The whole star list is requested again instead of
                                                // just one count. app.starDataList is rebuilt from
                                                // it, and the header then reads this star's count by
                                                // web id from the new list.
                                                JsonAsyncHttpClient client = new JsonAsyncHttpClient();
                                                client.requestHttpClient(RequestUrl.getStarListURL());
                                                client.setOnJsonResponse(new JsonAsyncHttpClient.JsonResponse() {

                                                    @Override
                                                    public void onStart() {

                                                    }

                                                    @Override
                                                    public void onSuccess(JSONArray jsonArray, int statusCode) {
                                                        if (jsonArray != null) {
                                                            DialogProgress.cancelProgress(getParent());
                                                            try {
                                                                // The shared star list is emptied before rebuilding,
                                                                // so the new response replaces it rather than adding
                                                                // duplicates. If parsing fails partway, the list
                                                                // keeps only the stars added before the failure, and
                                                                // the header is still updated from it.
                                                                if (app.starDataList != null && app.starDataList.size() > 0) {
                                                                    app.starDataList.clear();
                                                                }
                                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                                    // Each element's post value is itself JSON text, so
                                                                    // it is parsed a second time into an object. Its
                                                                    // fields are then passed to StarDataItem in
                                                                    // constructor order.
                                                                    JSONObject star = new JSONObject(jsonArray.getJSONObject(i).getString("post"));
                                                                    app.starDataList.add(new StarDataItem(star.getInt("TwitUserTableId"), star.getInt("TwitUserId"), star.getString("EngName"), star.getString("KorName"), star.getString("TwitStarImageUrl"), star.getInt("LikeCount")));
                                                                }
                                                            } catch (JSONException exception) {
                                                                DialogProgress.cancelProgress(getParent());
                                                            }
                                                            ((TextView) findViewById(R.id.selStarRankTextView)).setText("" + app.getStarLikeCount(currentStarWebId));
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Throwable t, String content) {
                                                        // On a failed reload the progress indicator is
                                                        // removed and a notice is shown. This dialog's
                                                        // callbacks perform no action.
                                                        DialogProgress.cancelProgress(getParent());
                                                        DialogFactory dialog = new DialogFactory(getParent(), getString(R.string.dialog_notice), getString(R.string.network_server_no_response), DialogFactory.DIALOG_RETRY_CLOSE);
                                                        dialog.show();
                                                        dialog.setOnDialogResponse(new DialogFactory.DialogResponse() {

                                                            @Override
                                                            public void onPostiveClick() {
                                                            }

                                                            @Override
                                                            public void onNegativeClick() {
                                                            }

                                                            @Override
                                                            public void onNeutralClick() {
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onFinish() {
                                                    }
                                                });
                                            }
                                        });
                                    } else {
                                        // Reached for any post value other than 1.
                                        DialogFactory dialog = new DialogFactory(getParent(), getParent().getString(R.string.dialog_notice), getString(R.string.star_like_already), DialogFactory.DIALOG_OK);
                                        dialog.show();
                                        dialog.setOnDialogResponse(new DialogFactory.DialogResponse() {

                                            @Override
                                            public void onPostiveClick() {
                                            }

                                            @Override
                                            public void onNegativeClick() {
                                            }

                                            @Override
                                            public void onNeutralClick() {
                                            }
                                        });
                                    }
                                } catch (Exception exception) {
                                }
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onFailure(Throwable t, String content) {
                        // A failed like request only removes the progress indicator. No message is
                        // shown.
                        DialogProgress.cancelProgress(getParent());
                    }
                });

            }
        });

        // A tap while the tweet tab is already active reloads the first page. isTabTouchRefresh
        // makes the response clear the lists before adding. A tap from the board tab only switches
        // back, keeping the tweets already loaded. Either way the list is then shown and the
        // button styles are swapped.
        findViewById(R.id.selTweetBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (currentTab == NEW_TWEET) {
                    // Calling this again sets the same listeners anew, replacing the ones set
                    // earlier on the list.
                    setPullToRefreshListView();
                    if (NetworkState.isNetworkReachable(getParent())) {
                        isTabTouchRefresh = true;
                        isListTouchAdd = false;
                        isListTouchRefresh = false;

                        // Resetting to offset 0 and size 15 makes later pull-ups count forward
                        // from the first page again.
                        pageStart = 0;
                        pageLast = 15;
                        getSelStarDataFromAppServerWithIndex(currentStarWebId, pageStart, pageLast);
                    } else {
                        DialogFactory dialog = new DialogFactory(getParent(), getString(R.string.dialog_notice), getString(R.string.network_disconnected), DialogFactory.DIALOG_OK_NOT_RESPONSE);
                        dialog.show();
                    }
                } else {
                    currentTab = NEW_TWEET;
                }

                findViewById(R.id.selListView).setVisibility(View.VISIBLE);
                // bringToFront places the list above the board layout that shares its parent.
                findViewById(R.id.selListView).bringToFront();
                findViewById(R.id.boardLayout).setVisibility(View.GONE);

                findViewById(R.id.selTweetBtn).setBackgroundResource(R.drawable.menu_btn_on);
                ((Button) findViewById(R.id.selTweetBtn)).setTypeface(null, Typeface.BOLD);

                findViewById(R.id.selBoardBtn).setBackgroundResource(R.drawable.menu_btn_off);
                ((Button) findViewById(R.id.selBoardBtn)).setTypeface(null, Typeface.NORMAL);
            }
        });

        // A tap while the board tab is already active discards the old board views and builds a
        // fresh KstarStarBoardView for currentStarTwitId. The first switch to the board builds it
        // only if none exists yet, and later switches reuse it. Either way the list is hidden and
        // the button styles are swapped.
        findViewById(R.id.selBoardBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (currentTab == BOARD) {

                    findViewById(R.id.selListView).setVisibility(View.GONE);

                    ((RelativeLayout) findViewById(R.id.boardLayout)).removeAllViews();
                    findViewById(R.id.boardLayout).setVisibility(View.VISIBLE);
                    // Replacing the reference here means later social login results in
                    // onActivityResult reach the new board instance, not the removed one.
                    starBoardView = new KstarStarBoardView(getParent(), getParent().getLayoutInflater(), cuurentSavedInstanceState, currentStarTwitId);
                    ((RelativeLayout) findViewById(R.id.boardLayout)).addView(starBoardView.getView());

                } else {
                    currentTab = BOARD;

                    if (starBoardView == null) {
                        starBoardView = new KstarStarBoardView(getParent(), getParent().getLayoutInflater(), cuurentSavedInstanceState, currentStarTwitId);
                        ((RelativeLayout) findViewById(R.id.boardLayout)).addView(starBoardView.getView());
                    }
                    findViewById(R.id.boardLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.selListView).setVisibility(View.GONE);
                }

                findViewById(R.id.selTweetBtn).setBackgroundResource(R.drawable.menu_btn_off);
                ((Button) findViewById(R.id.selTweetBtn)).setTypeface(null, Typeface.NORMAL);
                findViewById(R.id.selBoardBtn).setBackgroundResource(R.drawable.menu_btn_on);
                ((Button) findViewById(R.id.selBoardBtn)).setTypeface(null, Typeface.BOLD);
            }
        });
    }


    /**
     * Splits each name at its first underscore: the part before goes to the team field and the
     * rest to the star field, with the divider shown. For example, "AB_CD_EF" gives "AB" and
     * "CD_EF". A name without an underscore fills only the team field, clears the star field and
     * hides the divider. Both names must be non-null, since contains is called on them directly.
     */
    private void setStarName(String name, String korName) {

        if (name.contains("_")) {
            findViewById(R.id.selStarDivider).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.selStarTeamName)).setText(name.substring(0, name.indexOf("_")));
            ((TextView) findViewById(R.id.selStarStarName)).setText(name.substring(name.indexOf("_") + 1, name.length()));
        } else {
            findViewById(R.id.selStarDivider).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.selStarTeamName)).setText(name);
            ((TextView) findViewById(R.id.selStarStarName)).setText("");
        }

        // The Korean name follows the same split rule as the English name, but writes to its own
        // three views.
        if (korName.contains("_")) {
            findViewById(R.id.selStarDividerKor).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.selStarTeamNameKor)).setText(korName.substring(0, korName.indexOf("_")));
            ((TextView) findViewById(R.id.selStarStarNameKor)).setText(korName.substring(korName.indexOf("_") + 1, korName.length()));
        } else {
            findViewById(R.id.selStarDividerKor).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.selStarTeamNameKor)).setText(korName);
            ((TextView) findViewById(R.id.selStarStarNameKor)).setText("");
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the framework state is saved. The tab, page offset and refresh flags are not added
        // to the bundle.
        super.onSaveInstanceState(outState);
    }

    /**
     * The global Config flags decide which provider this result belongs to, and Twitter is checked
     * first. The Twitter branch clears its flag once handled. In the Facebook branch, only results
     * carrying the default authorize request code are forwarded to the active Session, with the
     * parent as the activity. Other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (Config.isTwitterIntent) {
            // Every code other than RESULT_CANCELED is treated as success, and data is then read
            // without a null check.
            if (resultCode == Activity.RESULT_CANCELED) {
                if (starBoardView != null) {
                    starBoardView.setTwitterCanceled();
                }
            } else {
                // The token and token secret from the result extras are handed to the board view,
                // which needs them to act for the Twitter account.
                String token = data.getStringExtra("token");
                String tokenSecret = data.getStringExtra("tokenSecret");
                data.getStringExtra("nick");
                if (starBoardView != null) {
                    starBoardView.setTwitterInfo(token, tokenSecret);
                }
            }
            Config.isTwitterIntent = false;
        } else if (Config.isFacebookIntent) {
            if (resultCode == Activity.RESULT_CANCELED) {
                if (starBoardView != null) {
                    starBoardView.setFacebookCanceled();
                }
            } else {
                Logging.show("requestCode : " + requestCode + "  resultCode : " + resultCode + "  data : " + data);
                if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
                    Logging.show("DEFAULT_AUTHORIZE_ACTIVITY_CODE requestCode : " + requestCode + "  resultCode : " + resultCode + "  data : " + data);
                    Session.getActiveSession().onActivityResult(getParent(), requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Serves rows straight from app.selTweetList and selTweetTransFrag, so any change to those
     * lists must be followed by notifyDataSetChanged or a new adapter. The loader makes a new
     * instance of this adapter after each successful page.
     */
    public class KstarSelTweetListViewAdapter extends BaseAdapter {

        public String tmpTweetText = null;
        public Context context = null;
        /**
         * Holds the most recent rotation stage. Each stage replaces it with a new animation.
         */
        private Rotate3dAnimation rotation = null;

        /**
         * Cached child views of one row, stored as the row's tag so a recycled row skips the
         * findViewById lookups.
         */
        private class ViewHolder {
            public TextView tweetText = null;
            public TextView tweetTempText = null;
            public LinearLayout transLanguageLayout = null;
            public Button transLanguageButton = null;
            public TextView txtPostDate = null;
        }

        @Override
        public int getCount() {
            return app.selTweetList.size();
        }

        @Override
        public TweetDataItem getItem(int position) {
            return app.selTweetList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // Views are inflated only when no recycled row is passed in. A reused row keeps its
            // old button text and background until the language check below overwrites them for
            // the current position.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.activity_star_space_item, null);
                holder.tweetText = (TextView) convertView.findViewById(R.id.txtViewTweets);
                holder.tweetTempText = (TextView) convertView.findViewById(R.id.txtViewTmpText);
                holder.transLanguageLayout = (LinearLayout) convertView.findViewById(R.id.translate_layout);
                holder.transLanguageButton = (Button) convertView.findViewById(R.id.translate_btn);
                holder.txtPostDate = (TextView) convertView.findViewById(R.id.txtViewTweetsPostDate);
                holder.transLanguageButton.setTag("" + position);
                holder.transLanguageButton.setOnClickListener(onclick);
                holder.transLanguageButton.setBackgroundResource(R.drawable.test_en);
                holder.transLanguageButton.setText("EN");
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final TweetDataItem item = getItem(position);

            // The row's language comes from the flag list, not from the view, so a recycled row
            // always shows the language chosen for its current position. The visible text view and
            // the second text view always receive the same string.
            if (selTweetTransFrag.get(position) == FLAG_ENGLISH) {
                holder.transLanguageButton.setText("KR");
                holder.transLanguageButton.setBackgroundResource(R.drawable.test_kr);
                holder.tweetText.setText(item.getTextEng());
                holder.tweetTempText.setText(item.getTextEng());
            } else {
                holder.transLanguageButton.setText("EN");
                holder.transLanguageButton.setBackgroundResource(R.drawable.test_en);
                holder.tweetText.setText(item.getText());
                holder.tweetTempText.setText(item.getText());
            }

            // The post date is formatted by LocaleManager for the device's default locale.
            holder.txtPostDate.setText(LocaleManager.getDateForamt(Locale.getDefault(), item.getPostDate(), true));
            // Both click listeners are set again on every bind. A recycled row therefore acts on
            // its current position and item, not on the ones it was first created for.
            final ViewHolder finalHolder = holder;
            // Switching to English requires FreeViewManager.isFreeView to allow it, and nothing
            // happens if it refuses. Switching back to Korean has no check. The flag and button
            // change before the animation starts, so a rebind during the flip already shows the
            // new language.
            holder.transLanguageLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (selTweetTransFrag.get(position) == FLAG_KOREAN) {

                        if (FreeViewManager.getInstance().isFreeView(getParent(), app.isMemberLoggedIn, app.isMemberValidityPresent)) {
                            selTweetTransFrag.set(position, FLAG_ENGLISH);
                            finalHolder.transLanguageButton.setBackgroundResource(R.drawable.test_kr);
                            finalHolder.transLanguageButton.setText("KR");
                            applyRotationOn(0, 90, finalHolder.tweetText, finalHolder.tweetTempText, item.getTextEng());
                        }
                    } else {
                        selTweetTransFrag.set(position, FLAG_KOREAN);
                        finalHolder.transLanguageButton.setBackgroundResource(R.drawable.test_en);
                        finalHolder.transLanguageButton.setText("EN");
                        applyRotationOn(0, 90, finalHolder.tweetText, finalHolder.tweetTempText, item.getText());
                    }
                }
            });

            // The button performs exactly the same toggle as a tap on the surrounding layout.
            holder.transLanguageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (selTweetTransFrag.get(position) == FLAG_KOREAN) {

                        if (FreeViewManager.getInstance().isFreeView(getParent(), app.isMemberLoggedIn, app.isMemberValidityPresent)) {
                            selTweetTransFrag.set(position, FLAG_ENGLISH);
                            finalHolder.transLanguageButton.setBackgroundResource(R.drawable.test_kr);
                            finalHolder.transLanguageButton.setText("KR");
                            applyRotationOn(0, 90, finalHolder.tweetText, finalHolder.tweetTempText, item.getTextEng());
                        }
                    } else {
                        selTweetTransFrag.set(position, FLAG_KOREAN);
                        finalHolder.transLanguageButton.setBackgroundResource(R.drawable.test_en);
                        finalHolder.transLanguageButton.setText("EN");
                        applyRotationOn(0, 90, finalHolder.tweetText, finalHolder.tweetTempText, item.getText());
                    }
                }
            });

            return convertView;
        }

        /**
         * The first half turns the text view from 0 to 90 degrees around its centre. The pivot is
         * half the view's current size: a 300 by 80 pixel view turns about (150, 40). fillAfter
         * holds the end pose, and when this half ends it starts the 90 to 180 half with the same
         * views and text. The two 200 ms halves take 400 ms in total.
         */
        private void applyRotationOn(float start, float end, final TextView tweetTextView, final TextView tweetTempTextView, final String tweetText) {
            Logging.show("applyRotationOn txtStarEngName : " + tweetTextView.getText().toString());
            float centerX = tweetTextView.getWidth() / 2.0f;
            float centerY = tweetTextView.getHeight() / 2.0f;
            rotation = new Rotate3dAnimation(start, end, centerX, centerY, 90, true, false);
            rotation.setDuration(200);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new AccelerateInterpolator());
            rotation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    applyRotationOff(90, 180, tweetTextView, tweetTempTextView, tweetText);
                }
            });
            tweetTextView.startAnimation(rotation);
        }

        /**
         * The new text is set in onAnimationStart, so it replaces the old one only once the first
         * half has reached 90 degrees. The pivot is recomputed from the view's size at this
         * moment.
         */
        private void applyRotationOff(float start, float end, final TextView tweetTextView, final TextView tweetTempTextView, final String tweetText) {

            float centerX = tweetTextView.getWidth() / 2.0f;
            float centerY = tweetTextView.getHeight() / 2.0f;
            rotation = new Rotate3dAnimation(start, end, centerX, centerY, 90, false, true);
            rotation.setDuration(200);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new AccelerateInterpolator());
            rotation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                    tweetTextView.setText(tweetText);
                    tweetTempTextView.setText(tweetText);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            tweetTextView.startAnimation(rotation);
        }
    }

    /**
     * id is the star's web id. The request sends start unchanged and size divided by 3, so the
     * first page (0, 15) is requested as (0, 5), and the third pull-up (45, 15) as (45, 5). The
     * flags are read in the callbacks when the response arrives, so they must keep the values set
     * before the call until then.
     */
    private void getSelStarDataFromAppServerWithIndex(final int id, int start, int size) {

        // Pull gestures already show the list's own refresh header, so the dialog appears only for
        // the first load and tab-tap reloads. The same condition decides whether onSuccess
        // dismisses it.
        if (!isListTouchRefresh && !isListTouchAdd) {
            DialogProgress.showProgress(getParent());
        }

        JsonAsyncHttpClient json = new JsonAsyncHttpClient();
        json.requestHttpClient(RequestUrl.getMySelStarWithIndex(id, start, size / 3));
        json.setOnJsonResponse(new JsonAsyncHttpClient.JsonResponse() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(JSONArray jsonArray, int statusCode) {


                if (!isListTouchRefresh && !isListTouchAdd) {
                    DialogProgress.cancelProgress(getParent());
                }
                // A pull-down or tab-tap reload empties both lists just before adding, so the old
                // tweets stay on screen until new data arrives. Any other load appends.
                // isTabTouchRefresh is cleared here because its single reload has been handled.
                if (isListTouchRefresh || isTabTouchRefresh) {
                    if (app.selTweetList != null && app.selTweetList.size() > 0) {
                        app.selTweetList.clear();
                    }
                    if (selTweetTransFrag != null && selTweetTransFrag.size() > 0) {
                        selTweetTransFrag.clear();
                    }
                    if (isTabTouchRefresh) {
                        isTabTouchRefresh = false;
                    }
                }

                // With no elements, a toast reports that nothing was added, the pull header is
                // closed and both gesture flags are reset. The adapter is not replaced in this
                // case.
                if (jsonArray.length() > 0) {
                    try {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each post value is JSON text that is parsed again. In the English
                            // text every "@TransBot1 " is removed, so "@TransBot1 Hello" becomes
                            // "Hello".
                            JSONObject star = new JSONObject(jsonArray.getJSONObject(i).getString("post"));
                            app.selTweetList.add(new TweetDataItem(
                                    star.getInt("TwitUserTableId"),
                                    star.getInt("TwitListTableId"),
                                    star.getString("TwitId"),
                                    star.getString("TwitText"),
                                    star.getString("TwitTextEng").replaceAll("@TransBot1 ", ""),
                                    star.getString("PostDate"),
                                    star.getInt("TwitUserId"),
                                    star.getString("TwitStarImageUrl"),
                                    star.getString("MediaUrl")));

                            // Each new tweet gets flag 0, so it starts in Korean and the flag list
                            // stays the same length as the tweet list.
                            selTweetTransFrag.add(0);
                        }

                        if (isListTouchAdd) {
                            // Show newly added items in list.
                            int savedPosition = listViewTweets.getRefreshableView().getFirstVisiblePosition();
                            // The first visible position and its view are read before the adapter
                            // is replaced, because setting a new adapter returns the list to its
                            // top.
                            View firstVisibleView = listViewTweets.getChildAt(0);

                            selStarAdapter = new KstarSelTweetListViewAdapter();
                            listViewTweets.setAdapter(selStarAdapter);
                            selStarAdapter.notifyDataSetChanged();

                            // The pixel offset of the first visible row falls back to 0 when there
                            // is no child view. With it, setSelectionFromTop puts the same row
                            // back at the same height after the new items are added.
                            int savedListTop;
                            if (firstVisibleView == null) {
                                savedListTop = 0;
                            } else {
                                savedListTop = firstVisibleView.getTop();
                            }
                            if (savedPosition > 0) {
                                listViewTweets.getRefreshableView().setSelectionFromTop(savedPosition, savedListTop);
                            } else {
                                listViewTweets.getRefreshableView().setSelectionFromTop(savedPosition - 1, savedListTop);
                            }

                        } else {
                            // For the first load and for refreshes, the new adapter simply shows
                            // the list from the top.
                            selStarAdapter = new KstarSelTweetListViewAdapter();
                            listViewTweets.setAdapter(selStarAdapter);
                            selStarAdapter.notifyDataSetChanged();
                        }

                        // The pull-down flag is cleared after the header is reset, so the next
                        // response is not treated as a refresh again.
                        if (isListTouchRefresh) {
                            // clear pull to refresh header
                            listViewTweets.onRefreshComplete();
                            isListTouchRefresh = false;
                        }

                        if (isListTouchAdd) {
                            // The toast reports the number of elements received. For example, 5
                            // elements gives "5 " followed by the added-item text.
                            ToastFactory.show(getParent(), jsonArray.length() + " " + getString(R.string.list_added_item), Toast.LENGTH_SHORT);
                            listViewTweets.onRefreshComplete();

                            isListTouchAdd = false;
                        }
                    } catch (JSONException exception) {
                    }

                } else {
                    ToastFactory.show(getParent(), getString(R.string.list_added_no_item), Toast.LENGTH_SHORT);
                    listViewTweets.onRefreshComplete();
                    isListTouchRefresh = false;
                    isListTouchAdd = false;
                }
            }

            @Override
            public void onFinish() {
            }

            // The progress dialog is dismissed in every failure case. If a gesture was active, its
            // header is closed and both gesture flags are reset. isTabTouchRefresh is not reset
            // here, so after a failed tab reload the next successful response still clears the
            // lists.
            @Override
            public void onFailure(Throwable t, String content) {

                DialogProgress.cancelProgress(getParent());
                if (isListTouchAdd || isListTouchRefresh) {
                    listViewTweets.onRefreshComplete();
                    isListTouchRefresh = false;
                    isListTouchAdd = false;
                }
                DialogFactory dialog = new DialogFactory(getParent(), getString(R.string.dialog_notice), getString(R.string.network_disconnected), DialogFactory.DIALOG_OK_NOT_RESPONSE);
                dialog.show();
            }
        });
    }

    /**
     * Sets the item click, scroll and refresh listeners on the pull list. Calling it again
     * replaces the previous listeners.
     */
    private void setPullToRefreshListView() {

        listViewTweets.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

                // Subtracting 1 turns the list position into an index in app.selTweetList. For
                // example, the row at position 1 is index 0.
                app.selTweetItemClickPosition = position - 1;
                Logging.show("app.selTweetList.size() : " + app.selTweetList.size());
                Logging.show("app.selTweetItemClickPosition : " + app.selTweetItemClickPosition);
                // Members with a valid membership open the detail screen directly, and everyone
                // else goes through isFreeViewCheck. Tabs 0, 2 and 3 first reset their own stored
                // click position to -1, while tab 1 keeps starListClickPosition. The parent then
                // starts KstarDetailTweetActivity in that tab, and nothing happens if there is no
                // parent.
                if (app.isMemberValidityPresent) {
                    KstarTabGroupActivity parentActivity = (KstarTabGroupActivity) getParent();
                    switch (app.currentTabNumber) {
                        case 0:
                            app.newTweetItemClickPosition = -1;
                            if (parentActivity != null) {
                                parentActivity.startChildActivity(getParent(), 0, "KstarDetailTweetActivity");
                            }
                            break;
                        case 1:
                            if (parentActivity != null) {
                                parentActivity.startChildActivity(getParent(), 1, "KstarDetailTweetActivity");
                            }
                            break;
                        case 2:
                            app.myTweetItemClickPosition = -1;
                            if (parentActivity != null) {
                                parentActivity.startChildActivity(getParent(), 2, "KstarDetailTweetActivity");
                            }
                            break;
                        case 3:
                            app.rankTweetItemClickPosition = -1;
                            if (parentActivity != null) {
                                parentActivity.startChildActivity(getParent(), 3, "KstarDetailTweetActivity");
                            }
                            break;
                    }
                } else {
                    isFreeViewCheck(position);
                }
            }
        });

        // The scroll callbacks only write log lines. Paging is driven by the refresh listener
        // below, not by scroll position.
        listViewTweets.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Logging.show("onScrollStateChanged : " + scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Logging.show("onScroll : " + firstVisibleItem + " " + visibleItemCount + " " + totalItemCount);
            }
        });

        // OnRefreshListener2 gives separate callbacks for pulling down at the top and pulling up
        // at the bottom.
        listViewTweets.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Logging.show("onPullDownToRefresh");
                // A pull-down reloads the first page (offset 0, size 15), and the response
                // replaces the whole list because isListTouchRefresh is set.
                isListTouchRefresh = true;
                isListTouchAdd = false;
                pageStart = 0;
                pageLast = 15;
                getSelStarDataFromAppServerWithIndex(currentStarWebId, pageStart, pageLast);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Logging.show("onPullUpToRefresh");
                isListTouchRefresh = false;
                // A pull-up moves the offset forward by 15, from 0 to 15 to 30 and so on.
                // isListTouchAdd makes the response append the new items and keep the scroll
                // position.
                isListTouchAdd = true;
                pageStart += 15;
                pageLast = 15;
                getSelStarDataFromAppServerWithIndex(currentStarWebId, pageStart, pageLast);
            }
        });

    }

    private void isFreeViewCheck(int position) {

        // Performs the same per-tab reset and navigation as the member branch of the item click,
        // but only if FreeViewManager allows this view. Otherwise the tap does nothing.
        if (FreeViewManager.getInstance().isFreeView(getParent(), app.isMemberLoggedIn, app.isMemberValidityPresent)) {

            KstarTabGroupActivity parentActivity = (KstarTabGroupActivity) getParent();
            switch (app.currentTabNumber) {
                case 0:
                    app.newTweetItemClickPosition = -1;
                    if (parentActivity != null) {
                        parentActivity.startChildActivity(getParent(), 0, "KstarDetailTweetActivity");
                    }
                    break;
                case 1:
                    if (parentActivity != null) {
                        parentActivity.startChildActivity(getParent(), 1, "KstarDetailTweetActivity");
                    }
                    break;
                case 2:
                    app.myTweetItemClickPosition = -1;
                    if (parentActivity != null) {
                        parentActivity.startChildActivity(getParent(), 2, "KstarDetailTweetActivity");
                    }
                    break;
                case 3:
                    app.rankTweetItemClickPosition = -1;
                    if (parentActivity != null) {
                        parentActivity.startChildActivity(getParent(), 3, "KstarDetailTweetActivity");
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is passed to the hosting parent, which decides what happens, instead of finishing
        // this embedded activity.
        this.getParent().onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session starts in onStart and ends in onStop, so each period this screen
        // is visible is counted once.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
