/*
 * Downloads a single FileDownloadItem to its fileDownloadPath/fileName and reports START,
 * DOWNLOADING percentages, END and COMPLETE through an OnFileDownloadListener. startFileDownload
 * stores the item and runs one DownLoadTask. doInBackground streams the bytes and returns SUCCESS,
 * CANCELED or null, and onPostExecute turns that result into listener calls. The read loop polls
 * the static isCanceled flag, which all instances share, once per chunk. The listener must be set
 * before starting, since every callback calls it without a null check.
 */
package com.cyvotec.oneui.filedownload;

import android.content.Context;
import android.util.Log;

import com.cyvotec.gwwebmsgr.common.NaLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import kr.co.cyvotec.util.ThreadedAsyncTask;

public class NewFileDownloadManager {
    
    static final String Tag = "NewFileDownloadManager";
    public static final int DOWNLOADING = 0;
    public static final int START = 1;
    public static final int END = 2;
    public static final int COMPLETE = 3;
    public static final int FAILED = 4;
    public static boolean isCanceled = false;
    
    /**
     * The item being downloaded, kept on the manager so the inner task can read it.
     */
    private FileDownloadItem item;
    Context mContext;
    private OnFileDownloadListener mOnFileDownloadListener;
    /**
     * Set to 0 on start and never advanced, so every report carries index 0.
     */
    private int downloadIndex = 0;  // 다운로드 처리 중인 파일  인덱스
    
    public NewFileDownloadManager(Context context) {
        mContext = context;
    }
    
    public void setOnFileDownloadListener(OnFileDownloadListener listener) {
        mOnFileDownloadListener = listener;
    }
    
    // 저장 파일이 다운로드 경로 안에 있는지 확인
    private static boolean isInsideDir(String dirPath, String filePath) throws IOException {
        String base = new File(dirPath + "/").getCanonicalPath();
        String target = new File(filePath).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return target.startsWith(base) && target.length() > base.length();
    }
    
    // 다운로드 시작
    public void startFileDownload(FileDownloadItem fItem) {
        
        // A null item returns at once, so no task runs and no callback fires.
        if (fItem == null)
            return;
        
        item = fItem;
        downloadIndex = 0;
        
        DownLoadTask task = new DownLoadTask();
        // Runs the single download; doInBackground does not read the string arguments.
        task.executeStart("", "", "");
        
        isCanceled = false;
    }
    
    // 다운로드 처리 테스크
    class DownLoadTask extends ThreadedAsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... file_url) {
            // Returns null, which onPostExecute reports as a cancel.
            if (item == null)
                return null;
            
            Log.d(Tag, "----------------------------------------------------------");
            
            String fileUrl = item.fileUrl;
            String saveFilePath = item.fileDownloadPath + "/" + item.fileName;
            String extention = item.extention;
            
            Log.d(Tag, "<< NewFileDownloadManager fileUrl : " + fileUrl);
            Log.d(Tag, "<< NewFileDownloadManager saveFilePath : " + saveFilePath);
            Log.d(Tag, "<< NewFileDownloadManager extention : " + extention);
            
            // 파일 저장될 경로가 없으면 생성
            File f = new File(item.fileDownloadPath);
            if (!f.exists()) {
                f.mkdirs();
            }
            
            InputStream input = null;
            FileOutputStream output = null;
            // Stays null unless the loop finishes, so any exception leaves null, while a cancel
            // returns CANCELED directly.
            String result = null;
            
            try {
                // Rejects a name that resolves outside fileDownloadPath, such as ../x.txt, before
                // any file is opened. The thrown exception lands in the catch, and the result
                // stays null.
                if (!isInsideDir(item.fileDownloadPath, saveFilePath)) {
                    throw new IOException("Invalid file name : " + item.fileName);
                }
                output = new FileOutputStream(saveFilePath);
                
                URL url = new URL(fileUrl);
                URLConnection conection = url.openConnection();
                conection.connect();
                
                // this will be useful so that you can show a typical 0-100% progress bar
                int lenghtOfFile = conection.getContentLength();
                
                // download the file
                input = conection.getInputStream();
                
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    
                    if (isCanceled == true) {
                        mOnFileDownloadListener.onDownloadCanceled(downloadIndex);   // 사용자 취소
                        // Returning from inside the try still runs finally, which closes both
                        // streams; the chunk just read is not written.
                        return "CANCELED";
                    }
                    
                    // publishing the progress....
                    int percentage = (int) (((total * 100) / lenghtOfFile));
                    // The percentage is total*100 over Content-Length, computed in long. Example:
                    // 4096 of 8192 bytes gives 50.
                    Log.d(Tag, "<< total/count/lenghtOfFile/percent : " +
                            total +
                            "/" +
                            count +
                            "/" +
                            lenghtOfFile +
                            "/" +
                            percentage);
                    publishProgress("" + percentage);
                    
                    output.write(data, 0, count);
                }
                
                System.gc();
                // Set only after the stream reaches end of data.
                result = "SUCCESS";
                
            } catch (Exception e) {
                // Every exception type is caught here, not only IOException, and it is only
                // logged; result remains null.
                NaLog.log(">>> " + e.toString());
                
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
            return result;
        }
        
        @Override
        protected void onPreExecute() {
            // START is reported with index 0 before the download begins.
            super.onPreExecute();
            // 다운로드 시작 알림
            mOnFileDownloadListener.onDownloadStatus(START, downloadIndex, 0);
        }
        
        // a percentage update
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            
            // Parses back the percentage string sent by publishProgress.
            int percentage = Integer.parseInt(progress[0]);
            mOnFileDownloadListener.onDownloadStatus(DOWNLOADING, downloadIndex, percentage);
        }
        
        // 처리 완료
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            
            // 에러 발생
            if (file_url == null) {
                // A null result, from an error or a missing item, is reported through
                // onDownloadCanceled rather than as a FAILED status.
                mOnFileDownloadListener.onDownloadCanceled(downloadIndex);
            } else if (!"CANCELED".equals(file_url)) {
                // 다운로드가 성공한 경우
                // 하나의 아이템 다운로드 완료
                mOnFileDownloadListener.onDownloadStatus(END, downloadIndex, 0);
                
                // On SUCCESS the listener gets END and then COMPLETE at 100. For CANCELED nothing
                // more is sent, since the loop already called onDownloadCanceled.
                mOnFileDownloadListener.onDownloadStatus(COMPLETE, downloadIndex, 100);
            }
        }
    }
}
