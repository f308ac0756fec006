package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The state of the replacement backend (see BackendServer) and its answers, computed from that
 * state: members with their devices, points and point history, my stars, star likes, bookmarks,
 * view counts, translations with their likes, limits and deadlines, rankings, fan-board comments,
 * invitations. It starts from a seed file of stars, tweets, translation requests, members and
 * their translations, notices and the latest version, and keeps all changes in memory. New
 * members are unpaid (RemainDays 0), no request grants paid days, and every coupon is refused.
 *
 * Replies use the app's envelope: {"posts":[{..., "ResponceCode":n}, ...]}; list and record
 * replies carry each item under "post". Dates are "yyyy-MM-dd HH:mm:ss".
 */
public class Backend {
	static final int NEW_TWEET_ROW = 3;			// a stepsize counts rows of three tweets
	static final int PAGE = 15;					// translation requests per page
	static final int TX_LIMIT = 10;				// translations per request
	static final int DAILY_TX_LIMIT = 3;			// translations per member per day
	static final int HISTORY_PAGE = 20;
	static final int BOARD_PAGE = 10;			// first-level comments per board page
	static final int DAILY_COMMENT_LIMIT = 5;	// comments and replies per member per day
	static final int DAILY_INVITE_LIMIT = 10;	// invited numbers per member per day
	static final int SIGNUP_POINT = 100;
	static final int REFERRAL_POINT = 500;
	static final int ADOPTION_T_POINT = 50;
	static final int SNS_POINT = 100;
	static final long DAY = 24L * 60 * 60 * 1000, HOUR = 60L * 60 * 1000;

	private final String seed;
	private String base = "";

	private final List<Star> stars = new ArrayList<Star>();
	private final List<Tweet> tweets = new ArrayList<Tweet>();
	private final List<Request> requests = new ArrayList<Request>();
	private final List<Member> members = new ArrayList<Member>();
	private final List<Comment> comments = new ArrayList<Comment>();
	private final Set<String> starLikes = new HashSet<String>();		// email|starTwitId|day
	private final Set<String> invitations = new HashSet<String>();	// phone numbers invited
	private final Set<String> snsShares = new HashSet<String>();		// email|snscode|day
	private final List<String> mails = new ArrayList<String>();		// password mails sent
	private JSONArray notices, news;
	private JSONObject version;
	private int nextId;

	public Backend(String seed) {
		this.seed = seed;
	}

	/** The server's own address, for the pictures and pages the data links to; reloads the seed. */
	public synchronized void setBase(String base) {
		this.base = base;
		reset();
	}

