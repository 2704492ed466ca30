/*
 * Downloads a list of FileDownloadItem entries one after another, writing each to its
 * fileDownloadPath/fileName and reporting progress through an OnFileDownloadListener.
 * startFileDownload stores the list and runs one DownLoadTask for index 0. Each task's
 * doInBackground streams one item and returns a status string. Its onPostExecute then records
 * isDownloadSuccess, reports END, COMPLETE or FAILED, advances downloadIndex and starts the next
 * task until the list ends. The tasks share mDownloadList and downloadIndex through the outer
 * instance, and the read loop polls the static isCanceled flag. The listener must be set before
 * starting, since the task callbacks call it without a null check.
 */
package com.cyvotec.oneui.filedownload;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import kr.co.cyvotec.util.ThreadedAsyncTask;

/*

            여러 파일 다운로드를 위한 매니저 클래스

 */
public class FileDownloadManager {

    static final String Tag = "FileDownloadManager";
    public static final int DOWNLOADING = 0;
    public static final int START = 1;
    public static final int END = 2;
    public static final int COMPLETE = 3;
    public static final int FAILED = 4;
    /**
     * Static, so every manager instance shares it; the read loop checks it once per chunk, and
     * startFileDownload sets it back to false.
     */
    public static boolean isCanceled = false;

    private String mSaveDirPath;    // 파일 저장 경로
    Context mContext;
    private OnFileDownloadListener mOnFileDownloadListener;
    private ArrayList<FileDownloadItem> mDownloadList;
    /**
     * Every callback of the running task uses this to tag its reports. Only onPostExecute advances
     * it, so the items are handled one at a time as the tasks chain.
     */
    private int downloadIndex = 0;  // 다운로드 처리 중인 파일  인덱스

    public FileDownloadManager(Context context) {
        mContext = context;
    }

    public void setSaveDirPath(String saveDirPath) {
        mSaveDirPath = saveDirPath;
    }

    public String getSaveDirPath() {
        return mSaveDirPath;
    }

    public void setOnFileDownloadListener(OnFileDownloadListener listener) {
        mOnFileDownloadListener = listener;
    }

    // 저장 파일이 다운로드 경로 안에 있는지 확인
    private static boolean isInsideDir(String dirPath, String filePath) throws IOException {
        // Both paths are made canonical, which resolves '..' and symbolic links. The base also
        // gets a trailing separator, so a sibling such as /data/files2 cannot match /data/files.
        // Example: dir /data/files with name ../x.txt gives /data/x.txt and returns false, while
        // name a.txt gives /data/files/a.txt and returns true.
        String base = new File(dirPath + "/").getCanonicalPath();
        String target = new File(filePath).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        // The length test rejects a target that is exactly the base path.
        return target.startsWith(base) && target.length() > base.length();
    }

    // 다운로드 시작
    public void startFileDownload(ArrayList<FileDownloadItem> downlist) {

        // A null or empty list returns at once, so no task runs and the listener hears nothing.
        if (downlist == null || downlist.size() == 0)
            return;

        // The caller's list is kept, and its items are later updated in place through
        // isDownloadSuccess.
        mDownloadList = downlist;
        downloadIndex = 0;

        // Only the first task is started here; each later task is started from the previous task's
        // onPostExecute. doInBackground does not read the three empty string arguments.
        DownLoadTask task = new DownLoadTask();
        task.executeStart("", "", "");

        isCanceled = false;
    }

