/*
 * Loads images from URLs into ImageViews and keeps downloaded bitmaps in one static list shared by
 * all instances. getBitmapUrl looks up the URL in the list and shows a hit at once. On a miss, an
 * AsyncTask downloads the image off the main thread, rounds its corners if asked, and then caches
 * and shows it in onPostExecute. setBitampInitial empties and drops the list, and getBitmapUrl
 * recreates it on its next call.
 */
package com.calnobex.app.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.calnobex.app.ui.RoundImage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class BitmapManager {

	/**
	 * Static, so every BitmapManager shares this cache. Lookups are linear, and entries leave only
	 * through setBitampInitial.
	 */
	private static ArrayList<BitmapInfoItem> bitmapInfoItem = new ArrayList<BitmapManager.BitmapInfoItem>();
	
	/**
	 * Lookup uses exact string equality on the URL. A hit sets the bitmap immediately on the
	 * calling thread; a miss starts a new download.
	 */
	public void getBitmapUrl(String url, ImageView imageView, boolean isRound){
		boolean isFind = false;
		int findIndex = -1;
		if(bitmapInfoItem == null){
			bitmapInfoItem = new ArrayList<BitmapInfoItem>();
		}
		if(bitmapInfoItem.size() > 0){
			for(int i=0; i<bitmapInfoItem.size(); i++){
				if(url.equals(bitmapInfoItem.get(i).getUrl())){
					isFind = true;
					findIndex = i;
					break;
				}
			}
		}
		
		if(isFind){
			imageView.setImageBitmap(bitmapInfoItem.get(findIndex).getImageBitmap());
		}else{
			GetBitmapFromUrlAsyncTask getBitmapWithUrlAsyncTask = new GetBitmapFromUrlAsyncTask(url, imageView, isRound);
			getBitmapWithUrlAsyncTask.execute();
		}
	}
	
	/**
	 * Only a non-empty list is cleared and set to null; an empty list is kept as it is.
	 */
	public void setBitampInitial(){
		if(bitmapInfoItem != null){
			if(bitmapInfoItem.size() > 0){
				bitmapInfoItem.clear();
				bitmapInfoItem = null;
			}
		}
	}
	
	private class GetBitmapFromUrlAsyncTask extends AsyncTask<Void, Void, Bitmap>{
		private ImageView imageView = null;
		private String url = null;
		private boolean isRound = false;
		
		public GetBitmapFromUrlAsyncTask(String url, ImageView imageView, boolean isRound){
			this.url = url;
			this.imageView = imageView;
			this.isRound = isRound;
		};
		
		@Override
		protected void onPreExecute() {
			
		};

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Both the download and the corner rounding (radius 5) run on the worker thread.
			return isRound ? RoundImage.getRoundedCornerBitmap(getBitmap(url), 5) : getBitmap(url);
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			// A failed download is not cached, and neither is one that outlived a cache reset.
			if(bitmapInfoItem != null && result != null) bitmapInfoItem.add(new BitmapInfoItem(url, result));
			imageView.setImageBitmap(result);
		};
	}
	
	/**
	 * Returns null on any failure, such as a bad URL, a timeout or undecodable data. That null is
	 * set on the view but not cached, so the next request tries again.
	 */
	private Bitmap getBitmap(String url){
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		try {
			URL imgUrl = new URL( url );
			conn = (HttpURLConnection) imgUrl.openConnection();
			// 30000 ms, so connecting and reading may each take up to 30 seconds.
			conn.setConnectTimeout(30000);//milliseconds
			conn.setReadTimeout(30000);//milliseconds
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {	
		} finally {
			if(conn != null) conn.disconnect();
		}
		
		return bitmap;
	}
	
	public class BitmapInfoItem{
		private String url;
		private Bitmap imageBitmap;
		
		public BitmapInfoItem(String url, Bitmap imageBitmap) {
			this.url = url;
			this.imageBitmap = imageBitmap;
		}		

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public Bitmap getImageBitmap() {
			return imageBitmap;
		}

		public void setImageBitmap(Bitmap imageBitmap) {
			this.imageBitmap = imageBitmap;
		}
		
	}
}
