/*
 * Shows one translated star tweet and lets the user bookmark it, like its star, open its pictures
 * or share it. The tweet comes from one of four shared lists in the application object, picked by
 * the "tabNo" extra. onCreate wires the buttons, then setInitialData2 fills the views and the
 * fields twitID, starID and position that every later request reads; only then does
 * setCheckAddMyStarToAppServer ask the server for the bookmark state. Pictures come from the
 * tweet's media URL or from links in its text, resolved by background tasks into clickImageAddr.
 * Sign-in results reach onActivityResult, routed by static flags in Config, and dialogs go through
 * getParent().
 */
package com.calnobex.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.calnobex.app.Json.JsonAsyncHttpClient;
import com.calnobex.app.Json.JsonAsyncHttpClient.JsonResponse;
import com.calnobex.app.Json.RequestUrl;
import com.calnobex.app.CalnoBexApplication;
import com.calnobex.app.KstarTabGroupActivity;
import com.calnobex.app.R;
import com.calnobex.app.config.Config;
import com.calnobex.app.config.DeviceInfo;
import com.calnobex.app.config.NetworkState;
import com.calnobex.app.data.StarDataItem;
import com.calnobex.app.db.MyKStarTweetListDB;
import com.calnobex.app.dialog.DialogFactory;
import com.calnobex.app.dialog.DialogFactory.DialogResponse;
import com.calnobex.app.dialog.DialogProgress;
import com.calnobex.app.facebook.FacebookManager;
import com.calnobex.app.facebook.FacebookManager.OnFaceBookComplete;
import com.calnobex.app.helper.GetURLString;
import com.calnobex.app.helper.HtmlParser;
import com.calnobex.app.helper.LocaleManager;
import com.calnobex.app.helper.Logging;
import com.calnobex.app.helper.TelephoneState;
import com.calnobex.app.helper.TweetCounterManager;
import com.calnobex.app.imageloader.ImageLoader;
import com.calnobex.app.toast.ToastFactory;
import com.calnobex.app.twitter.RegistAsyncTask;
import com.calnobex.app.twitter.TwitterActivity;
import com.calnobex.app.ui.ButtonChanger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as a child inside a tab group, so every dialog, progress spinner and sign-in launch uses
 * getParent() rather than this activity. The image views and the bookmark button route their
 * clicks to the onClick switch near the end of the class.
 */
public class KstarDetailTweetActivity extends Activity implements OnClickListener {

	/**
	 * Application object holding the shared tweet lists, their click positions, the star data list
	 * and the login state that this screen reads and updates.
	 */
	private CalnoBexApplication app = null;
	private Context mContext = null;
	/**
	 * Member id as a string, set only when a logged-in user taps the bookmark button; the add and
	 * delete request URLs are built from it, so those requests run only after that click.
	 */
	private String memId = null;
	/**
	 * Id of the shown tweet, set by setInitialData2 or setSelStarData; used by the bookmark check,
	 * the view counter, the local bookmark table, the link resolver and the TwitId passed to the
	 * picture viewer.
	 */
	private String twitID = null;
	/**
	 * Index into whichever tweet list was chosen; stays -1 until a click position of 0 or more is
	 * copied in.
	 */
	private int position = -1;
	/**
	 * Star's web id from the chosen tweet, used to look up like counts and names and to build the
	 * bookmark add and delete URLs.
	 */
	private int starID = 0;
	/**
	 * Star profile picture URL; setStarImage loads it only when it is non-null and non-empty.
	 */
	private String profileImageUrl = "";
	/**
	 * Media URL of the tweet. Empty or the text "null" means the tweet has no media, which sends
	 * setStarImage to scan the tweet text for links; each GetOriginalImgAddressTask then
	 * overwrites this field with its own result.
	 */
	private String attachedImageUrl = "";
	private String twitImageAddress = null;


	/**
	 * Selects the source list: 0 new, 1 selected, 2 my, 3 rank tweets. The default of 0 applies
	 * when the extra is absent, and any other value leaves the tweet fields at their defaults.
	 */
	private int tabNumber = -1;

	private ImageLoader imageLoader = null;

	/**
	 * Picture URLs in slot order, handed whole to the picture viewer together with a 1-based
	 * index. setStarImage fills it, and the background tasks replace or patch it.
	 */
	private ArrayList<String> clickImageAddr = new ArrayList<String>();

	/**
	 * Server's bookmark state for this tweet, set by the check, add and delete responses; it
	 * decides whether a bookmark tap asks to delete or sends an add.
	 */
	private boolean isBookMarkAdded = false;

	/** Get Original Photo Images **/
	private ImageView[] imgView = new ImageView[5];

