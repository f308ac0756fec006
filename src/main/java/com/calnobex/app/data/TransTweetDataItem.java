/*
 * Holds one translation-request tweet from a server reply row. The constructor takes twenty-six
 * arguments and copies eleven of them into fields, some under new names. Getters read the fields
 * back, and txCount is the only one that can change afterwards.
 */
package com.calnobex.app.data;

/**
 * A Korean tweet that asks for community translations. The constructor takes every field of the
 * server's reply in its order; only the ones some screen reads are kept.
 */
public class TransTweetDataItem {
	private int starWebId;
	private int tableId;
	private String starNickName;
	private String koreanTweet;
	private String kstarTweetId;
	private String nTwitUserId;
	private String nTXDate;
	/**
	 * The reward stays the reply's text, not a number, so screens show it as given.
	 */
	private String nReward;
	private String twitUserId;
	private String twitUserLoginId;
	private int txCount;

	public TransTweetDataItem(int twitUserTableId, int tableId, String teacherName, String starTwitterName,
			String starNickName, String koreanTweet, String englishTweet, String replayCreatedDate,
			int replayTweetId, String kstarTweetId, int kstsvTweetId, String starKorName,
			int tweetTranslateFlag, int isApproved, int viewCount, int xlBasicVer, String nTwitUserId,
			int nTransKstsvFlag, String nMediaUrl, String nPostDate, String nDueDate, String nReward,
			String twitUserId, String twitUserLoginId, String korName, int txCount) {
		// The argument named twitUserTableId becomes starWebId, the same web id that StarDataItem
		// keys stars by.
		this.starWebId = twitUserTableId;
		this.tableId = tableId;
		this.starNickName = starNickName;
		this.koreanTweet = koreanTweet;
		this.kstarTweetId = kstarTweetId;
		this.nTwitUserId = nTwitUserId;
		// nTXDate is filled from nDueDate, not from nPostDate, so its getter yields the deadline.
		this.nTXDate = nDueDate;
		this.nReward = nReward;
		// twitUserId and nTwitUserId are separate arguments and fields; neither is derived from
		// the other.
		this.twitUserId = twitUserId;
		this.twitUserLoginId = twitUserLoginId;
		this.txCount = txCount;
	}

	public int getStarWebId() {
		return starWebId;
	}

	public int getTableId() {
		return tableId;
	}

	public String getStarNickName() {
		return starNickName;
	}

	public String getKoreanTweet() {
		return koreanTweet;
	}

	public String getKstarTweetId() {
		return kstarTweetId;
	}

	public String getnTwitUserId() {
		return nTwitUserId;
	}

	/** The translation deadline, "yyyy-MM-dd HH:mm:ss", or "null" when there is none. */
	public String getnTXDate() {
		return nTXDate;
	}

	public String getnReward() {
		return nReward;
	}

	public String getTwitUserId() {
		return twitUserId;
	}

	public String getTwitUserLoginId() {
		return twitUserLoginId;
	}

	public int getTxCount() {
		return txCount;
	}

	/**
	 * As the only setter, this lets the count be changed in place without rebuilding the item.
	 */
	public void setTxCount(int txCount) {
		this.txCount = txCount;
	}
}
