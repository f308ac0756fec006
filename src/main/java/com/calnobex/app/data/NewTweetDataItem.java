package com.calnobex.app.data;

/**
 * A tweet of the new-tweet timeline: a TweetDataItem with its translator and whether it is newer
 * than the top tweet the member saw last.
 */
public class NewTweetDataItem extends TweetDataItem {
	private String teacherName;
	private int newItem;			// 1 = newer than the last seen top tweet
	private int teacherGrade;		// 0 = no translator badge, 1 = small, 2 = large

	public NewTweetDataItem(int starWebId, int tableId, String twitId, String text, String textEng,
			String postDate, int starTweetId, String starImageUrl, String mediaUrl,
			String teacherName, int newItem, int teacherGrade) {
		super(starWebId, tableId, twitId, text, textEng, postDate, starTweetId, starImageUrl, mediaUrl);
		this.teacherName = teacherName;
		this.newItem = newItem;
		this.teacherGrade = teacherGrade;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public int getNewItem() {
		return newItem;
	}

	public int getTeacherGrade() {
		return teacherGrade;
	}
}
