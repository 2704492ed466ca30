/*
 * Downloads a list of files one at a time over HTTP with OkHttp. Each file is saved under its
 * item's download directory, and status codes and percent progress go to a listener and, if
 * enabled, a horizontal progress dialog. startFileDownload stores the list, resets the shared
 * downloadIndex and launches one task. Each task's onPostExecute advances that index and starts
 * the next task, so items run strictly in sequence. A listener must be set before starting, since
 * every stage calls it without a null check. The cookie and user agent set beforehand go into
 * every request.
 */
package kr.co.cyvotec.network.filedownload;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import com.cyvotec.oneui.filedownload.FileDownloadItem;
import com.cyvotec.oneui.filedownload.OnFileDownloadListener;

import kr.co.cyvotec.util.ThreadedAsyncTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloadManagerEx {

	
	/**
	 * Status codes passed first to onDownloadStatus: DOWNLOADING carries a percent, START and END
	 * frame each item, and COMPLETE or FAILED comes after the last item or when a task returns
	 * null.
	 */
	public static final int DOWNLOADING = 0;
	public static final int START = 1;
	public static final int END = 2;
	public static final int COMPLETE = 3;   // 전체 다운로드 완료 시 호출 됨.
	public static final int FAILED = 4;   //   다운로드 실패 시 호출 됨.

	static final String Tag = "FileDownloadManager";
	static final String Success = "Success";
	static final String Fail = "Fail";

	
	String serverCookie;
	String userAgent;
	
	ProgressDialog mProgressDialog = null;
	Context mContext;

	private ArrayList<FileDownloadItem> mDownloadList;
	private int downloadIndex = 0;
	private boolean showProgressbar = true;
	
	/**
	 * Static, so it is shared by every manager instance; the copy loop polls it, and
	 * startFileDownload sets it back to false only after launching the first task.
	 */
	public static boolean isCanceled = false;
	
	private OnFileDownloadListener mOnFileDownloadListener;
	private String mSaveDirPath;
	
	public boolean isShowProgressbar() {
		return showProgressbar;
	}


	public void setShowProgressbar(boolean showProgressbar) {
		this.showProgressbar = showProgressbar;
	}


	
	public void setSaveDirPath(String saveDirPath){
		this.mSaveDirPath = saveDirPath;
	}

	public String getSaveDirPath(){
		return this.mSaveDirPath;
	}
	

	
	
	public void setOnFileDownloadListener(OnFileDownloadListener onFileDownloadListener){
		this.mOnFileDownloadListener = onFileDownloadListener;
	}
	
	
	
	
	
	
	/**
	 * showProgressbar defaults to true here, so the dialog is always built; a max of 100 matches
	 * the percent values published by the task.
	 */
	public FileDownloadManagerEx(Context ctx) {
		mContext = ctx;
		if( isShowProgressbar() ){
			if( mProgressDialog == null ){
				mProgressDialog = new ProgressDialog( mContext );
				// 프로그레스바 가로 형식으로 설정한다
				mProgressDialog.setMessage("downloading...");
				mProgressDialog.setIndeterminate(false);
				mProgressDialog.setMax(100);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			}
			mProgressDialog.setProgress(0);
		}
	}

	public void startFileDownload(ArrayList<FileDownloadItem> downloadList){
		if( isShowProgressbar() ){
			mProgressDialog.setProgress(0);
		}
		
		mDownloadList = downloadList;
		downloadIndex = 0;
		new DownLoadOkHttp3Task().executeStart("","","");
		
		isCanceled = false;
	}
	
	
	
	
	/**
	 * One instance handles the item at downloadIndex; onPreExecute fills these fields and
	 * doInBackground reads them.
	 */
	class DownLoadOkHttp3Task extends ThreadedAsyncTask<String, String, String>
	{
		String fileNameString = null;
		String fileUrl = null;
		String saveFilePath = null;
		String extention = null;
		FileDownloadItem item = null;
		long fileLength = 0;
		boolean isFileExist = false;
		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			mOnFileDownloadListener.onDownloadStatus(START,downloadIndex, 0 );
			
			// 프로그레스바 화면에 나타나도록 한다.
			if(isShowProgressbar()){
				mProgressDialog.show();
			}
			
			item = mDownloadList.get(downloadIndex);
			try {
				// Re-reads the name's bytes as ISO-8859-1 and decodes them as UTF-8, so a UTF-8
				// name that arrived as Latin-1 text is restored; if the result holds "?", it falls
				// back to the platform default charset.
				fileNameString = new String(item.fileName.getBytes("ISO-8859-1"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			if(fileNameString.contains("?")){
				try {
					fileNameString = new String(item.fileName.getBytes());
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
			
			//--- 다운로드 받을 파일 Url
			fileUrl = item.fileUrl;
			//--- 저장할 파일 경로
			saveFilePath = item.fileDownloadPath + "/" + fileNameString;
			extention = item.extention;
			
			Log.d(Tag, "<< DownLoadTask fileUrl : "+fileUrl);
			Log.d(Tag, "<< DownLoadTask saveFilePath : "+saveFilePath);
			Log.d(Tag, "<< DownLoadTask extention : "+extention);
			
			File mDir = new File( item.fileDownloadPath );
			if(!mDir.exists()){
				mDir.mkdirs();
			}
			
			// The existing file's length and type are kept so doInBackground can skip a file
			// already saved at the same size.
			File file = new File(saveFilePath);
			fileLength = file.length();
			isFileExist = file.isFile();
			
			Log.d(Tag, "<< file.getName(): "+file.getName());
			Log.d(Tag, "<< file.length(): "+fileLength);
			Log.d(Tag, "<< file.exists(): "+file.exists());
			Log.d(Tag, "<< file.isFile(): "+file.isFile());
			Log.d(Tag, "<< file.getTotalSpace(): "+file.getTotalSpace());
			Log.d(Tag, "<< file.getUsableSpace(): "+file.getUsableSpace());
			Log.d(Tag, "<< file.getFreeSpace(): "+file.getFreeSpace());
		}
		
		
		@Override
		protected String doInBackground(String... arg0) {
			if( mDownloadList == null )
				return null;
			
			// Canonical paths catch names such as "../x" that would resolve outside the item's
			// directory; such an item yields Fail and the chain moves on.
			if( !isInsideDir(item.fileDownloadPath, saveFilePath) ){
				Log.d(Tag, "<< saveFilePath is outside of download path : " + saveFilePath);
				return Fail;
			}
			
			FileOutputStream fileOutputStream = null;
			InputStream inputStream = null;
			Request.Builder requestBuilder = null;
			Response response = null;
			long contentLength = 0;
			
			Log.d(Tag, "----------------------------------------------------------");
			try {
				OkHttpClient client = new OkHttpClient();
				
				requestBuilder = new Request.Builder();
				requestBuilder.url(fileUrl);
				requestBuilder.addHeader("Accept", "*/*");
				
				if(!TextUtils.isEmpty(userAgent)){
					requestBuilder.addHeader("User-Agent", userAgent);
				}else{
					requestBuilder.addHeader("User-Agent", "mobileApps/android");
				}				
				
				requestBuilder.addHeader("Connection", "keep-alive");
				requestBuilder.addHeader("Cache-Control", "no-cache");
				requestBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
				requestBuilder.addHeader("Cookie", serverCookie);
				
				// The cookie header is added even when serverCookie was never set.
				response = client.newCall(requestBuilder.build()).execute();
				if( !response.isSuccessful() ){
					Log.d(Tag, "<< response code : " + response.code() );
					response.close();
					return Fail;
				}
				
				// download the file
				inputStream = new BufferedInputStream(response.body().byteStream());
				
				//--- 해당 파일의 길이 가져 오기.
				contentLength = response.body().contentLength();
				Log.d(Tag, "<< contentLength : " + contentLength );
				//--- 파일 길이를 알수 없을 경우.
				if( contentLength == -1 ){
					String ContentLength = response.header("DownloadFile-Length");
					Log.d(Tag, "<< DownloadFile-Length : " + ContentLength );
					if( ContentLength != null){
						contentLength = Integer.valueOf(ContentLength);
						Log.d(Tag, "<< contentLength : " + contentLength );
					}
				}
				
				// 같은 크기의 파일이 이미 있으면 다시 받지 않는다.
				if( isFileExist && fileLength == contentLength  ) {
					publishProgress(String.valueOf(100));
					return Success;
				}
				
				// save the file into phone
				fileOutputStream = new FileOutputStream(saveFilePath);
				
				byte data[] = new byte[4096];
				long total = 0;
				int count ;
				int percent = -1;
				while ((count = inputStream.read(data)) != -1) {
					total += count;
					// On cancel the listener is told, the partial file is deleted and null is
					// returned, so onPostExecute reports FAILED and starts no further task.
					if( isCanceled ){
						mOnFileDownloadListener.onDownloadCanceled(downloadIndex);
						fileOutputStream.close();
						new File(saveFilePath).delete();
						return null;
					}
					// For example, 2048 bytes read of 4096 gives 50; a percent is published only
					// when it changes, which limits dialog updates.
					int contentPercent = (int) ((100 * total) / (int)contentLength);
					if( percent != contentPercent ){
						Log.d(Tag, "<< total/count/contentLength/percent : " + total + "/" + count + "/" + contentLength + "/" + contentPercent );
						percent = contentPercent;
						publishProgress(String.valueOf(percent));
					}
					fileOutputStream.write(data, 0, count);
				}
				System.gc();

				return Success;
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally{
				try {
					if( fileOutputStream != null )
						fileOutputStream.close();
					if( inputStream != null )
						inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			return Fail;
		}

		
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if( isShowProgressbar() ){
				mProgressDialog.dismiss();
			}
			
			// A null result ends the whole run here without advancing the index or setting the
			// item's success flag.
			if( result == null ){
				// error
				mOnFileDownloadListener.onDownloadStatus(FAILED, downloadIndex, 0);
				return;
			}
			else{
				mOnFileDownloadListener.onDownloadStatus(END, downloadIndex, 0);
			}
			
			// The index moves first, so downloadIndex - 1 below names the item just finished.
			downloadIndex++;
			if( result.equals(Success)){
				mDownloadList.get( downloadIndex - 1 ).isDownloadSuccess = true;
			}else{
				mDownloadList.get( downloadIndex - 1 ).isDownloadSuccess = false;
			}
			//download complete
			if( downloadIndex >= mDownloadList.size() ) {
				mOnFileDownloadListener.onDownloadStatus(result.equals(Success) ? COMPLETE : FAILED, downloadIndex - 1, 100 );
			} else {
				//download recursive
				new DownLoadOkHttp3Task().executeStart("","","");
			}
			
		}
		
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			
			// 전달받은 리턴값을 이용해서 프로그레스바 업데이트 시킨다
			
			int progress = Integer.parseInt( values[0] );
			
			// item 의 progress update.
			mOnFileDownloadListener.onDownloadStatus(DOWNLOADING, downloadIndex, progress );
			
			if( isShowProgressbar() )
				mProgressDialog.setProgress(progress);
		}
		
	}
	
	
	
	
	
	
	public String getServerCookie() {
		return serverCookie;
	}

	public void setServerCookie(String serverCookie) {
		this.serverCookie = serverCookie;
	}


	public void setUserAgent(String userAgent){
		this.userAgent = userAgent;
	}
	
	/**
	 * Adding a trailing separator keeps "/a/b" from matching a file under "/a/bc"; if a canonical
	 * path can't be resolved, the file counts as outside.
	 */
	private boolean isInsideDir(String dirPath, String filePath) {
		try {
			String base = new File(dirPath).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return target.startsWith(base);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	
	
	
}
