/*
 * Shows a star's fan board as a list that is filled page by page from the server, with an edit box
 * and buttons for writing, replying, liking, deleting and sharing. load() fetches a page into the
 * shared comments list, which BoardAdapter draws; scrolling to the end asks for the next page
 * until a short page marks the last one. Writing, a confirmed delete and a confirmed like or
 * take-back each go to the server and, when it reports success, reload page 1. A row's reply link
 * sets replyTo and the Facebook and Twitter buttons set the sharing flags; the next write() reads
 * all three. Twitter sign-in state lives in Config's static tokens, which the public set* methods
 * change from outside.
 */
package com.calnobex.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnobex.app.CalnoBexApplication;
import com.calnobex.app.KstarTabGroupActivity;
import com.calnobex.app.Json.JsonAsyncHttpClient;
import com.calnobex.app.Json.JsonAsyncHttpClient.JsonResponse;
import com.calnobex.app.Json.LogPointManager;
import com.calnobex.app.Json.RequestUrl;
import com.calnobex.app.R;
import com.calnobex.app.config.Config;
import com.calnobex.app.dialog.DialogFactory;
import com.calnobex.app.dialog.DialogFactory.DialogResponse;
import com.calnobex.app.dialog.DialogOneTime;
import com.calnobex.app.dialog.DialogProgress;
import com.calnobex.app.facebook.FacebookManager;
import com.calnobex.app.facebook.FacebookManager.OnFaceBookComplete;
import com.calnobex.app.helper.TelephoneState;
import com.calnobex.app.sharedpreferences.LocalStore;
import com.calnobex.app.toast.ToastFactory;
import com.calnobex.app.twitter.RegistAsyncTask;
import com.calnobex.app.twitter.TwitterActivity;
import com.facebook.Session;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A star's fan board, shown in the star space: the members' comments and replies, page by page,
 * newest first. A member writes a comment or a reply, deletes his own, and likes a comment or takes
 * the like back. A comment can also go out to Facebook and Twitter, which earns points once a day.
 * The view lives in the star space's tab group (parent), which also receives the sign-in results.
 */
public class KstarStarBoardView {
	private static final int BOARD_PAGE = 10;		// first-level comments per page, as the server sends them

	/**
	 * Must be a KstarTabGroupActivity, since loginFirst() casts it to one to open the login
	 * screen.
	 */
	private final Activity parent;
	private final CalnoBexApplication app;
	private final int starId;
	private final View view;
	private final ListView listView;
	private final EditText commentEditText;

	/**
	 * Comments and replies in one flat list, in the order the server sends them; a reply is marked
	 * by a non-zero ref_id. The adapter reads it directly, so each change is followed by
	 * notifyDataSetChanged().
	 */
	private final ArrayList<JSONObject> comments = new ArrayList<JSONObject>();
	private final BoardAdapter adapter = new BoardAdapter();
	/**
	 * The last page that loaded successfully; a failed load leaves it as it was, so the next
	 * scroll to the end asks for the same page again.
	 */
	private int page = 1;
	private boolean isLastPage = false;
	/**
	 * Stops loadNextPage() from starting a second request while one is pending. load(1) after a
	 * write, delete or like does not check it.
	 */
	private boolean isLoading = false;
	/** The comment a reply answers, or -1 for a new comment. */
	private int replyTo = -1;

	/**
	 * Read by share(); changed only through setFacebook() and setTwitter(), which also switch the
	 * button icons.
	 */
	private boolean isFacebookOn = false;
	private boolean isTwitterOn = false;

	public KstarStarBoardView(Activity activity, LayoutInflater inflater, Bundle savedInstanceState, int starTwitId) {
		parent = activity;
		app = (CalnoBexApplication) activity.getApplication();
		starId = starTwitId;
		view = inflater.inflate(R.layout.view_starboard, null);
		listView = (ListView) view.findViewById(R.id.starBoardListView);
		commentEditText = (EditText) view.findViewById(R.id.commentEditText);
		listView.setAdapter(adapter);

		// the next page comes when the list is scrolled to its end
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView v, int scrollState) {
				// The isEmpty check matters because with no items size() - 1 is -1 and any
				// position would pass. Example: with 14 rows and the last visible position at 13,
				// the next page is requested.
				if (scrollState == SCROLL_STATE_IDLE && v.getLastVisiblePosition() >= comments.size() - 1 && !comments.isEmpty()) {
					loadNextPage();
				}
			}