	/** FaceBook, Twitter Button **/
	private boolean isFaceBookClicked = false;
	/**
	 * Together with isFaceBookClicked above, tracks whether each share button shows its on icon;
	 * taps toggle these flags and the cancel methods reset them.
	 */
	private boolean isTwitterClicked = false;
	/**
	 * True once Twitter tokens are known for this screen, either from setTwitterInfo or from a tap
	 * while Config already holds tokens. A share needs both this and isTwitterClicked to be true.
	 */
	private boolean isTwitRegistReady = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_tweet_list);
		mContext = this;
		FlurryAgent.logEvent("activity_detail_tweet");
		app = ((CalnoBexApplication) getApplication());
		// Loads the profile picture and up to five tweet pictures, each with icon_back shown as
		// the placeholder.
		imageLoader = new ImageLoader(this);

		// Get TabNumber From ClickedTweetInformation //
		Intent intent = getIntent();
		// getExtras() returns null when the Intent carries no extras, so this screen must be
		// started with extras; "tabNo" falls back to 0 when only that key is missing.
		Bundle bundle = intent.getExtras();
		tabNumber = bundle.getInt("tabNo", 0);

		/** Add View In ListView Footer **/
		LayoutInflater vi = getLayoutInflater();
		// The whole detail layout is the footer of a list with no adapter rows, so the page
		// scrolls as one list. The footer is added before setAdapter, the order older ListView
		// versions require.
		ListView listView = (ListView) findViewById(R.id.wholeListView);
		RelativeLayout detailView = (RelativeLayout) vi.inflate(
				R.layout.activity_detail_tweet, null);
		listView.addFooterView(detailView);
		listView.setAdapter(null);

		// Resize the Image Container Layout //
		int starImgHeight = DeviceInfo.Device_Y_Pixel / 5;
		// The picture strip is a fifth of the screen height, so a 1920-pixel-tall device gets 384
		// pixels. Margins are dp values times the display density, truncated to int: 10 dp at
		// density 1.5 gives 15 pixels.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, starImgHeight);
		// Places the picture strip below the post date inside the detail layout.
		layoutParams.addRule(RelativeLayout.BELOW, R.id.newtweet_postdate);
		layoutParams.leftMargin = (int) (10.0f * getResources()
				.getDisplayMetrics().density);
		layoutParams.rightMargin = (int) (10.0f * getResources()
				.getDisplayMetrics().density);
		layoutParams.topMargin = (int) (5.0f * getResources()
				.getDisplayMetrics().density);
		layoutParams.bottomMargin = (int) (10.0f * getResources()
				.getDisplayMetrics().density);
		RelativeLayout starImgLayout = (RelativeLayout) findViewById(R.id.starImgLayout);
		starImgLayout.setLayoutParams(layoutParams);

		// imgView slots 0 to 4 match starImg1 to starImg5, the same order the background tasks
		// fill.
		imgView[0] = ((ImageView) findViewById(R.id.starImg1));
		imgView[1] = ((ImageView) findViewById(R.id.starImg2));
		imgView[2] = ((ImageView) findViewById(R.id.starImg3));
		imgView[3] = ((ImageView) findViewById(R.id.starImg4));
		imgView[4] = ((ImageView) findViewById(R.id.starImg5));

		// Picture taps go to onClick, which opens the viewer at the matching 1-based index;
		// setStarImage may later remove the listeners from slots 2 to 5.
		findViewById(R.id.starImg1).setOnClickListener(this);
		findViewById(R.id.starImg2).setOnClickListener(this);
		findViewById(R.id.starImg3).setOnClickListener(this);
		findViewById(R.id.starImg4).setOnClickListener(this);
		findViewById(R.id.starImg5).setOnClickListener(this);

		// Set Click Listener AddToList BTN
		((Button) findViewById(R.id.new_tweet_btn_addtolist))
				.setOnClickListener(this);
		((ImageView) findViewById(R.id.new_tweet_img_starimg))
				.setOnClickListener(this);

		// Change Button ImageView When Touch it //
		ButtonChanger.touchChanger((Button) findViewById(R.id.detailShareButton), R.drawable.share_off, R.drawable.share_on);

		((Button) findViewById(R.id.detailShareButton))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						Logging.show("onClick");
						// Progress shows on the tab group, and each outcome below cancels it. The
						// capture is the drawing cache of the upper part of the detail layout,
						// rendered as a bitmap.
						DialogProgress.showProgress(KstarDetailTweetActivity.this.getParent());

						((LinearLayout) findViewById(R.id.TweetDetailUpperPart))
								.buildDrawingCache();

						Bitmap captureView = ((LinearLayout) findViewById(R.id.TweetDetailUpperPart))
								.getDrawingCache();

						try {

							Logging.show("try");

							// Each share overwrites the same file, capture.jpg in the local star
							// image folder, written at JPEG quality 100.
							FileOutputStream fos = new FileOutputStream(
									Config.LOCAL_STARIMAGE_FOLDER + "capture.jpg");

							if (captureView.compress(
									Bitmap.CompressFormat.JPEG, 100, fos)) {

								Logging.show("compress");
								fos.close();

								DialogProgress.cancelProgress(KstarDetailTweetActivity.this.getParent());
								// On KitKat and later, the chooser starts only after the media
								// scanner reports the file, inside the scan callback. Earlier
								// versions broadcast a media-mounted intent instead and wait a
								// fixed 1000 ms before sharing.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
									Logging.show("KITKAT");
									MediaScannerConnection.scanFile(getApplicationContext(),
											new String[] { Config.LOCAL_STARIMAGE_FOLDER+ "capture.jpg" },
											null,
											new MediaScannerConnection.OnScanCompletedListener() {
												public void onScanCompleted(String path, Uri uri) {
													Logging.show("onScanCompleted");
													Logging.show(String.format("Scanned path %s -> URI = %s", path, uri.toString()));
													// The share intent carries the file URI of the
													// capture plus text made of the app label and its
													// market link.
													Intent sendIntent = new Intent(Intent.ACTION_SEND);
													sendIntent.setType("image/jpg");
													sendIntent.putExtra(Intent.EXTRA_TEXT, "KstarTweet\n" + getString(R.string.app_market_url));
													sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Config.LOCAL_STARIMAGE_FOLDER
															+ "capture.jpg")));
													startActivity(Intent.createChooser(sendIntent, "Share"));
												}
											});
								} else {
									sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											Logging.show("isExist : " + new File(Config.LOCAL_STARIMAGE_FOLDER + "capture.jpg").exists());
											DialogProgress.cancelProgress(KstarDetailTweetActivity.this.getParent());
											Intent sendIntent = new Intent(Intent.ACTION_SEND);
											sendIntent.setType("image/jpg");
											sendIntent.putExtra(Intent.EXTRA_TEXT, "KstarTweet\n" + getString(R.string.app_market_url));
											sendIntent.putExtra(
													Intent.EXTRA_STREAM,
													Uri.fromFile(new File(Config.LOCAL_STARIMAGE_FOLDER + "capture.jpg")));
											startActivity(Intent.createChooser(sendIntent, "Share"));
										}
									}, 1000);
								}
							} else {
								fos.close();
								DialogProgress.cancelProgress(KstarDetailTweetActivity.this.getParent());
								// A failed compress still closes the stream before showing the
								// toast; the 1 passed here is the value of Toast.LENGTH_LONG.
								Toast.makeText(getApplicationContext(), "Failed..", 1).show();
							}
						} catch (IOException e) {
							// Any IOException from opening, writing or closing the file ends with
							// the same failure toast and a closed spinner.
							Logging.show("catch IOException e : " + e.toString());
							DialogProgress.cancelProgress(KstarDetailTweetActivity.this.getParent());
							Toast.makeText(getApplicationContext(), "Failed..",1).show();
						}
					}
				});

		/** FACEBOOK Button Touch **/
		((Button) findViewById(R.id.detailFacebookButton))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// When the button is already on, a confirmation leads to a post of the
						// team and star names followed by the Korean and English texts, each under
						// its own <KR> or <EN> marker. When the button is off, the tap starts
						// Facebook sign-in instead.
						if (isFaceBookClicked == true) {

							DialogFactory dialog = new DialogFactory(
									getParent(), "Facebook share", "페이스북에 공유하시겠습니까?", DialogFactory.DIALOG_YES_NO);
							dialog.show();
							dialog.setOnDialogResponse(new DialogResponse() {

								@Override
								public void onPostiveClick() {
									FacebookManager.getInstance()
											.setEditTextString(
													"KstarTweet Translation\n"
															+ ((TextView) findViewById(R.id.detailTeamName))
																	.getText()
																	.toString()
															+ " "
															+ ((TextView) findViewById(R.id.detailStarName))
																	.getText()
																	.toString()
															+ "\n"
															+ "<KR>"
															+ "\n"
															+ ((TextView) findViewById(R.id.newtweet_korean))
																	.getText()
																	.toString()
															+ "\n\n"
															+ "<EN>"
															+ "\n"
															+ ((TextView) findViewById(R.id.newtweet_english))
																	.getText()
																	.toString()
															+ "\n");

									FacebookManager.getInstance()
											.publishFaceBookText();
								}

								@Override
								public void onNegativeClick() {
								}

								@Override
								public void onNeutralClick() {

								}
							});

						} else {

							// This flag routes the next onActivityResult to the Facebook branch;
							// onCertificationComplete or setFacebookCanceled clears it again.
							Config.isFacebookIntent = true;
							FacebookManager.getInstance().setOnRegisterResponse(
									new OnFaceBookComplete() {

										// Shows the shared toast when FacebookManager reports that
										// the register step is complete.
										@Override
										public void onRegisterComplete() {
											Logging.show("Facebook onRegisterComplete() ");
											ToastFactory
													.show(mContext,
															mContext.getString(R.string.starboard_shared_facebook),
															Toast.LENGTH_SHORT);
										}

										// Only certification turns the button on, so posting needs
										// a second tap after sign-in.
										@Override
										public void onCertificationComplete() {
											Logging.show("Facebook onCertificationComplete() ");
											((Button) findViewById(R.id.detailFacebookButton))
													.setBackgroundResource(R.drawable.facebook_on_icon);
											isFaceBookClicked = true;
											Config.isFacebookIntent = false;
										}

									});
							FacebookManager.getInstance().initialFacebook(
									getParent());

						}

					}
				});

		// Twitter Share //
		((Button) findViewById(R.id.detailTwitterButton))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// A share happens only when the button is on and tokens are ready.
						// Otherwise the tap toggles the button. With no tokens in Config, turning
						// it on launches TwitterActivity and turning it off clears the tokens.
						// With tokens already present, the tap toggles on-and-ready against
						// off-and-not-ready without a new sign-in.
						if (isTwitterClicked == true && isTwitRegistReady) {

							DialogFactory dialog = new DialogFactory(
									getParent(),
									"Twitter share", "트위터에 공유하시겠습니까?", DialogFactory.DIALOG_YES_NO);

							dialog.show();
							dialog.setOnDialogResponse(new DialogResponse() {

								@Override
								public void onPostiveClick() {

									String commentString = "KstarTweet Translation\n"
											+ ((TextView) findViewById(R.id.detailTeamName))
													.getText().toString()
											+ " "
											+ ((TextView) findViewById(R.id.detailStarName))
													.getText().toString()
											+ "\n"
											+ "<KR>"
											+ "\n"
											+ ((TextView) findViewById(R.id.newtweet_korean))
													.getText().toString()
											+ "\n\n"
											+ "<EN>"
											+ "\n"
											+ ((TextView) findViewById(R.id.newtweet_english))
													.getText().toString();

									// A text of 140 characters or more is cut to its first 100
									// characters, then gets "..." plus a newline and the store
									// link appended, so a 180-character text becomes 103
									// characters followed by the link. Shorter texts go out
									// unchanged.
									if (commentString.length() >= 140) {
										String subString = commentString
												.substring(0, 100);
										commentString = subString + "...";
										commentString += "\n"
												+ "http://store.example/m/StoreLink.php";
									}

									// Even with readiness set, the post is sent only while both
									// static tokens are non-null; otherwise a Not Authorized toast
									// appears and nothing is sent.
									if (Config.twitToken == null
											|| Config.twitSecretToken == null) {
										ToastFactory.show(
												mContext,
												"Not Authorized!",
												Toast.LENGTH_SHORT);
									} else {
										// RegistAsyncTask is bound to the tab group and receives
										// the token, the secret and the text, in that order.
										RegistAsyncTask task = new RegistAsyncTask(
												KstarDetailTweetActivity.this
														.getParent());
										task.execute(Config.twitToken,
												Config.twitSecretToken,
												commentString);

									}
								}

								@Override
								public void onNegativeClick() {

								}

								@Override
								public void onNeutralClick() {

								}
							});
						} else {
							if (Config.twitToken == null
									|| Config.twitSecretToken == null) {
								if (isTwitterClicked == true) {
									((Button) findViewById(R.id.detailTwitterButton))
											.setBackgroundResource(R.drawable.twitter_off_icon);
									// Clears the shared static tokens, so the next tap on the
									// button starts a fresh sign-in.
									isTwitterClicked = false;
									Config.twitToken = null;
									Config.twitSecretToken = null;
									isTwitRegistReady = false;
								} else {

									// Launched from the tab group with request code 1004, so the
									// result is delivered to that group activity. isTwitterIntent
									// marks the result as the Twitter sign-in for
									// onActivityResult. The button turns on before sign-in
									// finishes, and setTwitterCanceled turns it back off if the
									// user cancels.
									Intent i = new Intent(getParent(),
											TwitterActivity.class);
									getParent().startActivityForResult(i,
											1004);

									((Button) findViewById(R.id.detailTwitterButton))
											.setBackgroundResource(R.drawable.twitter_on_icon);
									isTwitterClicked = true;
									Config.isTwitterIntent = true;

								}
							} else {

								// Tokens already exist from an earlier sign-in, so the button just
								// toggles between on-and-ready and off-and-not-ready.
								if (isTwitterClicked == true) {
									((Button) findViewById(R.id.detailTwitterButton))
											.setBackgroundResource(R.drawable.twitter_off_icon);
									isTwitterClicked = false;
									isTwitRegistReady = false;
								} else {
									((Button) findViewById(R.id.detailTwitterButton))
											.setBackgroundResource(R.drawable.twitter_on_icon);
									isTwitterClicked = true;
									isTwitRegistReady = true;
								}
							}
						}
					}
				});

		// Set Long Text TouchListener //
		((TextView) findViewById(R.id.newtweet_korean))
				.setOnTouchListener(new OnTouchListener() {

					// Stops the enclosing ListView from intercepting this gesture so the text view
					// receives it, and turns on auto-linking. Returning false lets the TextView
					// still handle the touch normally; the English text below does the same.
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						((ListView) findViewById(R.id.wholeListView))
								.requestDisallowInterceptTouchEvent(true);
						((TextView) findViewById(R.id.newtweet_korean))
								.setAutoLinkMask(Linkify.ALL);
						return false;
					}
				});

		((TextView) findViewById(R.id.newtweet_english))
				.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						((ListView) findViewById(R.id.wholeListView))
								.requestDisallowInterceptTouchEvent(true);
						((TextView) findViewById(R.id.newtweet_english))
								.setAutoLinkMask(Linkify.ALL);
						return false;
					}
				});

		// Like Count //
		ButtonChanger.touchChanger((TextView) findViewById(R.id.detailLikeCountTextView), R.drawable.starlist_heart_off, R.drawable.starlist_heart_on);
		((TextView) findViewById(R.id.detailLikeCountTextView))
				.setOnClickListener(new OnClickListener() {

					// starId comes from getStarTweetId at the field position, while starWebId
					// comes from the list's own click position and is kept to refresh the
					// displayed count after a successful like. Each tab falls back to selTweetList
					// when its own click position is negative, the same choice setInitialData2
					// makes.
					@Override
					public void onClick(View view) {

						int starId = -1;
						int starWebId = -1;

						switch (tabNumber) {
						case 0:

							if (app.newTweetItemClickPosition >= 0) {
								starId = (app.newTweetList.get(position))
										.getStarTweetId();
								starWebId = app.newTweetList
										.get(app.newTweetItemClickPosition)
										.getStarWebId();
							} else {
								starId = (app.selTweetList.get(position))
										.getStarTweetId();
								starWebId = app.selTweetList
										.get(app.selTweetItemClickPosition)
										.getStarWebId();
							}

							break;

						case 1:
							starId = (app.selTweetList.get(position))
									.getStarTweetId();
							starWebId = app.selTweetList
									.get(app.selTweetItemClickPosition)
									.getStarWebId();

							break;

						case 2:

							if (app.myTweetItemClickPosition >= 0) {
								starId = (app.myTweetList.get(position))
										.getStarTweetId();
								starWebId = app.myTweetList
										.get(app.myTweetItemClickPosition)
										.getStarWebId();
							} else {
								starId = (app.selTweetList.get(position))
										.getStarTweetId();
								starWebId = app.selTweetList
										.get(app.selTweetItemClickPosition)
										.getStarWebId();
							}

							break;

						case 3:

							if (app.rankTweetItemClickPosition >= 0) {
								starId = (app.rankTweetList.get(position))
										.getStarTweetId();
								starWebId = app.rankTweetList
										.get(app.rankTweetItemClickPosition)
										.getStarWebId();
							} else {
								starId = (app.selTweetList.get(position))
										.getStarTweetId();
								starWebId = app.selTweetList
										.get(app.selTweetItemClickPosition)
										.getStarWebId();
							}

							break;

						default:
							break;
						}

						// Made final for use in the nested callbacks; it holds the web id, not the
						// id sent with the like request.
						final int finalStarId = starWebId;

						DialogProgress
								.showProgress(KstarDetailTweetActivity.this
										.getParent());
						JsonAsyncHttpClient client = new JsonAsyncHttpClient();
						// The like request carries the logged-in member's email and starId.
						client.requestHttpClient(RequestUrl
								.getStarLikeWithParameter(
										app.KstarLoggedInMemberEmail, starId));
						client.setOnJsonResponse(new JsonResponse() {
							@Override
							public void onStart() {
							}

							@Override
							public void onSuccess(JSONArray jsonArray,
									int responceCode) {

								DialogProgress
										.cancelProgress(KstarDetailTweetActivity.this
												.getParent());

								if (jsonArray != null) {
									Logging.show("jsonArray toString : "
											+ jsonArray.toString()
											+ " jsonArray Length : "
											+ jsonArray.length());

									// The "post" value of each array element decides the outcome:
									// 1 is a new like, and any other value shows the already-liked
									// notice. getInt also accepts a numeric string, so both reads
									// succeed for "1". An exception on one element is swallowed
									// and the loop moves on to the next element.
									for (int i = 0; i < jsonArray.length(); i++) {

										int isLike = -1;

										try {

											String like = jsonArray
													.getJSONObject(i).getString(
															"post");

											isLike = jsonArray.getJSONObject(i)
													.getInt("post");

											Logging.show("1 " + like + "  2 "
													+ isLike);

											if (isLike == 1) {

												DialogFactory dialog = new DialogFactory(
														KstarDetailTweetActivity.this
																.getParent(),
														KstarDetailTweetActivity.this
																.getParent()
																.getString(
																		R.string.dialog_notice),
														getString(R.string.star_like_plus),
														DialogFactory.DIALOG_OK);

												dialog.show();
												dialog.setOnDialogResponse(new DialogResponse() {

													@Override
													public void onPostiveClick() {
													}

													@Override
													public void onNegativeClick() {
													}

													// The refresh runs from the notice's onNeutralClick:
													// it reloads the whole star list and then shows the
													// new count for finalStarId.
													@Override
													public void onNeutralClick() {
														DialogProgress
																.showProgress(KstarDetailTweetActivity.this
																		.getParent());

														JsonAsyncHttpClient client = new JsonAsyncHttpClient();
														client.requestHttpClient(RequestUrl
																.getStarListURL());
														client.setOnJsonResponse(new JsonResponse() {
															@Override
															public void onStart() {
															}

															@Override
															public void onSuccess(
																	JSONArray jsonArray,
																	int responceCode) {

																DialogProgress
																		.cancelProgress(KstarDetailTweetActivity.this
																				.getParent());

																if (jsonArray != null) {

																	try {

																		// The shared star list is emptied first, then
																		// rebuilt from the response, where each element's
																		// "post" holds a JSON object encoded as a string. A
																		// JSONException stops parsing at that element and
																		// keeps the entries read so far; the count is shown
																		// either way.
																		if (app.starDataList != null
																				&& app.starDataList
																						.size() > 0) {
																			app.starDataList
																					.clear();
																		}

																		for (int i = 0; i < jsonArray
																				.length(); i++) {

																			JSONObject sub = new JSONObject(
																					jsonArray
																							.getJSONObject(
																									i)
																							.getString(
																									"post"));

																			app.starDataList
																					.add(new StarDataItem(
																							sub.getInt("TwitUserTableId"),
																							sub.getInt("TwitUserId"),
																							sub.getString("EngName"),
																							sub.getString("KorName"),
																							sub.getString("TwitStarImageUrl"),
																							sub.getInt("LikeCount")));
																		}

																	} catch (JSONException e) {

																	}
																}

																((TextView) findViewById(R.id.detailLikeCountTextView))
																		.setText(""
																				+ app.getStarLikeCount(finalStarId));
															}

															@Override
															public void onFailure(
																	Throwable e,
																	String msg) {

																DialogProgress
																		.cancelProgress(KstarDetailTweetActivity.this
																				.getParent());

																DialogFactory dialog = new DialogFactory(
																		KstarDetailTweetActivity.this
																				.getParent(),
																		getString(R.string.dialog_notice),
																		getString(R.string.network_server_no_response),
																		DialogFactory.DIALOG_RETRY_CLOSE);
																dialog.show();
																dialog.setOnDialogResponse(new DialogResponse() {

																	@Override
																	public void onPostiveClick() {
																	}

																	@Override
																	public void onNeutralClick() {
																	}

																	@Override
																	public void onNegativeClick() {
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

												DialogFactory dialog = new DialogFactory(
														KstarDetailTweetActivity.this
																.getParent(),
														KstarDetailTweetActivity.this
																.getParent()
																.getString(
																		R.string.dialog_notice),
														getString(R.string.star_like_already),
														DialogFactory.DIALOG_OK);

												dialog.show();
												dialog.setOnDialogResponse(new DialogResponse() {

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

										} catch (Exception e) {
										}

									}

								}
							}

							@Override
							public void onFailure(Throwable e, String msg) {

								// A failed like request only closes the progress spinner and shows
								// no message.
								DialogProgress
										.cancelProgress(KstarDetailTweetActivity.this
												.getParent());
							}

							@Override
							public void onFinish() {
							}

						});

					}
				});

		// Order matters: setInitialData2 sets twitID, which the bookmark check URL needs. The
		// server's answer then replaces the icon that was chosen from the local database.
		setInitialData2();
		setCheckAddMyStarToAppServer();
	}

	/**
	 * Copies the tapped tweet from the list chosen by tabNumber into the fields and views. A click
	 * position of 0 or more selects that list, and a negative one falls back to setSelStarData;
	 * tab 1 always reads selTweetList. Afterwards the method sets the bookmark icon from the local
	 * table. If the network is reachable, it counts a view and loads the pictures; offline, it
	 * only shows a notice and loads no pictures.
	 */
	private void setInitialData2() {

		switch (tabNumber) {
		case 0:

			if (app.newTweetItemClickPosition >= 0) {

				// position, twitID and starID must be set here before setStarName, the bookmark
				// lookup and the view counter below use them; dates are formatted by LocaleManager
				// for the default locale.
				position = app.newTweetItemClickPosition;
				twitID = app.newTweetList.get(position).getTwitId();
				starID = app.newTweetList.get(position)
						.getStarWebId();
				((TextView) findViewById(R.id.newtweet_korean))
						.setText(app.newTweetList.get(position)
								.getText());
				((TextView) findViewById(R.id.newtweet_english))
						.setText(app.newTweetList.get(position)
								.getTextEng());
				((TextView) findViewById(R.id.newtweet_postdate))
						.setText(LocaleManager.getDateForamt(
								Locale.getDefault(), app.newTweetList
										.get(position).getPostDate(), true));
				((TextView) findViewById(R.id.detailLikeCountTextView))
						.setText("" + app.getStarLikeCount(starID));

				setStarName(app.getStarNameByWebId(starID),
						app.getStarKorNameByWebId(starID));

				profileImageUrl = app.newTweetList.get(position)
						.getStarImageUrl();
				attachedImageUrl = app.newTweetList.get(position)
						.getMediaUrl();

			} else {
				setSelStarData();
			}

			break;

		case 1:

			if (app.selTweetItemClickPosition >= 0) {

				position = app.selTweetItemClickPosition;
				twitID = app.selTweetList.get(position).getTwitId();
				starID = app.selTweetList.get(position)
						.getStarWebId();
				((TextView) findViewById(R.id.newtweet_korean))
						.setText(app.selTweetList.get(position)
								.getText());
				((TextView) findViewById(R.id.newtweet_english))
						.setText(app.selTweetList.get(position)
								.getTextEng());
				((TextView) findViewById(R.id.newtweet_postdate))
						.setText(LocaleManager.getDateForamt(
								Locale.getDefault(), app.selTweetList
										.get(position).getPostDate(), true));
				((TextView) findViewById(R.id.detailLikeCountTextView))
						.setText("" + app.getStarLikeCount(starID));

				setStarName(app.getStarNameByWebId(starID),
						app.getStarKorNameByWebId(starID));
			}

			profileImageUrl = app.selTweetList.get(position)
					.getStarImageUrl();
			attachedImageUrl = app.selTweetList.get(position)
					.getMediaUrl();

			break;

		case 2:

			if (app.myTweetItemClickPosition >= 0) {

				position = app.myTweetItemClickPosition;
				twitID = app.myTweetList.get(position).getTwitId();
				starID = app.myTweetList.get(position).getStarWebId();
				((TextView) findViewById(R.id.newtweet_korean))
						.setText(app.myTweetList.get(position)
								.getText());
				((TextView) findViewById(R.id.newtweet_english))
						.setText(app.myTweetList.get(position)
								.getTextEng());
				((TextView) findViewById(R.id.newtweet_postdate))
						.setText(LocaleManager.getDateForamt(
								Locale.getDefault(), app.myTweetList
										.get(position).getPostDate(), true));
				((TextView) findViewById(R.id.detailLikeCountTextView))
						.setText("" + app.getStarLikeCount(starID));

				setStarName(app.getStarNameByWebId(starID),
						app.getStarKorNameByWebId(starID));

				profileImageUrl = app.myTweetList.get(position)
						.getStarImageUrl();
				attachedImageUrl = app.myTweetList.get(position)
						.getMediaUrl();

			} else {
				setSelStarData();
			}

			break;

		case 3:

			if (app.rankTweetItemClickPosition >= 0) {

				position = app.rankTweetItemClickPosition;
				// Rank tweets pass getTwitId through String.valueOf, unlike the other three lists.
				twitID = String.valueOf(app.rankTweetList
						.get(position).getTwitId());
				starID = app.rankTweetList.get(position)
						.getStarWebId();
				((TextView) findViewById(R.id.newtweet_korean))
						.setText(app.rankTweetList.get(position)
								.getText());
				((TextView) findViewById(R.id.newtweet_english))
						.setText(app.rankTweetList.get(position)
								.getTextEng());
				((TextView) findViewById(R.id.newtweet_postdate))
						.setText(LocaleManager.getDateForamt(
								Locale.getDefault(),
								app.rankTweetList.get(position)
										.getPostDate(), true));
				((TextView) findViewById(R.id.detailLikeCountTextView))
						.setText("" + app.getStarLikeCount(starID));

				setStarName(app.getStarNameByWebId(starID),
						app.getStarKorNameByWebId(starID));

				profileImageUrl = app.rankTweetList.get(position)
						.getStarImageUrl();
				attachedImageUrl = app.rankTweetList.get(position)
						.getMediaUrl();

			} else {
				setSelStarData();
			}

			break;

		default:
			break;
		}

		Logging.show("fromTab : " + tabNumber + " twitID : " + twitID
				+ " starID : " + starID);

		// The local bookmark table picks the first icon, and setCheckAddMyStarToAppServer later
		// overrides it with the server's answer.
		if (MyKStarTweetListDB.getInstance().getExistMyTweet(twitID) == true) {
			((Button) findViewById(R.id.new_tweet_btn_addtolist))
					.setBackgroundResource(R.drawable.detail_bookmark_on);
		} else {
			((Button) findViewById(R.id.new_tweet_btn_addtolist))
					.setBackgroundResource(R.drawable.detail_bookmark_off);
		}

		/** Check Network State **/
		if (NetworkState.isNetworkReachable(getParent()) == true) {
			Logging.show(TelephoneState.getPhoneDeivceId(getParent()) + "  "
					+ this.twitID);
			// Registers one view of this tweet for this device id.
			TweetCounterManager.getInstance().setTweetCountUp(
					TelephoneState.getPhoneDeivceId(getParent()), this.twitID);

			/** Set Star Image View **/
			setStarImage();

		} else {

			/** Network Disconnected **/
			DialogFactory dialog = new DialogFactory(getParent(),
					getString(R.string.dialog_notice),
					getString(R.string.network_disconnected), DialogFactory.DIALOG_OK_NOT_RESPONSE);
			dialog.show();
		}
	}

	/**
	 * Fallback that loads the tweet at selTweetItemClickPosition from selTweetList. Unlike the
	 * other paths, it shows the post date exactly as stored, without LocaleManager formatting. The
	 * image URLs are read after the if, from whatever position holds at that point.
	 */
	private void setSelStarData() {

		if (app.selTweetItemClickPosition >= 0) {

			position = app.selTweetItemClickPosition;
			twitID = app.selTweetList.get(position).getTwitId();
			starID = app.selTweetList.get(position).getStarWebId();
			((TextView) findViewById(R.id.newtweet_korean))
					.setText(app.selTweetList.get(position).getText());
			((TextView) findViewById(R.id.newtweet_english))
					.setText(app.selTweetList.get(position).getTextEng());
			((TextView) findViewById(R.id.newtweet_postdate))
					.setText(app.selTweetList.get(position).getPostDate());
			((TextView) findViewById(R.id.detailLikeCountTextView))
					.setText("" + app.getStarLikeCount(starID));

			setStarName(app.getStarNameByWebId(starID),
					app.getStarKorNameByWebId(starID));
		}

		profileImageUrl = app.selTweetList.get(position).getStarImageUrl();
		attachedImageUrl = app.selTweetList.get(position).getMediaUrl();

	}

	/**
	 * Splits each name at its first underscore into team and star parts. "TeamA_Star" shows TeamA
	 * and Star with the divider visible, and "A_B_C" gives A and B_C. A name without an underscore
	 * fills only the team field and hides the divider. English and Korean names are handled alike,
	 * and both arguments must be non-null because contains is called on them.
	 */
	private void setStarName(String engName, String korName) {

		if (engName.contains("_")) {
			((ImageView) findViewById(R.id.detailDivider))
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.detailTeamName)).setText(engName
					.substring(0, engName.indexOf("_")));
			((TextView) findViewById(R.id.detailStarName)).setText(engName
					.substring(engName.indexOf("_") + 1, engName.length()));
		} else {
			((ImageView) findViewById(R.id.detailDivider))
					.setVisibility(View.GONE);
			((TextView) findViewById(R.id.detailTeamName)).setText(engName);
			((TextView) findViewById(R.id.detailStarName)).setText("");
		}

		if (korName.contains("_")) {
			((ImageView) findViewById(R.id.detailDividerKor))
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.detailTeamNameKor)).setText(korName
					.substring(0, korName.indexOf("_")));
			((TextView) findViewById(R.id.detailStarNameKor)).setText(korName
					.substring(korName.indexOf("_") + 1, korName.length()));
		} else {
			((ImageView) findViewById(R.id.detailDividerKor))
					.setVisibility(View.GONE);
			((TextView) findViewById(R.id.detailTeamNameKor)).setText(korName);
			((TextView) findViewById(R.id.detailStarNameKor)).setText("");
		}

	}

	/**
	 * Loads the profile picture, then takes the tweet pictures from one of two sources. A media
	 * URL that is neither empty nor the text "null" fills the first slot on its own. Otherwise,
	 * each URL found in the tweet's text, chosen by the same tab rules as setInitialData2, gets a
	 * slot and a GetOriginalImgAddressTask that resolves the real picture address.
	 */
	private void setStarImage() {

		Logging.show("profileImageUrl : " + profileImageUrl
				+ "  attachedImageUrl : " + attachedImageUrl);

		if (profileImageUrl != null && profileImageUrl.length() > 0) {
			imageLoader.DisplayImage(profileImageUrl, R.drawable.icon_back,
					(ImageView) findViewById(R.id.new_tweet_img_starimg));
		}

		// Slots 2 to 5 are hidden and their click listeners removed, so only the first picture
		// opens the viewer.
		if (!attachedImageUrl.equals("null") && attachedImageUrl.length() > 0) {
			Logging.show("Added Exist URL");
			imageLoader.DisplayImage(attachedImageUrl, R.drawable.icon_back,
					(ImageView) findViewById(R.id.starImg1));

			// The media URL becomes the only entry the picture viewer receives.
			clickImageAddr.add(attachedImageUrl);

			((RelativeLayout) findViewById(R.id.starImgLayout))
					.setVisibility(View.VISIBLE);

			((ImageView) findViewById(R.id.starImg1))
					.setVisibility(View.VISIBLE);
			findViewById(R.id.starImg2).setVisibility(View.GONE);
			findViewById(R.id.starImg3).setVisibility(View.GONE);
			findViewById(R.id.starImg4).setVisibility(View.GONE);
			findViewById(R.id.starImg5).setVisibility(View.GONE);

			findViewById(R.id.starImg2).setOnClickListener(null);
			findViewById(R.id.starImg3).setOnClickListener(null);
			findViewById(R.id.starImg4).setOnClickListener(null);
			findViewById(R.id.starImg5).setOnClickListener(null);

		} else {

			Logging.show("Added Nothing URL");

			ArrayList<String> tmpList = new ArrayList<String>();

			switch (tabNumber) {
			case 0:

				if (app.newTweetItemClickPosition >= 0) {
					// Links are taken from getText of the chosen item, the same text shown in the
					// first text view.
					tmpList = GetURLString.getUrl(app.newTweetList
							.get(position).getText());
				} else {
					tmpList = GetURLString.getUrl(app.selTweetList
							.get(position).getText());
				}
				break;

			case 1:
				tmpList = GetURLString.getUrl(app.selTweetList
						.get(position).getText());
				break;

			case 2:

				if (app.myTweetItemClickPosition >= 0) {
					tmpList = GetURLString.getUrl(app.myTweetList
							.get(position).getText());
				} else {
					tmpList = GetURLString.getUrl(app.selTweetList
							.get(position).getText());
				}
				break;

			case 3:

				if (app.rankTweetItemClickPosition >= 0) {
					tmpList = GetURLString.getUrl(app.rankTweetList
							.get(position).getText());
				} else {
					tmpList = GetURLString.getUrl(app.selTweetList
							.get(position).getText());
				}

				break;

			default:
				break;
			}

			Logging.show("Added ImageUrl = " + tmpList.toString());

			// Only non-empty links are kept, and each shows the slot matching its index in
			// tmpList. A link past the fifth still gets an entry and a task, but no visible slot
			// of its own.
			if (tmpList.size() > 0) {

				for (int i = 0; i < tmpList.size(); i++) {

					// clickImageAddr gets the raw link now, so the viewer has an entry for the
					// slot even before the task replaces it with the resolved address.
					if (tmpList.get(i) != null && tmpList.get(i).length() > 0) {
						Logging.show("Tweet Link :" + tmpList.get(i));
						clickImageAddr.add(tmpList.get(i));

						switch (i) {
						case 0:
							((ImageView) findViewById(R.id.starImg1))
									.setVisibility(View.VISIBLE);
							break;

						case 1:
							((ImageView) findViewById(R.id.starImg2))
									.setVisibility(View.VISIBLE);
							break;

						case 2:
							((ImageView) findViewById(R.id.starImg3))
									.setVisibility(View.VISIBLE);
							break;

						case 3:
							((ImageView) findViewById(R.id.starImg4))
									.setVisibility(View.VISIBLE);
							break;

						case 4:
							((ImageView) findViewById(R.id.starImg5))
									.setVisibility(View.VISIBLE);
							break;

						default:
							break;
						}

						// Each task receives the link and its index, so a single-address result
						// can land in the matching slot.
						GetOriginalImgAddressTask task = new GetOriginalImgAddressTask(
								i, tmpList.get(i));
						task.execute(new Void[0]);
					}
				}
			}
		}

	}

	/**
	 * Resolves one link from the tweet text to picture addresses in the background, then shows
	 * them on the main thread. A result containing commas holds several addresses: up to five are
	 * shown from slot 1, and they replace clickImageAddr entirely. A single address patches only
	 * the slot at index. Tasks can finish in any order, so a later single result may overwrite a
	 * slot filled earlier by a comma list.
	 */
	private class GetOriginalImgAddressTask extends
			AsyncTask<Void, Void, String> {

		private String tweetLinkURL = null;
		private int index = 0;

		public GetOriginalImgAddressTask(int imageIndex, String address) {
			this.index = imageIndex;
			this.tweetLinkURL = address;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Void... params) {

			// HtmlParser receives the link and the tweet id. A null result changes no picture, but
			// attachedImageUrl still becomes null.
			return HtmlParser.findImageAdddressFromHTML(tweetLinkURL, twitID);
		}

		@Override
		protected void onPostExecute(String result) {

			Logging.show("Find OriginImageAddress :" + result);

			attachedImageUrl = result;

			if (attachedImageUrl != null) {

				if (attachedImageUrl.contains(",")) {

					ArrayList<String> tmpImageAddress = new ArrayList<String>();
					StringTokenizer st = new StringTokenizer(attachedImageUrl,
							",");

					while (st.hasMoreTokens()) {
						tmpImageAddress.add(st.nextToken());
					}

					// Seven addresses, for example, show only the first five.
					int size = tmpImageAddress.size();
					if (size > 5) {
						size = 5;
					}

					if (size > 0) {

						((RelativeLayout) findViewById(R.id.starImgLayout))
								.setVisibility(View.VISIBLE);

						// Clearing drops the unresolved text links, so clickImageAddr lines up
						// with the views starting at index 0.
						if (clickImageAddr.size() > 0) {
							clickImageAddr.clear();
						}

						for (int i = 0; i < size; i++) {

							Logging.show("clickImageAddr :" + tmpImageAddress.get(i));
							clickImageAddr.add(tmpImageAddress.get(i));
							imgView[i].setVisibility(View.VISIBLE);
							imageLoader.DisplayImage(tmpImageAddress.get(i), R.drawable.icon_back, imgView[i]);
						}
					}

				} else {

					if (attachedImageUrl != null && attachedImageUrl.length() > 0) {

						// set needs clickImageAddr to already hold an entry at index; setStarImage
						// adds entries for the non-empty links before it starts their tasks.
						switch (index) {
						case 0:
							clickImageAddr.set(0, attachedImageUrl);
							imageLoader.DisplayImage(attachedImageUrl, R.drawable.icon_back, (ImageView) findViewById(R.id.starImg1));
							break;
						case 1:
							clickImageAddr.set(1, attachedImageUrl);
							imageLoader.DisplayImage(attachedImageUrl, R.drawable.icon_back, (ImageView) findViewById(R.id.starImg2));
							break;
						case 2:
							clickImageAddr.set(2, attachedImageUrl);
							imageLoader.DisplayImage(attachedImageUrl, R.drawable.icon_back, (ImageView) findViewById(R.id.starImg3));
							break;
						case 3:
							clickImageAddr.set(3, attachedImageUrl);
							imageLoader.DisplayImage(attachedImageUrl, R.drawable.icon_back, (ImageView) findViewById(R.id.starImg4));
							break;
						case 4:
							clickImageAddr.set(4, attachedImageUrl);
							imageLoader.DisplayImage(attachedImageUrl, R.drawable.icon_back, (ImageView) findViewById(R.id.starImg5));
							break;
						default:
							break;
						}

						findViewById(R.id.starImgLayout).setVisibility(View.VISIBLE);
					}
				}
			}

		}
	}

	/**
	 * For Click Event
	 */ 
	@Override
	public void onClick(View v) {

		// Handles the bookmark button and the five picture views. The profile picture is also
		// registered to this listener, but it has no case here, so its taps fall to default and do
		// nothing.
		switch (v.getId()) {

		case R.id.new_tweet_btn_addtolist:

			// Without a login, the login screen opens in this tab group, on this tab's stack.
			if (app.isMemberLoggedIn) {

				// memId is captured on each tap, so the add and delete URLs use whoever is logged
				// in at that moment.
				memId = String.valueOf(app.KstarLoggedInMemberId);
				if (isBookMarkAdded == true) {
					DialogFactory dialog = new DialogFactory(getParent(),
									getString(R.string.dialog_notice),
									getString(R.string.kstar_detail_delete_post),
									DialogFactory.DIALOG_YES_NO);
					dialog.show();
					dialog.setOnDialogResponse(new DialogResponse() {

						@Override
						public void onPostiveClick() {
							setDelMyStarToAppServer();
						}

						@Override
						public void onNegativeClick() {
						}

						@Override
						public void onNeutralClick() {
						}
					});

				} else {
					/**
					 * Add To User's Account //
					 */
					setAddMyStarToAppServer();
				}

			} else {

				// getParent() must be a KstarTabGroupActivity for this cast to succeed; a null
				// parent means no login screen opens.
				KstarTabGroupActivity parentActivity = (KstarTabGroupActivity) this
						.getParent();
				if (parentActivity != null) {
					parentActivity.startChildActivity(parentActivity, tabNumber,
							"KstarUserLoginActivity");
				}

			}

			break;

		case R.id.starImg1:

			/**
			 * Move To Detail Picture View //
			 */

			Intent intent1 = new Intent(this,
					KstarDetailTweetImageActivity.class);
			// Every picture sends the same full list, a 1-based index, and the team name text as
			// StarName. The first picture sends the plain tweet id, while the others append their
			// slot number, so tweet "123" opened at picture 3 sends "123_3".
			intent1.putExtra("ImageUrl", clickImageAddr);
			intent1.putExtra("ImageUrlIndex", 1);
			intent1.putExtra(
					"StarName",
					((TextView) findViewById(R.id.detailTeamName)).getText()
							.toString());
			intent1.putExtra("TwitId", twitID);
			startActivity(intent1);

			break;

		case R.id.starImg2:

			/**
			 * Move To Detail Picture View //
			 */

			Intent intent2 = new Intent(this,
					KstarDetailTweetImageActivity.class);

			intent2.putExtra("ImageUrl", clickImageAddr);
			intent2.putExtra("ImageUrlIndex", 2);
			intent2.putExtra(
					"StarName",
					((TextView) findViewById(R.id.detailTeamName)).getText()
							.toString());

			intent2.putExtra("TwitId", this.twitID + "_2");
			startActivity(intent2);

			break;

		case R.id.starImg3:

			/**
			 * Move To Detail Picture View //
			 */

			Intent intent3 = new Intent(this,
					KstarDetailTweetImageActivity.class);
			intent3.putExtra("ImageUrl", clickImageAddr);
			intent3.putExtra("ImageUrlIndex", 3);
			intent3.putExtra(
					"StarName",
					((TextView) findViewById(R.id.detailTeamName)).getText()
							.toString());

			intent3.putExtra("TwitId", this.twitID + "_3");
			startActivity(intent3);

			break;

		case R.id.starImg4:

			/**
			 * Move To Detail Picture View //
			 */

			Intent intent4 = new Intent(this,
					KstarDetailTweetImageActivity.class);

			intent4.putExtra("ImageUrl", clickImageAddr);
			intent4.putExtra("ImageUrlIndex", 4);
			intent4.putExtra(
					"StarName",
					((TextView) findViewById(R.id.detailTeamName)).getText()
							.toString());

			intent4.putExtra("TwitId", this.twitID + "_4");
			startActivity(intent4);

			break;

		case R.id.starImg5:

			/**
			 * Move To Detail Picture View //
			 */

			Intent intent5 = new Intent(this,
					KstarDetailTweetImageActivity.class);

			intent5.putExtra("ImageUrl", clickImageAddr);
			intent5.putExtra("ImageUrlIndex", 5);
			intent5.putExtra(
					"StarName",
					((TextView) findViewById(R.id.detailTeamName)).getText()
							.toString());

			intent5.putExtra("TwitId", this.twitID + "_5");
			startActivity(intent5);

			break;

		default:
			break;
		}

	}

	/**
	 * Back is passed to the tab group instead of running the default, so this child does not
	 * finish itself; the group decides what back does.
	 */
	@Override
	public void onBackPressed() {
		getParent().onBackPressed();
	}

	/**
	 * Saves the current tweet into the local bookmark table using the texts shown on screen, turns
	 * the icon on, then restarts tab 2's child as KstarMyKTweetActivity so its bookmark list is
	 * rebuilt. DialogProgress.isActived stays false while that restart runs and is set back to
	 * true afterwards.
	 */
	private void setAddMyStarSQLiteDB() {

		/**
		 * MyKStarTweetListDB INSTANCE Add bookmarkList in Local SQLiteDB
		 */
		MyKStarTweetListDB.getInstance().insertMyKStarListItem(this.starID, 0,
				twitID,
				((TextView) findViewById(R.id.newtweet_korean)).getText().toString(),
				((TextView) findViewById(R.id.newtweet_english)).getText().toString(),
				((TextView) findViewById(R.id.newtweet_postdate)).getText().toString(), 0,
				profileImageUrl, attachedImageUrl);

		((Button) findViewById(R.id.new_tweet_btn_addtolist))
				.setBackgroundResource(R.drawable.detail_bookmark_on);

		DialogProgress.isActived = false;

		/** Set Initial My K( Bookmark ) **/
		if (app.mKstarTabGroup3Activity != null) {
			app.mKstarTabGroup3Activity.FinishTheActivity(2);
			app.mKstarTabGroup3Activity.startChildActivity(
					app.mKstarTabGroup3Activity, 2, "KstarMyKTweetActivity");
		}

		DialogProgress.isActived = true;

	}

	/**
	 * Asks the server whether this member has bookmarked twitID. Only the last element's "post"
	 * value counts: 0 turns the icon off and 1 turns it on. Any other value, including -1 after a
	 * parse error or an empty array, leaves the state unchanged. A failure offers a retry, which
	 * repeats the whole check.
	 */
	private void setCheckAddMyStarToAppServer() {

		DialogProgress.showProgress(getParent());

		String requestUrl = "";
		// Uses the numeric member id from the application rather than memId, which is still unset
		// when this runs from onCreate.
		requestUrl = RequestUrl.getBookmarkCheckURL(app.KstarLoggedInMemberId, twitID);
				
				Logging.show("check bookmark requestUrl : " + requestUrl);

		JsonAsyncHttpClient client = new JsonAsyncHttpClient();
		client.requestHttpClient(requestUrl);
		client.setOnJsonResponse(new JsonResponse() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(JSONArray jsonArray, int responceCode) {

				DialogProgress.cancelProgress(KstarDetailTweetActivity.this.getParent());

				int responseValue = -1;
				try {

					for (int i = 0; i < jsonArray.length(); i++) {
						responseValue = jsonArray.getJSONObject(i).getInt("post");
					}
					
				} catch (JSONException e) {
				}
				
				Logging.show("CheckAddMyStar responseValue : " + responseValue);

				if (responseValue == 0) {

					isBookMarkAdded = false;
					((Button) findViewById(R.id.new_tweet_btn_addtolist))
							.setBackgroundResource(R.drawable.detail_bookmark_off);
				}

				if (responseValue == 1) {

					isBookMarkAdded = true;
					((Button) findViewById(R.id.new_tweet_btn_addtolist))
							.setBackgroundResource(R.drawable.detail_bookmark_on);
				}
				
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				DialogProgress.cancelProgress(KstarDetailTweetActivity.this.getParent());

				DialogFactory dialog = new DialogFactory(getParent(),
						getString(R.string.dialog_notice),
						getString(R.string.network_server_no_response), DialogFactory.DIALOG_RETRY_CLOSE);
				dialog.show();
				dialog.setOnDialogResponse(new DialogResponse() {

					@Override
					public void onPostiveClick() {
						setCheckAddMyStarToAppServer();
					}

					@Override
					public void onNeutralClick() {
					}

					@Override
					public void onNegativeClick() {
					}
				});
			}

		});
	}

	/**
	 * Send AddMyStar Request to AppServer //
	 */
	private void setAddMyStarToAppServer() {

		// Sends the add request built from memId, twitID and starID. The last element's
		// "ResponceCode" decides the result: 1 and 3 are both treated as added and show the same
		// notice, whose neutral callback rebuilds tab 2's bookmark list. Other codes change
		// nothing. A failure offers a retry, which resends the same request.
		DialogProgress.showProgress(getParent());

		String requestUrl = "";
		requestUrl = RequestUrl.setAddMyStarURL(memId, twitID, this.starID);
		Logging.show("added requestUrl : " + requestUrl);

		JsonAsyncHttpClient client = new JsonAsyncHttpClient();
		client.requestHttpClient(requestUrl);
		client.setOnJsonResponse(new JsonResponse() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(JSONArray jsonArray, int responceCode) {

				DialogProgress.cancelProgress(KstarDetailTweetActivity.this.getParent());
				int responseValue = -1;
				try {

					for (int i = 0; i < jsonArray.length(); i++) {
						responseValue = jsonArray.getJSONObject(i).getInt(
								"ResponceCode");

					}

				} catch (JSONException e) {
				}

				Logging.show("responseValue : " + responseValue);
				if (responseValue == 1) {

					isBookMarkAdded = true;
					((Button) findViewById(R.id.new_tweet_btn_addtolist))
							.setBackgroundResource(R.drawable.detail_bookmark_on);

					DialogFactory dialog = new DialogFactory(getParent(),
							getString(R.string.dialog_notice),
							getString(R.string.kstar_detail_added_post), DialogFactory.DIALOG_OK);
					dialog.show();
					dialog.setOnDialogResponse(new DialogResponse() {

						@Override
						public void onPostiveClick() {
						}

						@Override
						public void onNegativeClick() {
						}

						@Override
						public void onNeutralClick() {

							/** Set Initial My K( Bookmark ) **/
							DialogProgress.isActived = false;

							if (app.mKstarTabGroup3Activity != null) {
								app.mKstarTabGroup3Activity
										.FinishTheActivity(2);
								app.mKstarTabGroup3Activity.startChildActivity(
										app.mKstarTabGroup3Activity,
										2,
										"KstarMyKTweetActivity");
							}
							DialogProgress.isActived = true;
						}
					});
				}

				if (responseValue == 3) {

					isBookMarkAdded = true;
					((Button) findViewById(R.id.new_tweet_btn_addtolist))
							.setBackgroundResource(R.drawable.detail_bookmark_on);

					DialogFactory dialog = new DialogFactory(getParent(),
							getString(R.string.dialog_notice),
							getString(R.string.kstar_detail_added_post), DialogFactory.DIALOG_OK);
					dialog.show();
					dialog.setOnDialogResponse(new DialogResponse() {

						@Override
						public void onPostiveClick() {
						}

						@Override
						public void onNegativeClick() {
						}

						@Override
						public void onNeutralClick() {
							DialogProgress.isActived = false;
							/** Set Initial My K( Bookmark ) **/
							if (app.mKstarTabGroup3Activity != null) {
								app.mKstarTabGroup3Activity
										.FinishTheActivity(2);
								app.mKstarTabGroup3Activity
										.startChildActivity(
												app.mKstarTabGroup3Activity,
												2,
												"KstarMyKTweetActivity");
							}
							DialogProgress.isActived = true;

						}
					});

				}

			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				DialogProgress.cancelProgress(KstarDetailTweetActivity.this.getParent());
				DialogFactory dialog = new DialogFactory(getParent(),
						getString(R.string.dialog_notice),
						getString(R.string.network_server_no_response), DialogFactory.DIALOG_RETRY_CLOSE);
				dialog.show();
				dialog.setOnDialogResponse(new DialogResponse() {

					@Override
					public void onPostiveClick() {
						setAddMyStarToAppServer();
					}

					@Override
					public void onNeutralClick() {
					}

					@Override
					public void onNegativeClick() {
					}
				});
			}

			@Override
			public void onFinish() {
			}

		});

	}

	/**
	 * Delete Request Database in Local DB //
	 */
	private void setDelMyStarSQLiteDB() {

		/**
		 * MyKStarTweetListDB INSTANCE Delete bookmarkList in Local SQLiteDB
		 */
		MyKStarTweetListDB.getInstance().deleteMykStarListDBWithTweetId(twitID);
		((Button) findViewById(R.id.new_tweet_btn_addtolist))
				.setBackgroundResource(R.drawable.detail_bookmark_off);

		// Removes the tweet from the local bookmark table and turns the icon off. It then restarts
		// tab 2's child as KstarMyKTweetActivity and tab 0's child as KstarNewTweetActivity, with
		// DialogProgress.isActived false during both restarts.
		DialogProgress.isActived = false;

		/** Set Initial My K( Bookmark ) **/
		if (app.mKstarTabGroup3Activity != null) {
			app.mKstarTabGroup3Activity
					.FinishTheActivity(2);
			app.mKstarTabGroup3Activity.startChildActivity(
					app.mKstarTabGroup3Activity,
					2, "KstarMyKTweetActivity");
		}

		// Reload //
		if (app.mKstarTabGroup1Activity != null) {
			app.mKstarTabGroup1Activity
					.FinishTheActivity(0);
			app.mKstarTabGroup1Activity.startChildActivity(
					app.mKstarTabGroup1Activity,
					0, "KstarNewTweetActivity");
		}

		DialogProgress.isActived = true;

	}

	/**
	 * Delete Request DB in App Server //
	 */
	private void setDelMyStarToAppServer() {

		// Sends the delete request. Only code 1 clears the bookmark state and icon and rebuilds
		// tab 2; any other code leaves both unchanged. On failure, the dialog is of type
		// DIALOG_OK_NOT_RESPONSE, and its positive callback resends the request.
		DialogProgress.showProgress(getParent());

		String requestUrl = "";
		requestUrl = RequestUrl.setDelMyStarURL(memId, twitID, this.starID);
		Logging.show("delete requestUrl : " + requestUrl);

		JsonAsyncHttpClient client = new JsonAsyncHttpClient();
		client.requestHttpClient(requestUrl);
		client.setOnJsonResponse(new JsonResponse() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(JSONArray jsonArray, int responceCode) {
				DialogProgress.cancelProgress(KstarDetailTweetActivity.this.getParent());
				int responseValue = -1;

				try {

					for (int i = 0; i < jsonArray.length(); i++) {
						responseValue = jsonArray.getJSONObject(i).getInt(
								"ResponceCode");

					}

				} catch (JSONException e) {
				}

				if (responseValue == 1) {

					isBookMarkAdded = false;
					((Button) findViewById(R.id.new_tweet_btn_addtolist))
							.setBackgroundResource(R.drawable.detail_bookmark_off);

					DialogProgress.isActived = false;

					/** Set Initial My K( Bookmark ) **/
					if (app.mKstarTabGroup3Activity != null) {
						app.mKstarTabGroup3Activity
								.FinishTheActivity(2);
						app.mKstarTabGroup3Activity.startChildActivity(
								app.mKstarTabGroup3Activity,
								2,
								"KstarMyKTweetActivity");
					}
					DialogProgress.isActived = true;

				}

			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				DialogProgress.cancelProgress(KstarDetailTweetActivity.this.getParent());
				DialogFactory dialog = new DialogFactory(getParent(),
						getString(R.string.dialog_notice),
						getString(R.string.network_server_no_response), DialogFactory.DIALOG_OK_NOT_RESPONSE);
				dialog.show();
				dialog.setOnDialogResponse(new DialogResponse() {

					@Override
					public void onPostiveClick() {
						setDelMyStarToAppServer();
					}

					@Override
					public void onNeutralClick() {
					}

					@Override
					public void onNegativeClick() {
					}
				});
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Paired with onEndSession in onStop, so each visible period of this screen counts as one
		// analytics session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
	}

	/**
	 * Returns Twitter sharing to its initial state and clears the static tokens in Config, so the
	 * next tap on the button starts a new sign-in.
	 */
	public void setTwitterCanceled() {
		((Button) findViewById(R.id.detailTwitterButton))
				.setBackgroundResource(R.drawable.twitter_off_icon);
		isTwitterClicked = false;
		Config.twitToken = null;
		Config.twitSecretToken = null;
		isTwitRegistReady = false;
	}

	/**
	 * Stores the signed-in tokens in Config and marks sharing ready. The button was already turned
	 * on when sign-in was launched, so the next tap opens the share confirmation.
	 */
	public void setTwitterInfo(String token, String tokenSecret) {

		Config.twitToken = token;
		Config.twitSecretToken = tokenSecret;
		isTwitRegistReady = true;
	}

	/**
	 * Turns the button off and clears Config.isFacebookIntent, so that later results are not
	 * taken for Facebook's.
	 */
	public void setFacebookCanceled() {
		Logging.show("setFacebookCanceled");
		Config.isFacebookIntent = false;
		((Button) findViewById(R.id.detailFacebookButton))
				.setBackgroundResource(R.drawable.facebook_off_icon);
		isFaceBookClicked = false;
	}

	/**
	 * The static flags, not the request code, decide which flow a result belongs to, and Twitter
	 * is checked first. The Twitter flag is cleared after either outcome; the Facebook flag is
	 * cleared only by a cancel here or later by onCertificationComplete.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (Config.isTwitterIntent) {

			if (resultCode == Activity.RESULT_CANCELED) {
				setTwitterCanceled();
			} else {
				// A result that is not a cancel must carry an Intent, because its token and
				// tokenSecret extras are read from it directly.
				String token = data.getStringExtra("token");
				String tokenSecret = data.getStringExtra("tokenSecret");
				data.getStringExtra("nick");

				setTwitterInfo(token, tokenSecret);
			}

			Config.isTwitterIntent = false;

		} else if (Config.isFacebookIntent) {

			if (resultCode == Activity.RESULT_CANCELED) {
				setFacebookCanceled();
			} else {
				Logging.show("requestCode : " + requestCode + "  resultCode : "
						+ resultCode + "  data : " + data);
				switch (requestCode) {
				// Only the Facebook sign-in request code is forwarded to the active Session, with
				// the tab group as the activity; other codes are only logged.
				case Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE:
					Logging.show("DEFAULT_AUTHORIZE_ACTIVITY_CODE requestCode : "
							+ requestCode
							+ "  resultCode : "
							+ resultCode
							+ "  data : " + data);
					Session.getActiveSession().onActivityResult(getParent(),
							requestCode, resultCode, data);
					break;
				}
			}

		}
	}
}
