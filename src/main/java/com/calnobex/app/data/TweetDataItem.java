/*
 * Carries one row of the mykstarlist or newtweetlist tables as nine mutable values. The two list
 * classes build it from cursor columns 0 to 8 in table order and hand back lists of it. The
 * getters and setters pass values through without checking or converting them.
 */
package com.calnobex.app.data;

/**
 * One tweet of a list (bookmarks, ranking, a star's tweets). Plain holder with no database
 * access; its constructor takes the same nine types in the same order as the mykstarlist columns.
 */
public class TweetDataItem {
	/**
	 * Filled from tweet_user_table_id, column 0.
	 */
	private int starWebId;
    /**
     * Filled from tweet_list_table_id, the value the first-row lookups return.
     */
    private int tableId;
    /**
     * Filled from tweet_id, the text the bookmark table matches on for its existence check and
     * single-row delete.
     */
    private String twitId;
    private String text;
    private String textEng;
    private String postDate;
    /**
     * Filled from tweet_user_id, column 6.
     */
    private int starTweetId;
    private String starImageUrl;
    /**
     * May be null, since media_url is the only column declared without not null.
     */
    private String mediaUrl;
    

    /**
     * Arguments are positional and several share a type, so swapping two String or two int
     * arguments still compiles but stores values in the wrong fields.
     */
    public TweetDataItem(
    		int starWebId, 
    		int tableId, 
    		String twitId,
    		String text, 
    		String textEng, 
    		String postDate, 
    		int starTweetId, 
    		String starImageUrl,
    		String mediaUrl
    ) {
    	this.starWebId = starWebId;
    	this.tableId = tableId;
    	this.twitId = twitId;
        this.text = text;
        this.textEng = textEng;
        this.postDate = postDate;
        this.starTweetId = starTweetId;
        this.starImageUrl = starImageUrl;	
        this.mediaUrl = mediaUrl;
    }     
    
    public int getStarWebId() {
		return starWebId;
	}

	public void setStarWebId(int starWebId) {
		this.starWebId = starWebId;
	}
    
    public int getTableId() {
		return tableId;
	}

	public void setTableId(int tableId) {
		this.tableId = tableId;
	}

	public String getTwitId() {
    	return this.twitId;
    }
    
    public void setTwitId(String twitId) {
    	this.twitId = twitId;
    }
    
    public String getText() {
        return this.text;
    }
    
    public void setText(String text) {
        this.text = text;
    }
    
    public String getTextEng() {
        return this.textEng;
    }
    
    public void setTextEng(String textEng) {
        this.textEng = textEng;
    }
    
    public String getPostDate() {
        return this.postDate;
    }
    
    public void setPostDate(String postDate) {
        this.postDate = postDate;
    }
    
    public int getStarTweetId() {
        return this.starTweetId;
    }
    
    public void setStarTweetId(int starTweetId) {
        this.starTweetId = starTweetId;
    }
    
    public String getStarImageUrl() {
        return this.starImageUrl;
    }
    
    public void setStarImageUrl(String starImageUrl) {
        this.starImageUrl = starImageUrl;
    }
    
    public String getMediaUrl() {
        return this.mediaUrl;
    }
    
    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }
}
