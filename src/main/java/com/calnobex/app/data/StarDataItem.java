package com.calnobex.app.data;

/**
 * One star of the star list. The web id (TwitUserTableId) is the key used throughout the app; the
 * twit id (TwitUserId) is what the like and my-star requests send.
 */
public class StarDataItem {
	private int starWebId;
	private int starTwitId;
	private String starNameEng;
	private String starNameKor;
	private String starImageUrl;
	private int starLikeCount;

	public StarDataItem(int starWebId, int starTwitId, String starNameEng, String starNameKor,
			String starImageUrl, int starLikeCount) {
		this.starWebId = starWebId;
		this.starTwitId = starTwitId;
		this.starNameEng = starNameEng;
		this.starNameKor = starNameKor;
		this.starImageUrl = starImageUrl;
		this.starLikeCount = starLikeCount;
	}

	public int getStarWebId() {
		return starWebId;
	}

	public int getStarTwitId() {
		return starTwitId;
	}

	public String getStarNameEng() {
		return starNameEng;
	}

	public String getStarNameKor() {
		return starNameKor;
	}

	public String getStarImageUrl() {
		return starImageUrl;
	}

	public int getStarLikeCount() {
		return starLikeCount;
	}
}