	/** Back to the seed data. */
	public synchronized void reset() {
		stars.clear(); tweets.clear(); requests.clear(); members.clear(); comments.clear();
		starLikes.clear(); invitations.clear(); snsShares.clear(); mails.clear();
		nextId = 1000;
		long now = now();
		try {
			JSONObject data = new JSONObject(seed.replace("{base}", base));
			JSONArray a = data.getJSONArray("stars");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				Star s = new Star();
				s.webId = o.getInt("webId");
				s.twitId = o.getInt("twitId");
				s.eng = o.getString("eng");
				s.kor = o.getString("kor");
				s.likes = o.getInt("likes");
				stars.add(s);
			}
			a = data.getJSONArray("tweets");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				Tweet t = new Tweet();
				t.id = o.getString("id");
				t.tableId = i + 1;
				t.star = star(o.getInt("star"));
				t.ko = o.getString("ko");
				t.en = o.getString("en");
				t.posted = now - (long) (o.getDouble("hoursAgo") * HOUR);
				t.media = o.optBoolean("media") ? base + "/images/tweet" + t.id + ".png" : "";
				t.teacher = o.optString("teacher");
				t.grade = o.optInt("grade");
				t.views = o.optInt("views");
				tweets.add(t);
			}
			a = data.getJSONArray("requests");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				Request r = new Request();
				r.id = o.getString("id");
				r.tableId = i + 1;
				r.star = star(o.getInt("star"));
				r.ko = o.getString("ko");
				r.en = o.getString("en");
				r.posted = now - (long) (o.getDouble("hoursAgo") * HOUR);
				r.due = o.isNull("dueHours") ? 0 : now + (long) (o.getDouble("dueHours") * HOUR);
				r.reward = o.getInt("reward");
				requests.add(r);
			}
			a = data.getJSONArray("members");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				Member m = addMember(o.getString("email"), o.getString("nick"), o.getString("password"), o.getString("device"));
				m.joined = now - (long) (o.getDouble("daysAgo") * DAY);
				m.point = o.getInt("point");
				m.tPoint = o.getInt("tPoint");
			}
			a = data.getJSONArray("translations");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				Translation t = new Translation();
				t.idx = ++nextId;
				t.member = member(o.getString("member"));
				t.content = o.getString("content");
				t.regDate = now - (long) (o.getDouble("hoursAgo") * HOUR);
				JSONArray likes = o.getJSONArray("likes");
				for (int j = 0; j < likes.length(); j++) t.likes.add(likes.getString(j));
				request(o.getString("request")).entries.add(t);
			}
			notices = data.getJSONArray("notices");
			news = data.getJSONArray("news");
			version = data.getJSONObject("version");
		} catch (JSONException e) {
			throw new IllegalStateException("bad seed data: " + e.getMessage(), e);
		}
	}

	/** The time the server lives in. */
	protected long now() {
		return System.currentTimeMillis();
	}

	/** The reply to a request on path, or null for a path the server does not serve. */
	public synchronized String answer(String path, Map<String, String> p) {
		settleRequests();
		try {
			if (path.startsWith("/starboard/")) return starBoard(path.substring("/starboard/".length()).split("/"), p);
			JSONObject msg = p.containsKey("msg") ? new JSONObject(p.get("msg")) : new JSONObject();
			switch (path.substring(path.lastIndexOf('/') + 1)) {
			// the start and the members
			case "GetListOfStarService.php": return starList();
			case "SAFELoginService.php": return login(msg.optString("userid"), msg.optString("password"));
			case "LoginService.php": return login(p.get("username"), p.get("password"));
			case "ChkCurDevice.php": return deviceCheck(p.get("user_id"), p.get("password"), p.get("device_id"), false);
			case "SetCurDevice.php": return deviceCheck(p.get("user_id"), p.get("password"), p.get("device_id"), true);
			case "CheckIDduplication.php": return idCheck(p);
			case "CheckReferrerExist.php": return flat(responseCode(1).put("ResponseCode", memberByCode(p.get("code")) != null ? 1 : 0));
			case "SAFESignUpService_v2.php": return signUp(msg);
			case "SAFEForgotPasswordService.php": return forgotPassword(msg.optString("userid"));
			case "SAFEChangePasswordService.php": return changePassword(msg);
			case "SAFEDeleteAccountService.php": return deleteAccount(msg.optString("userid"), msg.optString("device"));
			case "SAFEGetAccountInfoService.php": return accountInfo(msg.optInt("memid", -1));
			case "LogOutService.php": return flat(new JSONObject().put("result", 1));
			// points
			case "SetUserPoint.php": return setUserPoint(p);
			case "SAFEGetUserPoint.php": return userPoint(msg.optString("userid"));
			case "SAFEPointHistory.php": return pointHistory(msg.optString("userid"), msg.optInt("from"), msg.optInt("stepsize", HISTORY_PAGE));
			case "SAFECashbackCheck.php": return cashbackCheck(msg.optString("userid"));
			case "SAFEEnterCouponCodeService.php": return scalar(0);		// no coupon is valid
			case "SAFERequestIAP_v2.php": return scalar(0);				// no store confirms a purchase here
			case "SAFERequestShareSNS.php": return shareSns(msg.optString("email"), msg.optInt("snscode"));
			case "RequestShareSNS.php": return shareSns(p.get("email"), toInt(p.get("snscode")));
			case "SetRequestInvitation.php": return invitation(p);
			// tweets
			case "GetNewTweetsTXDService.php": return newTweets(toInt(p.get("fetchindex")), toInt(p.get("stepsize")));
			case "GetSelectedStarTweetsTXDService.php": return starTweets(toInt(p.get("startableid")), toInt(p.get("fetchindex")), toInt(p.get("stepsize")));
			case "GetRankingInfo.php": return hotTweets(p.get("method"));
			case "UpdateViewCount.php": return viewCount(p.get("tweetid"));
			case "UpdateLikeCount.php": return starLike(p.get("memberid"), toInt(p.get("starid")));
			case "IsBookmarked.php": return isBookmarked(toInt(p.get("memid")), p.get("twtid"));
			case "AddTweetToMyKTweetService.php": return addBookmark(toInt(p.get("memid")), p.get("tweetid"));
			case "DeleteTweetFromMyKTweetService.php": return deleteBookmark(toInt(p.get("memid")), p.get("tweetid"));
			case "GetMyKTweetsTXDService.php": return bookmarks(toInt(p.get("memid")));
			case "GetMyListService.php": return myStars(toInt(p.get("memid")));
			case "AddStarToMyListService.php": return changeMyStars(toInt(p.get("memid")), toInt(p.get("starid")), true);
			case "DeleteStarFromMyListService.php": return changeMyStars(toInt(p.get("memid")), toInt(p.get("starid")), false);
			// translations
			case "GetKrTweetList.php": return translationRequests(toInt(p.get("fetchindex")));
			case "GetNewsInfo.php": return newsInfo();
			case "UserTXBoard.php": return translations(p.get("twtid"));
			case "SAFEInputUserTX.php": return inputTranslation(msg);
			case "LikeTX.php": return likeTranslation(toInt(p.get("txid")), p.get("memid"), true);
			case "LikeCancelTX.php": return likeTranslation(toInt(p.get("txid")), p.get("memid"), false);
			case "UserTXRank.php": return translatorRanking();
			case "UserTXHistory.php": return translatorHistory(p.get("memid"), toInt(p.get("index")));
			// settings
			case "GetKstNoticeListService.php": return list(notices);
			case "GetVersionInfoService.php": return record(version);
			default: return null;
			}
		} catch (JSONException e) {
			// a msg that is not JSON (a value with a quote in it) is refused
			return "{\"posts\":[{\"ResponceCode\":0}]}";
		}
	}

	// ---------------------------------------------------------------------------------------
	// the start and the members

	private String starList() throws JSONException {
		JSONArray posts = new JSONArray();
		for (Star s : stars) posts.put(s.json());
		return list(posts);
	}

	private String login(String email, String password) throws JSONException {
		Member m = member(email);
		JSONObject r = responseCode(1);
		boolean ok = m != null && m.password.equals(password);
		r.put("MemId", ok ? m.id : -1);
		r.put("MemName", ok ? m.nick : "");
		r.put("MemEMail", ok ? m.email : "");
		r.put("RemainDays", ok ? m.remainDays : 0);
		r.put("Point", ok ? m.point : 0);
		r.put("RfrCode", ok ? m.rfrCode : "");
		r.put("IsActivated", ok ? 1 : 0);
		r.put("TransTweetCount", ok ? m.translations().size() : 0);
		r.put("ApproveCount", ok ? m.approved() : 0);
		r.put("ApproveRatio", ok && m.translations().size() > 0 ? (double) m.approved() / m.translations().size() : 0);
		r.put("T_Point", ok ? m.tPoint : 0);
		return flat(r);
	}

	/** 1: this is the account's device (or it is now); 0: another device holds it; -1: no such login. */
	private String deviceCheck(String email, String password, String device, boolean move) throws JSONException {
		Member m = member(email);
		int result;
		if (m == null || !m.password.equals(password) || device == null) {
			result = -1;
		} else if (move || m.device.isEmpty() || m.device.equals(device)) {
			m.device = device;
			result = 1;
		} else {
			result = 0;
		}
		return flat(responseCode(1).put("Result", result));
	}

	private String idCheck(Map<String, String> p) throws JSONException {
		boolean taken = false;
		for (Member m : members) {
			if (p.containsKey("memEMail") && m.email.equalsIgnoreCase(p.get("memEMail"))) taken = true;
			if (p.containsKey("memName") && m.nick.equalsIgnoreCase(p.get("memName"))) taken = true;
		}
		return flat(responseCode(1).put("ResponseCode", taken ? 1 : 0));
	}

	private String signUp(JSONObject msg) throws JSONException {
		String email = msg.optString("memEMail"), nick = msg.optString("memName");
		String password = msg.optString("memPassword"), referrer = msg.optString("referrer");
		Member referred = referrer.isEmpty() ? null : memberByCode(referrer);
		boolean ok = email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") && nick.length() >= 3 && password.length() >= 6
				&& (referrer.isEmpty() || referred != null);
		for (Member m : members) {
			if (m.email.equalsIgnoreCase(email) || m.nick.equalsIgnoreCase(nick)) ok = false;
		}
		if (!ok) return flat(responseCode(0).put("memId", -1));
		Member m = addMember(email, nick, password, msg.optString("device_reg_id"));
		addPoint(m, 1, SIGNUP_POINT);
		if (referred != null) addPoint(referred, 88, REFERRAL_POINT);
		return flat(responseCode(1).put("memId", m.id));
	}

	private String forgotPassword(String email) throws JSONException {
		Member m = member(email);
		if (m != null) mails.add(m.email);
		return scalar(m != null ? 1 : 0);
	}

	private String changePassword(JSONObject msg) throws JSONException {
		Member m = member(msg.optString("userid"));
		String newPassword = msg.optString("newpassword");
		boolean ok = m != null && m.password.equals(msg.optString("password")) && newPassword.length() >= 6;
		if (ok) m.password = newPassword;
		return flat(responseCode(ok ? 1 : 0));
	}

	/** Only from the account's own device. */
	private String deleteAccount(String email, String device) throws JSONException {
		Member m = member(email);
		boolean ok = m != null && m.device.equals(device);
		if (ok) {
			members.remove(m);
			for (Request r : requests) {
				for (Translation t : r.entries) t.likes.remove(m.email);
			}
			for (Comment c : new ArrayList<Comment>(comments)) {
				if (c.email.equals(m.email)) deleteComment(c);
			}
		}
		return scalar(ok ? 1 : 0);
	}

	private String accountInfo(int memid) throws JSONException {
		Member m = member(memid);
		if (m == null) return envelope(new JSONArray());
		return record(new JSONObject().put("UsedDays", String.valueOf((now() - m.joined) / DAY))
				.put("RemainDays", String.valueOf(m.remainDays)).put("Email", m.email));
	}

	// ---------------------------------------------------------------------------------------
	// points

	private String setUserPoint(Map<String, String> p) throws JSONException {
		Member m = member(p.get("userid"));
		int point = toInt(p.get("point"));
		if (m != null && "add".equals(p.get("op"))) addPoint(m, toInt(p.get("extra")), point);
		return flat(responseCode(1).put("result", m != null ? 1 : 0));
	}

	private String userPoint(String email) throws JSONException {
		Member m = member(email);
		if (m == null) return envelope(new JSONArray());
		return record(new JSONObject().put("point", m.point).put("t_point", m.tPoint));
	}

	/** Newest first, stepsize entries from from. */
	private String pointHistory(String email, int from, int stepsize) throws JSONException {
		JSONArray posts = new JSONArray();
		Member m = member(email);
		if (m != null) {
			for (int i = m.history.size() - 1 - from, n = 0; i >= 0 && n < stepsize; i--, n++) posts.put(m.history.get(i));
		}
		return list(posts);
	}

	/** Points become cash from CASHBACK_POINT on. */
	static final int CASHBACK_POINT = 10000;

	private String cashbackCheck(String email) throws JSONException {
		Member m = member(email);
		if (m == null) return envelope(new JSONArray());
		return record(new JSONObject().put("point", m.point).put("minimum", CASHBACK_POINT)
				.put("result", m.point >= CASHBACK_POINT ? 1 : 0));
	}

	/** One reward a day for each network: 1 rewarded, 0 already rewarded today or no member. */
	private String shareSns(String email, int snscode) throws JSONException {
		Member m = member(email);
		if (m == null || !snsShares.add(m.email + "|" + snscode + "|" + today())) return scalar(0);
		addPoint(m, snscode, SNS_POINT);
		return scalar(1);
	}

	/**
	 * Raw reply {"Result":n}: 1 for a number newly invited by a member with this referral code,
	 * within DAILY_INVITE_LIMIT a day.
	 */
	private String invitation(Map<String, String> p) throws JSONException {
		Member m = member(p.get("userId"));
		String number = p.get("phoneNumber");
		int today = 0;
		for (JSONObject entry : m == null ? new ArrayList<JSONObject>() : m.history) {
			if (entry.optInt("Action") == 50 && entry.optString("RegDate").startsWith(date(now()).substring(0, 10))) today++;
		}
		boolean ok = m != null && m.rfrCode.equals(p.get("code")) && number != null && !number.isEmpty()
				&& today < DAILY_INVITE_LIMIT && invitations.add(number.replaceAll("[^0-9+]", ""));
		if (ok) addPoint(m, 50, 10);
		return new JSONObject().put("Result", ok ? 1 : 0).toString();
	}

	// ---------------------------------------------------------------------------------------
	// tweets

	private List<Tweet> newest(List<Tweet> list) {
		List<Tweet> sorted = new ArrayList<Tweet>(list);
		Collections.sort(sorted, new Comparator<Tweet>() {
			public int compare(Tweet a, Tweet b) {
				return Long.compare(b.posted, a.posted);
			}
		});
		return sorted;
	}

	private String newTweets(int from, int stepsize) throws JSONException {
		JSONArray posts = new JSONArray();
		List<Tweet> sorted = newest(tweets);
		for (int i = from; i < sorted.size() && i < from + stepsize * NEW_TWEET_ROW; i++) {
			Tweet t = sorted.get(i);
			posts.put(t.json().put("TeacherName", t.teacher).put("t_grade", t.grade));
		}
		return list(posts);
	}

	private String starTweets(int starWebId, int from, int stepsize) throws JSONException {
		List<Tweet> own = new ArrayList<Tweet>();
		for (Tweet t : tweets) {
			if (t.star.webId == starWebId) own.add(t);
		}
		own = newest(own);
		JSONArray posts = new JSONArray();
		for (int i = from; i < own.size() && i < from + stepsize * NEW_TWEET_ROW; i++) posts.put(own.get(i).json());
		return list(posts);
	}

	/** The tweets of the last day, week or month, by views plus three for each bookmark. */
	private String hotTweets(String method) throws JSONException {
		long period = "m".equals(method) ? 30 * DAY : "w".equals(method) ? 7 * DAY : DAY;
		List<Tweet> ranked = new ArrayList<Tweet>();
		for (Tweet t : tweets) {
			if (t.posted >= now() - period) ranked.add(t);
		}
		Collections.sort(ranked, new Comparator<Tweet>() {
			public int compare(Tweet a, Tweet b) {
				return score(b) != score(a) ? score(b) - score(a) : Long.compare(b.posted, a.posted);
			}
		});
		JSONArray posts = new JSONArray();
		for (int i = 0; i < ranked.size() && i < 20; i++) posts.put(ranked.get(i).json().put("ViewCount", ranked.get(i).views));
		return list(posts);
	}

	private int score(Tweet t) {
		int bookmarks = 0;
		for (Member m : members) {
			if (m.bookmarks.contains(t.id)) bookmarks++;
		}
		return t.views + 3 * bookmarks;
	}

	private String viewCount(String tweetId) throws JSONException {
		Tweet t = tweet(tweetId);
		if (t != null) t.views++;
		return envelope(new JSONArray());
	}

	/** One like a day for each member and star: 1 counted, 0 already liked today (or a guest). */
	private String starLike(String email, int starTwitId) throws JSONException {
		Member m = member(email);
		Star s = null;
		for (Star each : stars) {
			if (each.twitId == starTwitId) s = each;
		}
		if (m == null || s == null || !starLikes.add(m.email + "|" + starTwitId + "|" + today())) return scalar(0);
		s.likes++;
		return scalar(1);
	}

	private String isBookmarked(int memid, String tweetId) throws JSONException {
		Member m = member(memid);
		return scalar(m != null && m.bookmarks.contains(tweetId) ? 1 : 0);
	}

	/** ResponceCode 1 added, 3 already there, 0 no such member or tweet. */
	private String addBookmark(int memid, String tweetId) throws JSONException {
		Member m = member(memid);
		if (m == null || tweet(tweetId) == null) return flat(responseCode(0));
		if (m.bookmarks.contains(tweetId)) return flat(responseCode(3));
		m.bookmarks.add(tweetId);
		return flat(responseCode(1));
	}

	private String deleteBookmark(int memid, String tweetId) throws JSONException {
		Member m = member(memid);
		return flat(responseCode(m != null && m.bookmarks.remove(tweetId) ? 1 : 0));
	}

	/** The member's bookmarks, the latest first, under the key names of this service. */
	private String bookmarks(int memid) throws JSONException {
		JSONArray posts = new JSONArray();
		Member m = member(memid);
		if (m != null) {
			for (int i = m.bookmarks.size() - 1; i >= 0; i--) {
				Tweet t = tweet(m.bookmarks.get(i));
				posts.put(new JSONObject().put("TwitStarTableId", t.star.webId).put("MyKTweetTableId", t.tableId)
						.put("TweetId", t.id).put("TweetText", t.ko).put("TweetTextEnglish", t.en)
						.put("PostDate", date(t.posted)).put("TwitStarId", t.star.twitId)
						.put("ImageUrl", t.star.image()).put("MediaUrl", t.media));
			}
		}
		return list(posts);
	}

	private String myStars(int memid) throws JSONException {
		JSONArray posts = new JSONArray();
		Member m = member(memid);
		if (m != null) {
			for (int twitId : m.myStars) {
				for (Star s : stars) {
					if (s.twitId == twitId) posts.put(s.json());
				}
			}
		}
		return list(posts);
	}

	private String changeMyStars(int memid, int starTwitId, boolean add) throws JSONException {
		Member m = member(memid);
		if (m != null) {
			m.myStars.remove(Integer.valueOf(starTwitId));
			if (add) m.myStars.add(starTwitId);
		}
		return myStars(memid);
	}

	// ---------------------------------------------------------------------------------------
	// translations

	private String translationRequests(int from) throws JSONException {
		List<Request> sorted = new ArrayList<Request>(requests);
		Collections.sort(sorted, new Comparator<Request>() {
			public int compare(Request a, Request b) {
				return Long.compare(b.posted, a.posted);
			}
		});
		JSONArray posts = new JSONArray();
		for (int i = from; i < sorted.size() && i < from + PAGE; i++) {
			Request r = sorted.get(i);
			Star s = r.star;
			posts.put(new JSONObject().put("TwitUserTableId", s.webId).put("TableId", s.twitId)
					.put("TeacherName", "").put("StarTwitterName", s.eng).put("StarNickName", s.eng)
					.put("KoreanTweet", r.ko).put("EnglishTweet", r.en).put("ReplayCreatedDate", date(r.posted))
					.put("ReplayTweetId", r.tableId).put("KstarTweetId", r.id).put("KstsvTweetId", r.tableId)
					.put("StarKorName", s.kor).put("TweetTranslateFlag", r.adopted() != null ? 1 : 0)
					.put("IsApproved", r.adopted() != null ? 1 : 0).put("ViewCount", 0).put("XLBasicVer", 0)
					.put("n_TwitUserId", String.valueOf(s.twitId)).put("n_TransKstsvFlag", 0).put("n_MediaUrl", "")
					.put("n_PostDate", date(r.posted)).put("n_dueDate", r.due == 0 ? "null" : date(r.due))
					.put("n_Reward", String.valueOf(r.reward)).put("TwitUserId", String.valueOf(s.twitId))
					.put("TwitUserLoginId", s.eng).put("KorName", s.kor).put("TXCount", r.entries.size()));
		}
		return list(posts);
	}

	private String newsInfo() throws JSONException {
		JSONArray posts = new JSONArray();
		for (int i = 0; i < news.length(); i++) posts.put(new JSONObject().put("recent", news.getString(i)));
		return list(posts);
	}

	/** A request's translations, the most liked first (the earlier on a tie). */
	private String translations(String requestId) throws JSONException {
		JSONArray posts = new JSONArray();
		Request r = request(requestId);
		if (r != null) {
			for (Translation t : r.ranked()) {
				posts.put(new JSONObject().put("idx", t.idx).put("MemName", t.member.nick).put("Content", t.content)
						.put("RegDate", date(t.regDate)).put("LikeCount", t.likes.size()).put("Visible", 1));
			}
		}
		return list(posts);
	}

	/**
	 * result 1 entered (with the member's new t_point), -1 closed (10 entries or past the
	 * deadline), -2 already entered, -3 today's limit reached, 0 no such member or request.
	 */
	private String inputTranslation(JSONObject msg) throws JSONException {
		Member m = member(msg.optString("memid"));
		Request r = request(msg.optString("twtid"));
		String content = msg.optString("content").trim();
		int result;
		if (m == null || r == null || content.isEmpty()) {
			result = 0;
		} else if (r.entries.size() >= TX_LIMIT || r.closed()) {
			result = -1;
		} else if (r.entryOf(m) != null) {
			result = -2;
		} else if (m.translationsOn(today()) >= DAILY_TX_LIMIT) {
			result = -3;
		} else {
			Translation t = new Translation();
			t.idx = ++nextId;
			t.member = m;
			t.content = content;
			t.regDate = now();
			r.entries.add(t);
			m.tPoint += m.remainDays > 0 ? 2 * r.reward : r.reward;
			m.history.add(history(70, r.reward));
			result = 1;
		}
		JSONObject post = new JSONObject().put("result", result);
		if (result == 1) post.put("t_point", m.tPoint);
		return record(post);
	}

	/** Like: 1 liked, 0 liked before, -1 no such member or entry, or one's own. Cancel: 1 or 0. */
	private String likeTranslation(int idx, String email, boolean like) throws JSONException {
		Member m = member(email);
		Translation t = null;
		for (Request r : requests) {
			for (Translation each : r.entries) {
				if (each.idx == idx) t = each;
			}
		}
		if (like) {
			if (m == null || t == null || t.member == m) return scalar(-1);
			return scalar(t.likes.add(m.email) ? 1 : 0);
		}
		return scalar(m != null && t != null && t.likes.remove(m.email) ? 1 : 0);
	}

	/** Translators by T-points. */
	private String translatorRanking() throws JSONException {
		List<Member> ranked = new ArrayList<Member>();
		for (Member m : members) {
			if (!m.translations().isEmpty()) ranked.add(m);
		}
		Collections.sort(ranked, new Comparator<Member>() {
			public int compare(Member a, Member b) {
				return b.tPoint != a.tPoint ? b.tPoint - a.tPoint : a.nick.compareTo(b.nick);
			}
		});
		JSONArray posts = new JSONArray();
		for (Member m : ranked) {
			posts.put(new JSONObject().put("Name", m.nick).put("T_Point", m.tPoint)
					.put("TransTweetCount", m.translations().size()).put("ApproveCount", m.approved()));
		}
		return list(posts);
	}

	/** The member's translations, the latest first, HISTORY_PAGE from index. */
	private String translatorHistory(String email, int index) throws JSONException {
		JSONArray posts = new JSONArray();
		Member m = member(email);
		if (m != null) {
			List<Translation> own = m.translations();
			for (int i = own.size() - 1 - index, n = 0; i >= 0 && n < HISTORY_PAGE; i--, n++) {
				Translation t = own.get(i);
				posts.put(new JSONObject().put("KrTweet", t.request.ko).put("Content", t.content)
						.put("LikeCount", String.valueOf(t.likes.size())).put("RegDate", date(t.regDate))
						.put("Approval", t.approval));
			}
		}
		return list(posts);
	}

	/** Past its deadline, a request adopts its most liked translation once. */
	private void settleRequests() {
		for (Request r : requests) {
			if (!r.settled && r.closed() && !r.entries.isEmpty()) {
				r.settled = true;
				Translation best = r.ranked().get(0);
				best.approval = 1;
				best.member.tPoint += ADOPTION_T_POINT;
				best.member.history.add(history(71, ADOPTION_T_POINT));
			}
		}
	}

	// ---------------------------------------------------------------------------------------
	// the stars' fan boards: lists/<star>/page/<n>, write/?star_id&ref_id&user_id&user_name&comment
	// (post: the new comment's idx, -1 past the daily limit, 0 refused),
	// delete|like_check|like|like_cancel/<idx>/<user_id> (post: 1 done or liked, 0 not)

	private String starBoard(String[] part, Map<String, String> p) throws JSONException {
		String action = part[0];
		if (action.equals("lists")) return boardPage(toInt(part[1]), part.length > 3 ? toInt(part[3]) : 1);
		if (action.equals("write")) {
			Member m = member(p.get("user_id"));
			String text = p.get("comment") == null ? "" : p.get("comment").trim();
			int ref = toInt(p.get("ref_id"));
			Comment parent = comment(ref);
			if (m == null || text.isEmpty() || (ref != 0 && (parent == null || parent.ref != 0))) return scalar(0);
			int today = 0;
			for (Comment each : comments) {
				if (each.email.equals(m.email) && new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(each.date)).equals(today())) today++;
			}
			if (today >= DAILY_COMMENT_LIMIT) return scalar(-1);
			Comment c = new Comment();
			c.idx = ++nextId;
			c.star = toInt(p.get("star_id"));
			c.ref = ref;
			c.email = m.email;
			c.name = m.nick;
			c.text = text;
			c.date = now();
			comments.add(c);
			addPoint(m, 30, 10);
			return scalar(c.idx);
		}
		Comment c = part.length > 1 ? comment(toInt(part[1])) : null;
		String email = part.length > 2 ? part[2] : "";
		if (c == null || member(email) == null) return scalar(0);
		if (action.equals("delete")) {
			if (!c.email.equals(email)) return scalar(0);
			deleteComment(c);
			addPoint(member(email), 31, 0);
			return scalar(1);
		}
		if (action.equals("like_check")) return scalar(c.likes.contains(email) ? 1 : 0);
		if (action.equals("like")) return scalar(c.likes.add(email) ? 1 : 0);
		if (action.equals("like_cancel")) return scalar(c.likes.remove(email) ? 1 : 0);
		return null;
	}

	/** Page n (from 1) of a star's comments: the newest first, each followed by its replies. */
	private String boardPage(int star, int page) throws JSONException {
		List<Comment> first = new ArrayList<Comment>();
		for (Comment c : comments) {
			if (c.star == star && c.ref == 0) first.add(0, c);
		}
		JSONArray posts = new JSONArray();
		for (int i = (page - 1) * BOARD_PAGE; i >= 0 && i < first.size() && i < page * BOARD_PAGE; i++) {
			posts.put(first.get(i).json());
			for (Comment reply : comments) {
				if (reply.ref == first.get(i).idx) posts.put(reply.json());
			}
		}
		return list(posts);
	}

	private void deleteComment(Comment c) {
		comments.remove(c);
		for (Comment reply : new ArrayList<Comment>(comments)) {
			if (reply.ref == c.idx) comments.remove(reply);
		}
	}

	private Comment comment(int idx) {
		for (Comment c : comments) {
			if (c.idx == idx) return c;
		}
		return null;
	}

	// ---------------------------------------------------------------------------------------
	// the photo pages that tweets link to: a page with its picture as og:image

	public synchronized String photoPage(String name) {
		return "<html><head><meta property=\"og:image\" content=\"" + base + "/images/" + name + ".png\"/>"
				+ "<title>" + name + "</title></head><body>photo shared on instagram</body></html>";
	}

	// ---------------------------------------------------------------------------------------
	// helpers

	private Member addMember(String email, String nick, String password, String device) {
		Member m = new Member();
		m.id = ++nextId;
		m.email = email;
		m.nick = nick;
		m.password = password;
		m.device = device == null ? "" : device;
		m.rfrCode = "K" + Integer.toString(m.id * 7919, 36).toUpperCase(Locale.US);
		m.joined = now();
		members.add(m);
		return m;
	}

	private void addPoint(Member m, int action, int point) {
		m.point += point;
		m.history.add(history(action, point));
	}

	private JSONObject history(int action, int point) {
		try {
			return new JSONObject().put("RegDate", date(now())).put("Action", action).put("Point", point);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private Member member(String email) {
		for (Member m : members) {
			if (email != null && m.email.equalsIgnoreCase(email)) return m;
		}
		return null;
	}

	private Member member(int id) {
		for (Member m : members) {
			if (m.id == id) return m;
		}
		return null;
	}

	private Member memberByCode(String code) {
		for (Member m : members) {
			if (m.rfrCode.equalsIgnoreCase(code)) return m;
		}
		return null;
	}

	private Star star(int webId) {
		for (Star s : stars) {
			if (s.webId == webId) return s;
		}
		throw new IllegalStateException("no star " + webId);
	}

	private Tweet tweet(String id) {
		for (Tweet t : tweets) {
			if (t.id.equals(id)) return t;
		}
		return null;
	}

	private Request request(String id) {
		for (Request r : requests) {
			if (r.id.equals(id)) return r;
		}
		return null;
	}

	private String today() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(now()));
	}

	private static String date(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static JSONObject responseCode(int code) throws JSONException {
		return new JSONObject().put("ResponceCode", code);
	}

	private static String envelope(JSONArray posts) throws JSONException {
		return new JSONObject().put("posts", posts).toString();
	}

	/** One element with flat fields. */
	private static String flat(JSONObject element) throws JSONException {
		return envelope(new JSONArray().put(element));
	}

	/** One element whose post is a number. */
	private static String scalar(int value) throws JSONException {
		return flat(responseCode(1).put("post", value));
	}

	/** One element whose post is a record. */
	private static String record(JSONObject post) throws JSONException {
		return flat(responseCode(1).put("post", post));
	}

	/** One element for each item, each under post. */
	private static String list(JSONArray items) throws JSONException {
		JSONArray posts = new JSONArray();
		for (int i = 0; i < items.length(); i++) posts.put(responseCode(1).put("post", items.getJSONObject(i)));
		return envelope(posts);
	}

	// ---------------------------------------------------------------------------------------
	// the records

	private class Star {
		int webId, twitId, likes;
		String eng, kor;

		String image() {
			return base + "/images/star" + webId + ".png";
		}

		JSONObject json() throws JSONException {
			return new JSONObject().put("TwitUserTableId", webId).put("TwitUserId", twitId).put("EngName", eng)
					.put("KorName", kor).put("TwitStarImageUrl", image()).put("LikeCount", likes);
		}
	}

	private class Tweet {
		String id, ko, en, media, teacher;
		int tableId, grade, views;
		long posted;
		Star star;

		JSONObject json() throws JSONException {
			return new JSONObject().put("TwitUserTableId", star.webId).put("TwitListTableId", tableId).put("TwitId", id)
					.put("TwitText", ko).put("TwitTextEng", en).put("PostDate", date(posted))
					.put("TwitUserId", star.twitId).put("TwitStarImageUrl", star.image()).put("MediaUrl", media);
		}
	}

	private class Request {
		String id, ko, en;
		int tableId, reward;
		long posted, due;		// due 0: no deadline
		Star star;
		boolean settled;
		final List<Translation> entries = new ArrayList<Translation>();

		boolean closed() {
			return due != 0 && now() > due;
		}

		Translation entryOf(Member m) {
			for (Translation t : entries) {
				if (t.member == m) return t;
			}
			return null;
		}

		Translation adopted() {
			for (Translation t : entries) {
				if (t.approval != 0) return t;
			}
			return null;
		}

		List<Translation> ranked() {
			List<Translation> ranked = new ArrayList<Translation>(entries);
			Collections.sort(ranked, new Comparator<Translation>() {
				public int compare(Translation a, Translation b) {
					return a.likes.size() != b.likes.size() ? b.likes.size() - a.likes.size() : Long.compare(a.regDate, b.regDate);
				}
			});
			for (Translation t : ranked) t.request = this;
			return ranked;
		}
	}

	private class Translation {
		int idx, approval;
		Member member;
		Request request;
		String content;
		long regDate;
		final Set<String> likes = new LinkedHashSet<String>();
	}

	private class Member {
		int id, remainDays, point, tPoint;
		String email, nick, password, device, rfrCode;
		long joined;
		final List<JSONObject> history = new ArrayList<JSONObject>();
		final List<String> bookmarks = new ArrayList<String>();
		final List<Integer> myStars = new ArrayList<Integer>();

		List<Translation> translations() {
			List<Translation> own = new ArrayList<Translation>();
			for (Request r : requests) {
				for (Translation t : r.entries) {
					if (t.member == this) {
						t.request = r;
						own.add(t);
					}
				}
			}
			Collections.sort(own, new Comparator<Translation>() {
				public int compare(Translation a, Translation b) {
					return Long.compare(a.regDate, b.regDate);
				}
			});
			return own;
		}

		int approved() {
			int n = 0;
			for (Translation t : translations()) n += t.approval != 0 ? 1 : 0;
			return n;
		}

		int translationsOn(String day) {
			int n = 0;
			for (Translation t : translations()) {
				if (new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(t.regDate)).equals(day)) n++;
			}
			return n;
		}
	}

	private class Comment {
		int idx, star, ref;
		String email, name, text;
		long date;
		final Set<String> likes = new HashSet<String>();

		JSONObject json() throws JSONException {
			return new JSONObject().put("idx", idx).put("ref_id", ref).put("user_id", email).put("user_name", name)
					.put("comment", text).put("reg_date", date(date)).put("like_count", likes.size());
		}
	}
}