			@Override
			public void onScroll(AbsListView v, int first, int visible, int total) {}
		});

		view.findViewById(R.id.registerButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				write();
			}
		});
		view.findViewById(R.id.facebookButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				facebookClicked();
			}
		});
		view.findViewById(R.id.twitterButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				twitterClicked();
			}
		});

		// The flag counts as true until it is saved, so the intro appears on the first visit. Only
		// the confirm button clears it; closing the dialog shows it again next time.
		if (LocalStore.loadBooleanWithDefaultTrue(parent, LocalStore.KEY_DIALOG_STARBOARD)) {
			DialogOneTime intro = new DialogOneTime(parent, parent.getString(R.string.dialog_starboard_intro_state), null,
					true, parent.getString(R.string.dialog_starboard_intro_button_text), true);
			intro.show();
			intro.setOnDialogResponse(new DialogOneTime.DialogOneTimeResponse() {
				@Override
				public void onConfirmClick() {
					LocalStore.saveBoolean(parent, LocalStore.KEY_DIALOG_STARBOARD, false);
				}

				@Override
				public void onCloseClick() {}
			});
		}

		load(1);
	}

	public View getView() {
		return view;
	}

	/** Page 1 again replaces the list; a later page adds to it. */
	private void load(final int pageToLoad) {
		// Set before the request starts and cleared in both callbacks, so a page that never
		// answers blocks paging.
		isLoading = true;
		DialogProgress.showProgress(parent);
		JsonAsyncHttpClient client = new JsonAsyncHttpClient();
		client.requestHttpClient(RequestUrl.getStarBoardDataUrl(starId, pageToLoad));
		client.setOnJsonResponse(new JsonResponse() {
			@Override
			public void onSuccess(JSONArray posts, int responseCode) {
				DialogProgress.cancelProgress(parent);
				isLoading = false;
				// On a null reply the list and page stay unchanged.
				if (posts == null) return;
				// The list is cleared only once new data has arrived, so the old rows stay on
				// screen during a reload.
				if (pageToLoad == 1) comments.clear();
				int firstLevel = 0;
				for (int i = 0; i < posts.length(); i++) {
					try {
						// Each element's "post" field is a string holding the comment's JSON, so
						// it is parsed a second time. A malformed element is skipped and not
						// counted.
						JSONObject comment = new JSONObject(posts.getJSONObject(i).getString("post"));
						comments.add(comment);
						// Only first-level comments count toward the page size, because replies
						// come in addition to them. Example: 10 comments plus 4 replies give 14
						// rows and another page may follow; 7 comments mark the last page.
						if (comment.getInt("ref_id") == 0) firstLevel++;
					} catch (JSONException e) {
					}
				}
				page = pageToLoad;
				isLastPage = firstLevel < BOARD_PAGE;
				adapter.notifyDataSetChanged();
				view.findViewById(R.id.starBoardNothingTextView).setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailure(Throwable e, String response) {
				DialogProgress.cancelProgress(parent);
				isLoading = false;
				ToastFactory.show(parent, parent.getString(R.string.starboard_please_retry), Toast.LENGTH_SHORT);
			}

			@Override public void onStart() {}
			@Override public void onFinish() {}
		});
	}

	private void loadNextPage() {
		// A request already in flight is ignored without a message. On the last page the toast
		// appears each time the list comes to rest at its end.
		if (isLoading) return;
		if (isLastPage) {
			ToastFactory.show(parent, parent.getString(R.string.starboard_not_more_comment), Toast.LENGTH_SHORT);
		} else {
			load(page + 1);
		}
	}

	/** Guests are sent to the login in the current tab first. */
	private boolean loginFirst() {
		// Returns true when the caller must stop because the login screen has been opened instead.
		if (app.isMemberLoggedIn) return false;
		((KstarTabGroupActivity) parent).startChildActivity(parent, app.currentTabNumber, "KstarUserLoginActivity");
		return true;
	}

	private void write() {
		if (loginFirst()) return;
		final String text = commentEditText.getText().toString().trim();
		if (text.length() == 0) {
			ToastFactory.show(parent, parent.getString(R.string.starboard_fill_the_blank), Toast.LENGTH_SHORT);
			return;
		}
		// Only plain spaces are removed here, so the check counts every other character. Example:
		// "a b c d" leaves "abcd", 4 characters, and is refused; "ab cde" passes.
		if (text.replace(" ", "").length() < 5) {
			ToastFactory.show(parent, parent.getString(R.string.starboard_more_than_five_characters), Toast.LENGTH_SHORT);
			return;
		}
		DialogProgress.showProgress(parent);
		JsonAsyncHttpClient client = new JsonAsyncHttpClient();
		// replyTo -1 writes a new comment; any other value is the idx of the comment being
		// answered.
		client.requestHttpClient(RequestUrl.setStarBoardWrite(replyTo, starId, app.KstarLoggedInMemberEmail,
				app.KstarLoggedInMember, text));
		client.setOnJsonResponse(new JsonResponse() {
			@Override
			public void onSuccess(JSONArray posts, int responseCode) {
				DialogProgress.cancelProgress(parent);
				// A positive value means the comment was stored, -1 means the daily limit was
				// reached, and anything else is a failure.
				int idx = scalar(posts);
				if (idx > 0) {
					ToastFactory.show(parent, parent.getString(R.string.starboard_registered_comment), Toast.LENGTH_SHORT);
					commentEditText.setText("");
					commentEditText.setHint(parent.getString(R.string.starboard_write_comment));
					// Only a successful write resets the reply target and hint. After a failure
					// they stay, so the same reply can be sent again.
					replyTo = -1;
					// Sharing uses the text captured before the edit box was cleared.
					share(text);
					load(1);
				} else if (idx == -1) {
					ToastFactory.show(parent, parent.getString(R.string.starboard_write_five_registered_a_day), Toast.LENGTH_SHORT);
				} else {
					ToastFactory.show(parent, parent.getString(R.string.starboard_register_failed), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				DialogProgress.cancelProgress(parent);
				ToastFactory.show(parent, parent.getString(R.string.starboard_register_failed), Toast.LENGTH_SHORT);
			}

			@Override public void onStart() {}
			@Override public void onFinish() {}
		});
	}

	/** The last element's post, or 0. */
	private static int scalar(JSONArray posts) {
		// Each readable element overwrites the value, so the last element with an int "post" wins.
		// An unreadable last element leaves the earlier value in place. Example:
		// [{"post":3},{"post":7}] gives 7, and a null or empty array gives 0.
		int value = 0;
		for (int i = 0; posts != null && i < posts.length(); i++) {
			try {
				value = posts.getJSONObject(i).getInt("post");
			} catch (JSONException e) {
			}
		}
		return value;
	}

	/** Runs the request, then onDone with the reply's post (0 on a failure). */
	private void request(String url, final DoneResponse onDone) {
		DialogProgress.showProgress(parent);
		JsonAsyncHttpClient client = new JsonAsyncHttpClient();
		client.requestHttpClient(url);
		client.setOnJsonResponse(new JsonResponse() {
			@Override
			public void onSuccess(JSONArray posts, int responseCode) {
				DialogProgress.cancelProgress(parent);
				onDone.done(scalar(posts));
			}

			@Override
			public void onFailure(Throwable e, String response) {
				DialogProgress.cancelProgress(parent);
				onDone.done(0);
			}

			@Override public void onStart() {}
			@Override public void onFinish() {}
		});
	}

	private interface DoneResponse {
		void done(int result);
	}

	/** Asks question; Yes runs yes. */
	private void confirm(int question, final Runnable yes) {
		// Only Yes does anything; No and the neutral button just close the dialog.
		DialogFactory dialog = new DialogFactory(parent, parent.getString(R.string.dialog_notice), parent.getString(question), DialogFactory.DIALOG_YES_NO);
		dialog.show();
		dialog.setOnDialogResponse(new DialogResponse() {
			@Override public void onPostiveClick() { yes.run(); }
			@Override public void onNegativeClick() {}
			@Override public void onNeutralClick() {}
		});
	}

	/**
	 * No login check is made here, because the adapter shows the delete button only for the
	 * logged-in member's own comments.
	 */
	private void delete(final int idx) {
		confirm(R.string.starboard_delete_comment_question, new Runnable() {
			public void run() {
				request(RequestUrl.setStarBoardDelete(idx, app.KstarLoggedInMemberEmail), new DoneResponse() {
					public void done(int result) {
						ToastFactory.show(parent, parent.getString(result == 1 ? R.string.starboard_delete_comment
								: R.string.starboard_delete_failed), Toast.LENGTH_SHORT);
						if (result == 1) load(1);
					}
				});
			}
		});
	}

	/** A like, or taking back the like given before. */
	private void like(final int idx) {
		// Two requests are made: the first asks whether this member already liked the comment (1
		// means yes), and the answer picks both the question and the request that follows. user is
		// read once, so both requests carry the same email.
		if (loginFirst()) return;
		final String user = app.KstarLoggedInMemberEmail;
		request(RequestUrl.setStarBoardLikeCheck(idx, user), new DoneResponse() {
			public void done(int liked) {
				// A failed check returns 0 and so offers a like rather than a take-back.
				final boolean cancel = liked == 1;
				confirm(cancel ? R.string.starboard_like_cancel_question : R.string.starboard_like_question, new Runnable() {
					public void run() {
						request(cancel ? RequestUrl.setStarBoardLikeCancel(idx, user) : RequestUrl.setStarBoardLike(idx, user),
								new DoneResponse() {
									public void done(int result) {
										// The list is reloaded only on success; a failure shows
										// nothing.
										if (result == 1) load(1);
									}
								});
					}
				});
			}
		});
	}

	// -------------------------------------------------------------------------------------------
	// sharing a comment on Facebook and Twitter

	private void facebookClicked() {
		// With an open session the button only toggles sharing. Otherwise the Facebook sign-in
		// starts, and Config.isFacebookIntent stays true until it completes or is cancelled.
		if (loginFirst()) return;
		Session session = Session.getActiveSession();
		if (session != null && session.getState().isOpened()) {
			setFacebook(!isFacebookOn);
			return;
		}
		Config.isFacebookIntent = true;
		FacebookManager.getInstance().setOnRegisterResponse(facebookDone);
		FacebookManager.getInstance().initialFacebook(parent);
	}

	/** The board's answers from Facebook: signed in, and a comment posted. */
	private final OnFaceBookComplete facebookDone = new OnFaceBookComplete() {
		@Override
		public void onRegisterComplete() {
			ToastFactory.show(parent, parent.getString(R.string.starboard_shared_facebook), Toast.LENGTH_SHORT);
			reward(LogPointManager.SNS_FB);
		}

		@Override
		public void onCertificationComplete() {
			Config.isFacebookIntent = false;
			// A completed sign-in switches sharing on at once.
			setFacebook(true);
		}
	};

	private void twitterClicked() {
		if (loginFirst()) return;
		// Stored tokens mean the member is already signed in to Twitter, so the button only
		// toggles. Otherwise TwitterActivity starts from parent with request code 1004.
		if (Config.twitToken != null && Config.twitSecretToken != null) {
			setTwitter(!isTwitterOn);
			return;
		}
		Config.isTwitterIntent = true;
		parent.startActivityForResult(new Intent(parent, TwitterActivity.class), 1004);
	}

	private void setFacebook(boolean on) {
		isFacebookOn = on;
		view.findViewById(R.id.facebookButton).setBackgroundResource(on ? R.drawable.facebook_on_icon : R.drawable.facebook_off_icon);
	}

	private void setTwitter(boolean on) {
		isTwitterOn = on;
		view.findViewById(R.id.twitterButton).setBackgroundResource(on ? R.drawable.twitter_on_icon : R.drawable.twitter_off_icon);
	}

	public void setTwitterCanceled() {
		// The tokens are static in Config, so clearing them signs out of Twitter wherever Config
		// is read.
		Config.twitToken = null;
		Config.twitSecretToken = null;
		setTwitter(false);
	}

	public void setTwitterInfo(String token, String tokenSecret) {
		// Stores the tokens where twitterClicked() and share() look for them, and switches sharing
		// on.
		Config.twitToken = token;
		Config.twitSecretToken = tokenSecret;
		setTwitter(true);
	}

	public void setFacebookCanceled() {
		Config.isFacebookIntent = false;
		setFacebook(false);
	}

	/** A written comment goes out on each network that is switched on. */
	private void share(String comment) {
		String text = comment;
		if (isFacebookOn) {
			FacebookManager.getInstance().setOnRegisterResponse(facebookDone);
			FacebookManager.getInstance().setEditTextString(text);
			FacebookManager.getInstance().publishFaceBookText();
		}
		// The token check skips Twitter if the tokens were cleared after sharing was switched on.
		// Points are requested only once RegistAsyncTask reports the tweet posted.
		if (isTwitterOn && Config.twitToken != null) {
			new RegistAsyncTask(parent).setOnPosted(new Runnable() {
				public void run() {
					reward(LogPointManager.SNS_TWIT);
				}
			}).execute(Config.twitToken, Config.twitSecretToken, text);
		}
	}

	/** Sharing earns points once a day for each network. */
	private void reward(int snsCode) {
		// The server decides from the member, the network code and the device id whether points
		// are due today; 1 means they were, and any other result shows nothing.
		request(RequestUrl.getStarboardSNSCheckURL(app.KstarLoggedInMemberEmail, snsCode,
				TelephoneState.getPhoneDeivceId(parent)), new DoneResponse() {
			public void done(int result) {
				if (result == 1) ToastFactory.show(parent, parent.getString(R.string.starboard_points), Toast.LENGTH_SHORT);
			}
		});
	}

	// -------------------------------------------------------------------------------------------

	private class BoardAdapter extends BaseAdapter {
		@Override public int getCount() { return comments.size(); }
		@Override public JSONObject getItem(int position) { return comments.get(position); }
		@Override public long getItemId(int position) { return position; }

		@Override
		public View getView(int position, View convertView, ViewGroup group) {
			// Rows are reused, so every text, visibility, padding and listener below is set again
			// for each position; none of them keeps a previous comment's state.
			if (convertView == null) convertView = parent.getLayoutInflater().inflate(R.layout.view_starboard_item, null);
			final JSONObject comment = getItem(position);
			// A missing idx becomes 0.
			final int idx = comment.optInt("idx");
			final String name = comment.optString("user_name");
			boolean isReply = comment.optInt("ref_id") != 0;
			float density = parent.getResources().getDisplayMetrics().density;
			// Padding is in dp, scaled by screen density. Example: at density 2 a reply gets 80 px
			// on the left and a comment 16 px.
			convertView.findViewById(R.id.boardItemLayout).setPadding((int) ((isReply ? 40 : 8) * density), (int) (8 * density),
					(int) (8 * density), (int) (8 * density));
			((TextView) convertView.findViewById(R.id.nameTextView)).setText(name);
			((TextView) convertView.findViewById(R.id.dateTextView)).setText(comment.optString("reg_date"));
			((TextView) convertView.findViewById(R.id.commentTextView)).setText(comment.optString("comment"));
			((TextView) convertView.findViewById(R.id.commentLikeTextView)).setText(comment.optString("like_count"));
			convertView.findViewById(R.id.commentLikeTextView).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					like(idx);
				}
			});
			// replies answer first-level comments only
			TextView reply = (TextView) convertView.findViewById(R.id.replyTextView);
			reply.setVisibility(isReply ? View.GONE : View.VISIBLE);
			reply.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (loginFirst()) return;
					// Only the reply target and hint change here; the reply is sent by the next
					// write().
					replyTo = idx;
					commentEditText.setHint(parent.getString(R.string.starboard_reply) + " : " + name);
					commentEditText.requestFocus();
				}
			});
			Button delete = (Button) convertView.findViewById(R.id.deleteButton);
			// The comment's user_id is compared with the member's email, ignoring case, and only
			// while the member is logged in.
			boolean own = app.isMemberLoggedIn && comment.optString("user_id").equalsIgnoreCase(app.KstarLoggedInMemberEmail);
			delete.setVisibility(own ? View.VISIBLE : View.GONE);
			delete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					delete(idx);
				}
			});
			return convertView;
		}
	}
}