    // 다운로드 처리 테스크
    class DownLoadTask extends ThreadedAsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... file_url) {
            if (mDownloadList == null)
                return null;

            Log.d(Tag, "----------------------------------------------------------");

            // Reads the item at the current downloadIndex, which onPostExecute advanced before
            // starting this task.
            FileDownloadItem item = mDownloadList.get(downloadIndex);
            String fileUrl = item.fileUrl;
            String saveFilePath = item.fileDownloadPath + "/" + item.fileName;
            String extention = item.extention;

            Log.d(Tag, "<< DownLoadTask fileUrl : " + fileUrl);
            Log.d(Tag, "<< DownLoadTask saveFilePath : " + saveFilePath);
            Log.d(Tag, "<< DownLoadTask extention : " + extention);

            // 파일 저장될 경로가 없으면 생성
            File f = new File(item.fileDownloadPath);
            // If the folders cannot be created, opening the output stream below throws and the
            // item ends as FAIL.
            if (!f.exists()) {
                f.mkdirs();
            }

            InputStream input = null;
            FileOutputStream output = null;
            // Starts as SUCCESS and becomes CANCEL in the loop or FAIL in the catch.
            // doInBackground returns null only when no list is set.
            String result = "SUCCESS";

            try {
                // A name that would escape fileDownloadPath is raised as an IOException. It then
                // takes the same FAIL path as a network error, and no file is created.
                if (!isInsideDir(item.fileDownloadPath, saveFilePath)) {
                    throw new IOException("Invalid file name : " + item.fileName);
                }
                // The output file is created or truncated before the connection is made.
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

                    // Cancel is checked after a read but before the write, so the chunk just read
                    // is dropped. The listener is told here, from doInBackground, not from
                    // onPostExecute.
                    if (isCanceled == true) {
                        mOnFileDownloadListener.onDownloadCanceled(downloadIndex);   // 사용자 취소
                        result = "CANCEL";
                        break;
                    }

                    // publishing the progress....
                    int percentage = (int)(((total * 100)/lenghtOfFile));
                    // The percentage is the running total over Content-Length, computed in long so
                    // that total*100 stays in range. Example: 8192 of 16384 bytes gives 50.
                    Log.d(Tag, "<< total/count/lenghtOfFile/percent : " + total + "/" + count + "/" + lenghtOfFile + "/" + percentage);
                    publishProgress("" + percentage);

                    output.write(data, 0, count);
                }

                System.gc();

            } catch (IOException e) {
                e.printStackTrace();
                // Any IOException, whether from the path check, the connection or the stream,
                // marks the item FAIL. onPostExecute still reports END for it and moves on.
                result = "FAIL";

            } finally{
                // Both streams are closed whatever the result, including after a cancel break.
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
            // START is reported with the index of the item this task will download.
            super.onPreExecute();
            // 다운로드 시작 알림
            mOnFileDownloadListener.onDownloadStatus(START, downloadIndex, 0);
        }

        // a percentage update
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);

            // Progress travels as a String because that is the task's progress type, so it is
            // parsed back to int here.
            int percentage = Integer.parseInt(progress[0]);
            mOnFileDownloadListener.onDownloadStatus(DOWNLOADING, downloadIndex, percentage);
        }

        // 처리 완료후 다음  아이템 처리 호출
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            // 사용자 취소 : 다음 아이템 다운로드 중단
            if ("CANCEL".equals(file_url)) {
                // After a cancel the item is marked failed and no next task starts, so the
                // remaining items are left untouched.
                mDownloadList.get(downloadIndex).isDownloadSuccess = false;
                return;
            }

            // 에러 발생
            if (file_url == null) {
                // Reached only when doInBackground returned null, that is, when no list was set;
                // no next task is started.
                mOnFileDownloadListener.onDownloadStatus(FAILED, downloadIndex, 0);

            } else {
                // 하나의 아이템 다운로드 완료
                mOnFileDownloadListener.onDownloadStatus(END, downloadIndex, 0);

                // Advanced before the checks below, so the finished item is downloadIndex - 1.
                // Example: in a list of 3, finishing index 2 makes it 3, which ends the chain.
                downloadIndex++;
                // 더이상 다운로드할 파일 없음
                if (downloadIndex >= mDownloadList.size()) {
                    // For the last item, SUCCESS is reported as COMPLETE and FAIL as FAILED, both
                    // with the last item's index.
                    if (file_url.equals("SUCCESS")) {
                        mDownloadList.get(downloadIndex - 1).isDownloadSuccess = true;
                        // 모든 파일 다운로드 완료
                        mOnFileDownloadListener.onDownloadStatus(COMPLETE, downloadIndex - 1, 100);
                    } else {
                        mDownloadList.get(downloadIndex - 1).isDownloadSuccess = false;
                        mOnFileDownloadListener.onDownloadStatus(FAILED, downloadIndex - 1, 0);
                    }

                } else {
                    // 다운로드가 성공한 파일인 경우
                    if (file_url.equals("SUCCESS")) {
                        mDownloadList.get(downloadIndex - 1).isDownloadSuccess = true;

                        // 해당 파일 다운로드 완료 알림
                        mOnFileDownloadListener.onDownloadStatus(COMPLETE, downloadIndex - 1, 100);

                    } else {
                        // A failed item that is not last is only marked; it is not reported as
                        // FAILED, and the chain goes on.
                        mDownloadList.get(downloadIndex - 1).isDownloadSuccess = false;
                    }
                    // 다음 아이템 다운로드 시작
                    DownLoadTask task = new DownLoadTask();
                    // Starts the item at the new downloadIndex; the chain ends only at the last
                    // item or on cancel.
                    task.executeStart("", "", "");
                }
            }
        }
    }
}
