/*
 * Lets the user pick image or video files from the device media store in a grid and returns their
 * paths to the caller. onCreate reads the intent extras, binds an adapter to an empty list and
 * starts AsyncTaskLoadImageList. That task runs findImageThumbList or findVideoThumbList, which
 * fill the shared mThumbImageInfoList under a lock and post one early refresh once enough files
 * are found. onPostExecute then calls updateUI, which hands the adapter a fresh snapshot. Taps on
 * thumbnails toggle the checked state up to maxSelectCount, and the OK button returns the checked
 * paths as the "filenames" extra with RESULT_OK.
 */
package com.cyvotec.framework.activity.imageloader;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvotec.framework.R;
import com.cyvotec.framework.activity.NABaseActivity;
import com.cyvotec.framework.activity.fileexplorer.filebrowser.DrawableThreadLoader;
import com.cyvotec.framework.activity.fileexplorer.filebrowser.ImageThreadLoader;
import com.cyvotec.framework.util.LanguageUtil;

import java.io.File;
import java.util.ArrayList;

import kr.co.cyvotec.util.ThreadedAsyncTask;

public class NAGridImageLoaderActivity extends NABaseActivity
		implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener {

	/********************************************************************************
	 * Constants or Variables
	 ********************************************************************************/
	public static class FileMode {
		/**
		 * Intent extra keys read in onCreate. The fileMode extra is compared only against IMAGE,
		 * so any other value, VIDEO included, runs the video branch everywhere.
		 */
		public static final String PN_MAXSELECTCOUNT = "maxSelectCount";
		public static final String PN_FILEMODE = "fileMode";
		public static final String IMAGE = "image";
		public static final String VIDEO = "video";
	}

	/**
	 * Number of files the scan must add before it posts the first early grid refresh. With 2500
	 * existing files, the grid shows at least 1000 entries mid-scan and all 2500 after
	 * onPostExecute.
	 */
	private static final int UPDATE_COUNT = 1000;

	TextView mTxtTitle;
	Button btnSelectOk, btnSelectCancel;
	GridView mGridView;

	ImageAdapterEx mListAdapter;

	/**
	 * onCreate needs the fileMode extra to be supplied, because equals is called on this value
	 * there, in doInBackground and in getView.
	 */
	String mFileMode = "";
	String Tag = "NAGridImageLoaderActivity";

	ProgressDialog mLoagindDialog;

	/**
	 * Master list. The scan appends to it off the UI thread, always while synchronized on the list
	 * itself. The adapter reads only copies of it, while the checked flags live on the shared
	 * entries.
	 */
	ArrayList<ThumbnailImageInfo> mThumbImageInfoList;

	/**
	 * Ensures a scan posts at most one early refresh. Both scan methods share it.
	 */
	boolean firstUpdate = false;

	int maxSelectCount = 10;

	/**
	 * Created in onCreate on the main thread, so the runnables the scans post run there and may
	 * touch views.
	 */
	Handler mHandler;

	/********************************************************************************
	 * Activity Events
	 ********************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Falls back to "ko" when the caller passes no langCode. The locale is applied before
		// super.onCreate and setContentView, so it is set before this screen inflates any view.
		String langCode = getIntent().getStringExtra("langCode");

		if (langCode == null) {
			langCode = "ko";
		}

		LanguageUtil.setLocale(getApplicationContext(), langCode);

		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or the framework rejects
		// the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.org_ui_image_loader);

		mHandler = new Handler();

		mThumbImageInfoList = new ArrayList<ThumbnailImageInfo>();

		mGridView = (GridView) findViewById(R.id.gvImageList);
		mGridView.setOnScrollListener(this);
		mGridView.setOnItemClickListener(this);

		btnSelectOk = (Button) findViewById(R.id.btnSelectOk);

		findViewById(R.id.mBtnMore).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_menu).setOnClickListener(this);
		findViewById(R.id.btnSelectOk).setOnClickListener(this);
		findViewById(R.id.btnSelectCancel).setOnClickListener(this);

		mTxtTitle = (TextView) findViewById(R.id.mTxtTitle);
		Intent intent = getIntent();
		mFileMode = intent.getStringExtra(FileMode.PN_FILEMODE);
		// Defaults to 10 when the caller sends no limit.
		maxSelectCount = intent.getIntExtra(FileMode.PN_MAXSELECTCOUNT, 10);

		if (mFileMode.equals(FileMode.IMAGE)) {
			mTxtTitle.setText(getResources().getString(R.string.Upload_SelectImage));
		} else {
			mTxtTitle.setText(getResources().getString(R.string.Upload_SelectVideo));
		}

		// The adapter starts from a copy of the still empty list, so rows appear only after
		// updateUI calls update.
		mListAdapter = new ImageAdapterEx(this, R.layout.org_item_grid_image_cell, mThumbImageInfoList);
		mGridView.setAdapter(mListAdapter);

		// The task is kept so onDestroy can cancel it.
		task = new AsyncTaskLoadImageList().executeStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Recycles any bitmaps held by the entries and empties the list. The scan loop also checks
		// isFinishing, so a running scan stops adding entries once the activity is finishing.
		if (mThumbImageInfoList != null) {
			for (ThumbnailImageInfo img : mThumbImageInfoList) {
				Bitmap bitmap = img.getBitmap();
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
			mThumbImageInfoList.clear();
		}

		// cancel(true) also interrupts the worker, and the null check covers a destroy that
		// happens before the task is assigned.
		if (task != null) {
			if (!task.isCancelled()) {
				task.cancel(true);
			}
		}

		mListAdapter.destroyCache();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Runs on the task's background thread. It queries external images newest first by date_added,
	 * keeps only rows whose DATA path exists on disk, and returns how many it added. Missing files
	 * are neither added nor counted. An exception on one entry skips only that entry, while an
	 * exception thrown elsewhere in the loop ends the scan and keeps what was already added.
	 */
	private long findImageThumbList() {
		Log.i(Tag, "findImageThumbList()");

		String[] projection = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA
		};

		Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, // Which columns to return
				null, // Return all image files
				null, // Selection args (none)
				"date_added desc "
		);

		Log.d(Tag, ">>> projection : " + projection.length);
		if (imageCursor != null) {
			Log.d(Tag, ">>> imageCursor.getColumnCount() : " + imageCursor.getColumnCount());
			Log.d(Tag, ">>> imageCursor.getCount() : " + imageCursor.getCount());
		}

		int imageIdColumn;
		int dataColumn;
		long count = 0;

		if (imageCursor != null && imageCursor.getCount() > 0) {
			imageIdColumn = imageCursor.getColumnIndex(MediaStore.Images.Media._ID);
			dataColumn = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);

			try {
				// Stops when the cursor is closed or exhausted, or when the activity is finishing.
				while (!imageCursor.isClosed() && imageCursor.moveToNext() && !isFinishing()) {
					ThumbnailImageInfo img = new ThumbnailImageInfo();

					img.setId(imageIdColumn);

					img.setSrcPath(imageCursor.getString(dataColumn));

					File file = new File(img.getSrcPath());

					try {
						if (file.exists()) {
							synchronized (mThumbImageInfoList) {
								mThumbImageInfoList.add(img);
							}
						} else {
							continue;
						}
					} catch (Exception e) {
						Log.d(Tag, e.toString());
						continue;
					}

					count++;

					// show the first batch before the whole scan is finished
					if (!firstUpdate && count >= UPDATE_COUNT) {
						// The flag is set before the post, so later rows fail the check. The
						// 1000th added file posts one refresh, and file 1001 onward posts none.
						firstUpdate = true;

						mHandler.post(new Runnable() {
							public void run() {
								updateUI();
							}
						});
					}
				}
			} catch (Exception e) {
				Log.d(Tag, e.toString());
			}
		}

		// The cursor is closed on every path, including an empty result, where the loop never
		// runs.
		if (imageCursor != null) {
			imageCursor.close();
		}

		return count;
	}

	/**
	 * Same scan over external videos. It also stores the media row id and looks up a mini
	 * thumbnail path for each row, which means one extra query per video and adds to the scan time
	 * for large libraries.
	 */
	private long findVideoThumbList() {
		String[] projection = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA
		};

		Cursor imageCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, // Which columns to return
				null, // Return all video files
				null, // Selection args (none)
				"date_added desc "
		);

		int imageIdColumn;
		int dataColumn;
		long count = 0;

		if (imageCursor != null && imageCursor.getCount() > 0) {
			imageIdColumn = imageCursor.getColumnIndex(MediaStore.Video.Media._ID);
			dataColumn = imageCursor.getColumnIndex(MediaStore.Video.Media.DATA);

			try {
				while (!imageCursor.isClosed() && imageCursor.moveToNext() && !isFinishing()) {
					ThumbnailImageInfo img = new ThumbnailImageInfo();
					// Column 0 is _ID because _ID comes first in the projection.
					int id = imageCursor.getInt(0);
					img.setId(id);

					img.setSrcPath(imageCursor.getString(dataColumn));
					String path = getVideoThumbnail(id);
					img.setVideoThumnailPath(path);

					File file = new File(img.getSrcPath());

					try {
						if (file.exists()) {
							synchronized (mThumbImageInfoList) {
								mThumbImageInfoList.add(img);
							}
						} else {
							continue;
						}
					} catch (Exception e) {
						Log.d(Tag, e.toString());
						continue;
					}

					count++;

					// show the first batch before the whole scan is finished
					if (!firstUpdate && count >= UPDATE_COUNT) {
						firstUpdate = true;

						mHandler.post(new Runnable() {
							public void run() {
								updateUI();
							}
						});
					}

				}
			} catch (Exception e) {
				Log.d(Tag, e.toString());
			}
		}

		if (imageCursor != null) {
			imageCursor.close();
		}

		return count;
	}

	/**
	 * Queries the thumbnails table for the MINI_KIND row of the given video and returns the DATA
	 * path of the first match. It returns null when the cursor is null or nothing matches, for
	 * example a video with id 42 that has no mini thumbnail row.
	 */
	private String getVideoThumbnail(int video_id) {
		Uri uri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;

		String[] projection = { MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID };
		String selection = MediaStore.Video.Thumbnails.VIDEO_ID + "=" + video_id + " AND "
				+ MediaStore.Video.Thumbnails.KIND + "=" + MediaStore.Video.Thumbnails.MINI_KIND;

		Cursor cursor = mActivity.getContentResolver().query(uri, projection, selection, null, null);

		String thumbnail_path = null;

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				thumbnail_path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
			}
			cursor.close();
		}

		return thumbnail_path;
	}

	/**
	 * Runs on the UI thread, either posted by a scan or from onPostExecute, so a large scan calls
	 * it twice. The first call already dismisses the loading dialog. It does nothing once the
	 * activity is finishing.
	 */
	private void updateUI() {
		if (isFinishing()) {
			return;
		}

		Log.i(Tag, "updateUI()");

		mListAdapter.update(mThumbImageInfoList);

		if (mLoagindDialog != null && mLoagindDialog.isShowing()) {
			mLoagindDialog.dismiss();
		}
	}

	public int getMaxSelectCount() {
		return maxSelectCount;
	}

	public void setMaxSelectCount(int maxSelectCount) {
		this.maxSelectCount = maxSelectCount;
	}

	/**
	 * Checking a new item is refused with an alert once the limit is reached, while unchecking is
	 * always allowed. With maxSelectCount 10 and 10 checked, tapping an unchecked cell shows the
	 * alert, and tapping a checked one unchecks it and sets the button to "Select(9/10)".
	 */
	private void listItemClick(ThumbnailImageInfo img, ViewHolder holder) {
		int selectedCount = getListItemSelectedCount();

		if (!img.isChecked()) {
			if (selectedCount >= maxSelectCount) {
				String format = getResources().getString(R.string.upload_error_max_count_over);
				String msg = String.format(format, maxSelectCount);
				showAlertMessage(getResources().getString(R.string.Information), msg, 0);
				return;
			}
		}

		boolean isChecked = !img.isChecked();

		img.setChecked(isChecked);
		// The model and the visible checkbox are updated together, so the cell does not wait for a
		// rebind to show the change.
		holder.chkImage.setChecked(isChecked);

		selectedCount = getListItemSelectedCount();

		String btnText = String.format("%s(%d/%d)", getResources().getString(R.string.Select), selectedCount,
				maxSelectCount);
		btnSelectOk.setText(btnText);
	}

	/**
	 * Scans the whole master list on each call, and listItemClick calls it twice per tap, so the
	 * cost grows with the number of media files.
	 */
	public int getListItemSelectedCount() {
		int retCount = 0;
		for (int i = 0; i < mThumbImageInfoList.size(); i++) {
			if (mThumbImageInfoList.get(i).isChecked()) {
				retCount++;
			}
		}

		return retCount;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.btn_menu) {

		} else if (v.getId() == R.id.btnSelectOk) {
			// Paths are collected in list order, which is newest first because of the date_added
			// sort.
			ArrayList<String> filenames = new ArrayList<String>();
			for (int i = 0; i < mThumbImageInfoList.size(); i++) {
				if (mThumbImageInfoList.get(i).isChecked()) {
					filenames.add(mThumbImageInfoList.get(i).getSrcPath());

					Log.e(Tag, "value = " + mThumbImageInfoList.get(i).getSrcPath());
				}
			}

			// The launching intent is returned, so its original extras go back together with
			// "filenames".
			Intent intent = getIntent();
			intent.putStringArrayListExtra("filenames", filenames);
			setResult(RESULT_OK, intent);
			finish();
		} else if (v.getId() == R.id.btnSelectCancel) {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Cached on each cell view through setTag, so a recycled view skips the findViewById lookups.
	 */
	static class ViewHolder {
		CheckBox chkImage;
		ImageView ivImage;
		ProgressBar progressBar;
	}

	/**
	 * Holds its own copy of the list, which update replaces wholesale. The entries themselves are
	 * shared with mThumbImageInfoList, so a checked flag set through one is seen by the other.
	 */
	private class ImageAdapterEx extends BaseAdapter {
		private ImageThreadLoader imageLoader;
		private final LayoutInflater mLiInflater;
		private final int mCellLayout;
		private ArrayList<ThumbnailImageInfo> mImageList;
		private final Context mContext;
		private DrawableThreadLoader drawableLoader;

		public ImageAdapterEx(Context context, int cellLayout, ArrayList<ThumbnailImageInfo> list) {
			mContext = context;
			mCellLayout = cellLayout;
			mImageList = new ArrayList<ThumbnailImageInfo>(list);
			mLiInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageThreadLoader(mActivity);
			drawableLoader = new DrawableThreadLoader(mActivity);
		}

		public void destroyCache() {
			imageLoader.destroyCache();
		}

		@Override
		public int getCount() {
			return mImageList.size();
		}

		@Override
		public Object getItem(int position) {
			return mImageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The checkbox state and click listener are rebound on every call, because a recycled view
		 * may have shown another position. Selection is handled by the image view's listener, not
		 * by the grid's onItemClick.
		 */
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			final ViewHolder holder;

			if (view == null) {
				view = mLiInflater.inflate(mCellLayout, parent, false);

				holder = new ViewHolder();
				holder.ivImage = (ImageView) view.findViewById(R.id.ivImage);
				holder.chkImage = (CheckBox) view.findViewById(R.id.chkImage);
				holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

				Resources res = getResources();
				holder.progressBar.setProgressDrawable(res.getDrawable(R.drawable.progressbar_custom_01));

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			final ThumbnailImageInfo cue = mImageList.get(position);
			holder.chkImage.setChecked(cue.isChecked());

			holder.ivImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listItemClick(cue, holder);
				}
			});

			view.setBackgroundColor(0xFFECECEC);

			StringBuilder sb = new StringBuilder();

			// Image mode loads the file itself, and video mode loads the stored thumbnail path. A
			// video without a mini thumbnail gives the key "null", because StringBuilder appends
			// null as that text.
			if (mFileMode.equals(FileMode.IMAGE)) {
				sb.append(cue.getSrcPath());
			} else {
				sb.append(cue.getVideoThumnailPath());
			}

			// The path is stored as the view's tag before displayImage is called, and it
			// identifies which path the recycled view currently belongs to.
			holder.ivImage.setTag(sb.toString());

			imageLoader.displayImage(sb.toString(), mActivity, holder.ivImage);

			return view;
		}

		/**
		 * Copies the list while holding the same lock the scan uses for adds, so the copy never
		 * sees a half-done add. It then notifies the grid, which must happen on the UI thread, as
		 * updateUI ensures.
		 */
		public void update(ArrayList<ThumbnailImageInfo> newList) {
			synchronized (newList) {
				Log.d(Tag, "update() newList = " + newList.size());
				mImageList = new ArrayList<ThumbnailImageInfo>(newList);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Older adapter that keeps a reference to the caller's list instead of copying it. It binds
	 * the checkbox and click listener the same way ImageAdapterEx does.
	 */
	@Deprecated
	private class ImageAdapter extends BaseAdapter {

		private final LayoutInflater mLiInflater;
		private final int mCellLayout;
		private final ArrayList<ThumbnailImageInfo> mImageList;
		private final Context mContext;

		public ImageAdapter(Context context, int cellLayout, ArrayList<ThumbnailImageInfo> list) {
			mContext = context;
			mCellLayout = cellLayout;
			mImageList = list;
			mLiInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mImageList.size();
		}

		@Override
		public Object getItem(int position) {
			return mImageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			final ViewHolder holder;

			if (view == null) {
				view = mLiInflater.inflate(mCellLayout, parent, false);

				holder = new ViewHolder();
				holder.ivImage = (ImageView) view.findViewById(R.id.ivImage);
				holder.chkImage = (CheckBox) view.findViewById(R.id.chkImage);
				holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

				Resources res = getResources();
				holder.progressBar.setProgressDrawable(res.getDrawable(R.drawable.progressbar_custom_01));

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			final ThumbnailImageInfo cue = mImageList.get(position);
			holder.chkImage.setChecked(cue.isChecked());

			holder.ivImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listItemClick(cue, holder);
				}
			});

			view.setBackgroundColor(0xFFECECEC);

			StringBuilder sb = new StringBuilder();

			if (mFileMode.equals(FileMode.IMAGE)) {
				sb.append(cue.getSrcPath());
			} else {
				sb.append(cue.getVideoThumnailPath());
			}

			return view;
		}
	}

	/********************************************************************************
	 * Classes
	 ********************************************************************************/
	AsyncTask task;

	/**
	 * Started through executeStart in onCreate. onPreExecute shows the loading dialog,
	 * doInBackground picks the scan by file mode and returns its count, and onPostExecute does the
	 * final refresh with the full list.
	 */
	private class AsyncTaskLoadImageList extends ThreadedAsyncTask<String, Integer, Long> {
		@Override
		protected void onPreExecute() {
			Log.d(Tag, ">>>>>>>>>> onPreExecute");
			// The dialog is indeterminate and cancelable. Backing out of it only dismisses it and
			// leaves the scan running.
			mLoagindDialog = ProgressDialog.show(mActivity, null, getResources().getString(R.string.Loading), true,
					true);

			super.onPreExecute();
		}

		@Override
		protected Long doInBackground(String... params) {
			Log.d(Tag, ">>>>>>>>>> doInBackground");
			if (mFileMode.equals(FileMode.IMAGE)) {
				return findImageThumbList();
			} else {
				return findVideoThumbList();
			}
		}

		@Override
		protected void onPostExecute(Long result) {
			Log.d(Tag, ">>>>>>>>>> onPostExecute");
			updateUI();
		}

		/**
		 * Only logs. The partly filled list stays in place, and onPostExecute is not called after
		 * a cancel.
		 */
		@Override
		protected void onCancelled() {
			Log.d(Tag, ">>>>>>>>>> onCancelled");
			super.onCancelled();
		}
	}

	/********************************************************************************
	 * onScroll Events
	 ********************************************************************************/
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Registered in onCreate but empty, so scrolling does not change loading.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Empty. Taps reach listItemClick through each cell's image view listener instead.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
	}
}
