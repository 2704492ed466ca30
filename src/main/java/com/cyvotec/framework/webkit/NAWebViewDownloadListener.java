/*
 * Shows a download prompt whenever the WebView reports a download, and hands the file to a plugin
 * when the user agrees. onDownloadStart takes the file name from the Content-Disposition header,
 * or from the last URL segment if the header has none. It then percent-decodes the name, reduces
 * it to a base name and opens a Yes/No dialog. Choosing Yes, after the storage check passes, makes
 * excuteFileDownload build a JSON argument list and send a "download" call to the "File" plugin
 * through the engine's plugin manager.
 */
package com.cyvotec.framework.webkit;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.common.CommonFun;
import com.cyvotec.gwwebmsgr.common.NaLog;
import com.cyvotec.gwwebmsgr.common.PermisionsCheck;
import com.cyvotec.oneui.datastore.ConstDefine;
import com.cyvotec.oneui.dialog.NewAlertDialogBuilder;

import kr.co.cyvotec.util.NAURLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 파일 다운로드 clientListener입니다.
 */

public class NAWebViewDownloadListener implements DownloadListener {
    private final String Tag = "NAWebViewDownloadListener";

    /**
     * Supplies the activity used for dialogs, toasts and permissions, and the WebView and plugin
     * manager used to start the download; it must be set up before any download starts.
     */
    NAWebViewEngine engine;

    public NAWebViewDownloadListener(NAWebViewEngine engine) {
        this.engine = engine;
    }

    /**
     * 다운로드 처리부분입니다.
     * @param url
     * @param userAgent
     * @param contentDisposition
     * @param mimetype
     * @param contentLength
     */
    @Override
    public void onDownloadStart(final String url, String userAgent, String contentDisposition, final String mimetype, long contentLength) {

        NaLog.log( url + "\nuserAgent = "+ userAgent + "\ncontentDisposition = " + contentDisposition + "\nmimetype = " + mimetype + "\ncontentLength = " + contentLength);

        try {

            String strFileName;
            // A null contentDisposition throws here, and the outer catch turns that into the error
            // toast.
            String[] strContent = contentDisposition.split("filename=");

            //android server 테스트 결과 filename이 없는 케이스가 있습니다.
            if(strContent.length < 2){
                if(TextUtils.isEmpty(url)){
                    CommonFun.showToastLongCenter(this.engine.activity, "file information error~!!");
                    return;
                }
                strFileName = url.substring(url.lastIndexOf("/") + 1);
            }else {
                // For 'attachment; filename="report.pdf"; size=1' the text after "filename=" is
                // cut at the first ';', then quotes are removed and it is trimmed, giving
                // "report.pdf".
                strFileName = strContent[1].split(";")[0].replace("\"", "").trim();
            }

            NaLog.log("strFileName = " + strFileName);

            //filename에 한글이 있을경우 한글 decode를 해야 한다.
            try {
                // Decodes only names that contain '%', so "%ED%95%9C.txt" becomes UTF-8 text; if
                // decoding fails or returns null, the raw name is kept.
                if(strFileName.contains("%")) {
                    String decodedFileName = NAURLDecoder.decode(strFileName, "UTF-8");
                    if ( decodedFileName != null) {
                        strFileName = decodedFileName;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // Runs after decoding so that encoded slashes are stripped as well: "..%2Fdir%2Fx.txt"
            // decodes to "../dir/x.txt" and ends as "x.txt".
            strFileName = baseName(strFileName);

            // The dialog lambda below needs an effectively final copy of the name.
            final String finalFileName = strFileName;
            NaLog.log("finalFileName : " + finalFileName);
            NaLog.log("mimetype : " + mimetype);

            //파일 다운로드 confirm 창을 띄운다.
            AlertDialog.Builder alertDialog = new NewAlertDialogBuilder(this.engine.activity);
            alertDialog.setIcon(R.drawable.pop_confirm);
            alertDialog.setTitle(this.engine.activity.getString(R.string.Information));
            alertDialog.setMessage(this.engine.activity.getString(R.string.Download_FileDownload));
            alertDialog.setPositiveButton(this.engine.activity.getString(R.string.Yes), (dialog, which) -> {
                // Positive 버튼을 누를 때 호출
                try{
                    // The download starts only when the storage check returns true; otherwise this
                    // handler does nothing more. Exceptions from building or sending the request
                    // are caught and only printed.
                    if(PermisionsCheck.storage(this.engine.activity))
                        excuteFileDownload(url, finalFileName, mimetype, contentLength);

                }catch (Exception e){
                    e.printStackTrace();
                }

            });

            alertDialog.setNegativeButton(this.engine.activity.getString(R.string.No), (dialog, which) -> {
                // Negative 버튼을 누를 때 호출
            });
            alertDialog.create().show();

        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this.engine.activity,"file download error~!!",Toast.LENGTH_LONG).show();
        }
    }

    private static String baseName(String fileName) {
        // Takes whichever separator comes last, so "a\\b/c.txt" gives "c.txt"; a name with no
        // separator is returned unchanged.
        int idx = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        return idx >= 0 ? fileName.substring(idx + 1) : fileName;
    }

    private boolean permissionCheck(){
        int permissionResult = ContextCompat.checkSelfPermission(engine.activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            // 사용자가 권한을 거부한 적이 있는 지 확인합니다.
            if (ActivityCompat.shouldShowRequestPermissionRationale(engine.activity, android.Manifest.permission.READ_CONTACTS)) {
                return false;
            } else {
                //요청 했던 목록을 하나다 제외시켰을때.
                String[] arrPermissions = new String[2];
                arrPermissions[0] = android.Manifest.permission.READ_EXTERNAL_STORAGE;
                arrPermissions[1] = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
                ActivityCompat.requestPermissions(this.engine.activity, arrPermissions, 1000);
            }
            return false;
        }else{
            return true;
        }
    }

    /**
     * 해당 파일을 다운로드하도록 File 플러그인을 호출하는 method입니다.
     * @param url
     * @param strFileName
     * @param mimetype
     */
    private void excuteFileDownload(String url, String strFileName, String mimetype, long contentLength) throws Exception{
        // The plugin gets a two-element array: the URL first, then an object with the name, MIME
        // type, download root, an auto-open flag and the reported length.
        JSONArray parameter = new JSONArray();
        parameter.put(url);

        JSONObject parameterObj = new JSONObject();
        parameterObj.put("fileUrl", url);
        parameterObj.put("fileName", strFileName);
        parameterObj.put("mimeType", mimetype);
        String strPath = ConstDefine.getDownloadRoot();
        parameterObj.put("fileDownloadPath", strPath );
        parameterObj.put("autoFileOpen", true);
        parameterObj.put("size", contentLength);

        parameter.put(parameterObj);

        String strParam = parameter.toString();

        NACallbackContext callbackContext = new NACallbackContext(this.engine.webView, null);
        // If no plugin is registered under "File", the manager reports an error through
        // callbackContext instead of throwing.
        this.engine.webViewPluginManager.excute("File", "download", strParam, callbackContext);
    }
}
