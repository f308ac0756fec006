/*
 * Shows the images of one post in a swipeable pager and lets the user save the current image to
 * local storage or share it, downloading it first when needed. onCreate builds one local file name
 * per image URL from intent extras. The pager reports each page change through setPageIndex, which
 * refreshes the save button from whether that page's file exists. Save and share confirm through a
 * dialog and then start DownloadFileAsync, which writes a new file or resumes a partial one. The
 * shared fields mCurrentPage, file and isShare link these steps, so the download result is applied
 * to whichever page is current when the task finishes.
 */
package com.calnobex.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.calnobex.app.R;
import com.calnobex.app.config.Config;
import com.calnobex.app.config.NetworkState;
import com.calnobex.app.dialog.DialogFactory;
import com.calnobex.app.helper.FileManager;
import com.calnobex.app.helper.Logging;
import com.calnobex.app.imageloader.ImageLoader;
import com.calnobex.app.imageviewer.KstarImageViewer;
import com.calnobex.app.imageviewer.KstarImageViewerPageControl;
import com.calnobex.app.imageviewer.KstarImageViewerPager;
import com.calnobex.app.toast.ToastFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class KstarDetailTweetImageActivity extends Activity  implements View.OnClickListener
{
	public static boolean isZoom = false;
	private Context mContext = null;
	private FileManager fManager = new FileManager();
	/**
	 * Reused scratch File that onCreate, setButtonStateInit, onClick and instantiateItem each
	 * reassign, so it holds whichever path was checked last.
	 */
	private File file = null;
	private ProgressDialog mProgressDialog = null;
	
	private Handler mHandler = null;
	private RelativeLayout imgTouchLayout = null;
	private KstarImageViewerPager imgViewTouchPager = null;
	/**
	 * URLs from the "ImageUrl" extra; entry i pairs with entry i of imgFileNameList, and the
	 * pager's page count comes from this list's size.
	 */
	private ArrayList<String> imgAddressList = null;
	private ArrayList<String> imgFileNameList = new ArrayList<String>();
	/**
	 * Zero-based index of the visible page, set only through the page control's setPageIndex.
	 */
	private int mCurrentPage = 0;
	/**
	 * Stays -1 until the pager calls setPageSize.
	 */
	private int mPageSize = -1;
	/**
	 * Chooses whether a successful download ends by opening the share chooser.
	 */
	private boolean isShare = false;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_tweet_image_layout);

		FlurryAgent.logEvent("activity_detail_tweet_imageviewer");
		
		mContext = this;
		mHandler = new Handler();
		
		// The extras bundle and the "ImageUrl" list must both be present, or this line throws.
		imgAddressList = getIntent().getExtras().getStringArrayList("ImageUrl");
		for(int i=0; i<imgAddressList.size(); i++)
		{
			// Only spaces are replaced: for example, StarName "A B", TwitId "77" and i = 0 give
			// "A_B_77_1.jpg". The suffix is one-based.
			imgFileNameList.add(getIntent().getExtras().getString("StarName").replace(" ", "_")
					+ "_" + getIntent().getExtras().getString("TwitId")
					+ "_" + String.valueOf(i+1)
					+".jpg");
			Logging.show(imgFileNameList.get(i));
		}
		
		imgTouchLayout = (RelativeLayout)findViewById(R.id.imageTouchViewLayout);
		imgViewTouchPager	= new KstarImageViewerPager(this);
		// The pager keeps page size and index in this activity's fields through these callbacks.
		imgViewTouchPager.setPageControl(new KstarImageViewerPageControl() {

			@Override
			public void setPageSize(int size) {
				mPageSize = size;
			}

			@Override
			public int getPageSize() {
				return mPageSize;
			}

			@Override
			public void setPageIndex(int index) {
				mCurrentPage = index;
				// Each page change re-evaluates the save button for the newly shown image.
				setButtonStateInit(mCurrentPage);
			}

			@Override
			public int getCurrentPageIndex() {
				return mCurrentPage;
			}});
		// ImageUrlIndex is one-based, so a value of 1 opens the first page.
		imgViewTouchPager.setAdapter(new ImgViewTouchAdapter(this, getLayoutInflater()), getIntent().getExtras().getInt("ImageUrlIndex")-1);
		imgTouchLayout.addView(imgViewTouchPager);
		
		// The initial button state comes from the opened image's file. An empty URL list throws
		// here.
		file = new File(Config.LOCAL_STARIMAGE_FOLDER + imgFileNameList.get(getIntent().getExtras().getInt("ImageUrlIndex")-1));			
		// Unlike setButtonStateInit, the else branch keeps the button text set by the layout.
		if (file.exists()) {
			((Button)findViewById(R.id.saveBtn)).setText(getString(R.string.kstar_detail_image_saved));
			findViewById(R.id.saveBtn).setEnabled(false);
			findViewById(R.id.saveBtn).setOnClickListener(null);
		}
		else
		{
			findViewById(R.id.saveBtn).setEnabled(true);
			findViewById(R.id.saveBtn).setOnClickListener(this);
		}
		
		findViewById(R.id.shareBtn).setOnClickListener(this);
	}
	
	/**
	 * The text is reset in both branches because an earlier page may have left the button showing
	 * "saved".
	 */
	private void setButtonStateInit(int index)
	{
		file = new File(Config.LOCAL_STARIMAGE_FOLDER + imgFileNameList.get(index));			
		if (file.exists()) {
			((Button)findViewById(R.id.saveBtn)).setText(getString(R.string.kstar_detail_image_saved));
			findViewById(R.id.saveBtn).setEnabled(false);
			findViewById(R.id.saveBtn).setOnClickListener(null);
		}
		else
		{
			((Button)findViewById(R.id.saveBtn)).setText(getString(R.string.kstar_detail_image_save));
			findViewById(R.id.saveBtn).setEnabled(true);
			findViewById(R.id.saveBtn).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.saveBtn:
				// Without storage the user only gets a toast, and no dialog is shown.
				if(fManager.isSdCheck())
				{
					DialogFactory mDialogFactory = new DialogFactory(mContext, getString(R.string.dialog_notice), getString(R.string.kstar_detail_image_save_question), DialogFactory.DIALOG_YES_NO);
					mDialogFactory.show();
					mDialogFactory.setOnDialogResponse(new DialogFactory.DialogResponse() {
						
						@Override
						public void onPostiveClick() {
							if (NetworkState.isNetworkReachable(mContext)) {
								// Existence is checked again when the user confirms, so a file
								// that already exists starts no download.
								file = new File(Config.LOCAL_STARIMAGE_FOLDER + imgFileNameList.get(mCurrentPage));	
								if(!file.exists())
								{
									// Cleared so that a plain save does not open the share chooser
									// afterwards.
									isShare = false;
									startDownload(imgAddressList.get(mCurrentPage), Config.LOCAL_STARIMAGE_FOLDER + imgFileNameList.get(mCurrentPage));
								}
							}else {
								ToastFactory.show(mContext, getString(R.string.network_disconnected), Toast.LENGTH_SHORT);
							}
							
						}
						
						@Override
						public void onNeutralClick() {
						}
						
						@Override
						public void onNegativeClick() {
						}
					});
				}
				else {
					ToastFactory.show(mContext, getString(R.string.kstar_detail_image_non_sdcard), Toast.LENGTH_SHORT);
				}
				
				break;
				
			case R.id.shareBtn:
				if(fManager.isSdCheck())
				{
					file = new File(Config.LOCAL_STARIMAGE_FOLDER + imgFileNameList.get(mCurrentPage));	
					// An image that is already saved is shared at once, with no network check.
					if(file.exists())
					{
						Uri uri = Uri.fromFile(new File(Config.LOCAL_STARIMAGE_FOLDER + imgFileNameList.get(mCurrentPage)));

						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("image/png");
						sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
						startActivity(Intent.createChooser(sendIntent, getString(R.string.kstar_detail_image_share)));
					}
					else
					{
						DialogFactory mDialogFactory = new DialogFactory(mContext, getString(R.string.dialog_notice), getString(R.string.kstar_detail_image_share_question), DialogFactory.DIALOG_YES_NO);
						mDialogFactory.show();
						mDialogFactory.setOnDialogResponse(new DialogFactory.DialogResponse() {
							
							@Override
							public void onPostiveClick() {
								if (NetworkState.isNetworkReachable(mContext)) {
									// Set so that onPostExecute opens the chooser once the file is
									// on disk.
									isShare = true;
									startDownload(imgAddressList.get(mCurrentPage), Config.LOCAL_STARIMAGE_FOLDER + imgFileNameList.get(mCurrentPage));
								}else {
									ToastFactory.show(mContext, getString(R.string.network_disconnected), Toast.LENGTH_SHORT);
								}
								
							}
							
							@Override
							public void onNeutralClick() {
							}
							
							@Override
							public void onNegativeClick() {
							}
						});
					}
				}
				else
				{
					ToastFactory.show(mContext,getString(R.string.kstar_detail_image_non_sdcard), Toast.LENGTH_SHORT);
				}
				break;
		}
	}
	
	/**
	 * A new task is made on every call because an AsyncTask instance can be executed only once.
	 */
	private void startDownload(String url, String localPath)
	{
		DownloadFileAsync download = new DownloadFileAsync();
		download.execute(url, localPath);
	}
	
	/**
	 * Runs with parameters [url, localPath] and reports progress as percent strings. The result is
	 * always null, so the outcome reaches onPostExecute through isDownloadSuccess.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> 
	{
		private String localPath = null;
		private boolean isDownloadSuccess = false;
		
		@Override
		protected void onPreExecute() {
			// Kept in an activity field so that doInBackground and onPostExecute can reach the
			// same dialog.
			mProgressDialog = new ProgressDialog(mContext);
		    mProgressDialog.setTitle("Download");
		    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		

				@Override
				public void onCancel(DialogInterface dialog) {
					mProgressDialog.hide();
					// cancel(true) makes isCancelled() true, which stops the read loops, and
					// onCancelled runs instead of onPostExecute.
					cancel(true);
				}
			});
		    mProgressDialog.show();
		    
		    
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... aurl) {
			localPath = aurl[1];
			Logging.show("doInBackground url : " + aurl[0]);
			try{
				URL url = new URL(aurl[0]);
				HttpURLConnection conexion = (HttpURLConnection)url.openConnection();
				conexion.connect();
				int lenghtOfFile = conexion.getContentLength();
				// getContentLength returns -1 when the length is unknown. The notice is posted
				// through mHandler because doInBackground runs off the UI thread.
				if(lenghtOfFile == -1)
				{
					mProgressDialog.cancel();
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							DialogFactory mDialogFactory = new DialogFactory(mContext, getString(R.string.dialog_notice),getString(R.string.network_disconnected), DialogFactory.DIALOG_OK_NOT_RESPONSE);
							mDialogFactory.show();
						}
					});
					
				}
				else
				{
					if(localPath != null)
					{
						File f = new File(localPath);
						// A missing file starts a full download. An existing one is compared with
						// the server length and resumed if it is shorter.
						if(!f.exists()) // new Download
						{
							InputStream input = new BufferedInputStream(url.openStream());
							OutputStream	output = new FileOutputStream(localPath);
							
							int count;
							byte data[] = new byte[1024];
							long total = 0;
					      
							try {
								while ((count = input.read(data)) != -1 && !isCancelled()) 
								{
									total += count;
									// total is a long, so total*100 cannot overflow int. For
									// example, 51200 of 102400 bytes gives "50".
									publishProgress("" + (int)((total*100)/lenghtOfFile));
								    output.write(data, 0, count);
								}
							} catch (IOException e) {
								// A failed read leaves no partial file to be taken as saved.
								output.close();
								input.close();
								f.delete();
								// Rethrowing sends control to the outer catch, which skips setting
								// isDownloadSuccess.
								throw e;
							}
					      
							output.flush();
							output.close();
							input.close();
						}
						else
						{
							//exist File check(size)
							long length = f.length();
							if(length ==  lenghtOfFile)
							{
								return null;
							}
							else//exist File size difference
							{
								// Writing continues at the current end of the file. For example,
								// 40000 bytes on disk gives the header "bytes=40000-", and
								// progress starts counting from 40000.
								RandomAccessFile file = new RandomAccessFile(localPath, "rw");
								file.seek(length);
								FileOutputStream fos = null;
								
								try {
									HttpURLConnection connection = (HttpURLConnection)new URL(aurl[0]).openConnection();
									long total = length;
									connection.setRequestProperty("Range", "bytes="+length+"-");
									BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
									fos = new FileOutputStream(localPath, true);
									
									byte data[] = new byte[1024];
									int count = 0;
							      
									while ((count = in.read(data)) != -1 && !isCancelled())
									{
										total += count;
										publishProgress("" + (int) ((total * 100) / lenghtOfFile));
										file.write(data, 0, count);
									}
									
									fos.close();
									file.close();
								}catch(Exception e){
									// A failed resume is not reported as saved.
									file.close();
									if (fos != null) fos.close();
									return null;
								}
							}
						}
					}
				}
				
				// Reached after the unknown-length branch and after a write loop ends, whether it
				// hit end of stream or was stopped by cancellation.
				isDownloadSuccess = true;
			}catch(Exception e)
			{
				Logging.show("image download e : " + e.toString());
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(String... progress) {
			// Converts the percent string from publishProgress back to the int that the horizontal
			// bar expects.
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}
		
		@Override
		protected void onPostExecute(String result) {
			

			if(isDownloadSuccess)
			{
				// The toast and button update happen only while the dialog is still showing.
				if (mProgressDialog != null && mProgressDialog.isShowing() ) {
					
					mProgressDialog.dismiss();
					ToastFactory.show(mContext,	getString(R.string.kstar_detail_image_success_download)
									+ imgFileNameList.get(mCurrentPage)
									+ ".", Toast.LENGTH_LONG);
					((Button)findViewById(R.id.saveBtn)).setText(getString(R.string.kstar_detail_image_saved));
					findViewById(R.id.saveBtn).setEnabled(false);
					findViewById(R.id.saveBtn).setOnClickListener(null);
				}
				
				// The URI is built from mCurrentPage at completion time, not from the page where
				// the download began.
				if (isShare) {
					Uri uri = Uri
							.fromFile(new File(Config.LOCAL_STARIMAGE_FOLDER
									+ imgFileNameList.get(mCurrentPage)));

					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("image/png");
					sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
					
					startActivity(Intent.createChooser(sendIntent,
							getString(R.string.kstar_detail_image_share)));
				}
			}
			else
			{
				if (mProgressDialog != null && mProgressDialog.isShowing() )
				{
					mProgressDialog.dismiss();
					ToastFactory.show(mContext,	getString(R.string.kstar_datail_image_fail_download), Toast.LENGTH_SHORT);
				}
			}
		}
		
		@Override
		protected void onCancelled() {
			// Removes the current page's file, including any partly written data, so it is not
			// later shown as saved.
			fManager.deleteFile(new File(Config.LOCAL_STARIMAGE_FOLDER + imgFileNameList.get(mCurrentPage)));
			ToastFactory.show(mContext,	getString(R.string.kstar_detail_image_cancled_download), Toast.LENGTH_SHORT);
			super.onCancelled();
		}
	}
	
	// 안드로이드 View Pager 구현
	public class ImgViewTouchAdapter extends PagerAdapter 
	{
		private KstarImageViewer imgViewTouch = null;
		private LinearLayout linear = null;
		private LayoutInflater layoutInflater = null;
		private ImageLoader imageLoader = null;
		
		public ImgViewTouchAdapter(Context context, LayoutInflater layoutInflater)
		{
			this.layoutInflater = layoutInflater;
			imageLoader = new ImageLoader(context);
		}
		
		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager)view).removeView((View)object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return imgAddressList.size();
		}

		@Override
		public Object instantiateItem(View v, int position) {
			// Each position gets a freshly inflated layout. The fields linear and imgViewTouch
			// keep only the most recent one.
			linear = (LinearLayout)layoutInflater.inflate(R.layout.activity_detail_tweet_image_touch, null);
			imgViewTouch = (KstarImageViewer)linear.findViewById(R.id.detailImageView);
			imgViewTouch.setOnImageTouchListener(new KstarImageViewer.ImageTouchResponse() {
				
				@Override
				public void getImageZoomState(boolean isZoom) {
					// Passes the image's zoom state to the pager through initPagerState.
					if(isZoom)
					{
						Logging.show("ZOOM OK");
						imgViewTouchPager.initPagerState(true);
					}
					else 
					{
						Logging.show("ZOOM NONE");
						imgViewTouchPager.initPagerState(false);
					}
				}
			});
			
			file = new File(Config.LOCAL_STARIMAGE_FOLDER + imgFileNameList.get(position));			
			// A saved file is decoded straight from disk. Otherwise ImageLoader fetches the URL
			// and shows icon_back as the placeholder.
			if (file.exists()) 	imgViewTouch.setImageBitmap(BitmapFactory.decodeFile(Config.LOCAL_STARIMAGE_FOLDER+imgFileNameList.get(position), null));
			else				imageLoader.DisplayImage(imgAddressList.get(position), R.drawable.icon_back, imgViewTouch); //default image set 
			
			
			((ViewPager)v).addView(linear);
			
			// The returned layout serves as the page key, which isViewFromObject matches by
			// identity.
			return linear;
		}

		@Override
		public boolean isViewFromObject(View v, Object object) {
			return v == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no adapter state is kept across recreation.
			return null;
		}

		@Override
		public void startUpdate(View v) {
		}
	}
	
	@Override
	public void onBackPressed() {	
		super.onBackPressed();
	}
}
