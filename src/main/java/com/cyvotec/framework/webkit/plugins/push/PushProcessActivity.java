/*
 * Handles a tap on a push notification: reads the payload and flags from the launching intent,
 * checks whether the main activity is running, and routes to the push settings screen or
 * MainFragmentActivity before finishing itself. When the app cannot act right away, it leaves the
 * move-to-settings flag, the payload and the received flag in PropertyDataStore. NAPluginPush
 * reads these later in register and getPushDataInfo.
 */
package com.cyvotec.framework.webkit.plugins.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.common.NaLog;
import com.cyvotec.gwwebmsgr.common.NumberUtil;
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore;
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;
import com.cyvotec.gwwebmsgr.ui.UIConfigPush;
import com.cyvotec.gwwebmsgr.ui.UIConfigPush702;

import java.util.List;

/**
 * 푸시 클릭 시, 최초로 진입 하는 Activity 클래스
 */
public class PushProcessActivity extends Activity {

    /**
     * All work happens here, and processPush finishes the activity, so it shows no screen of its
     * own.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NaLog.log("PushProcessActivity onCreate");
        processPush();
    }

    private void processPush() {
        NaLog.log("PushProcessActivity processPush()");

        String pushDataString;
        boolean noDisturbance;
        boolean isFAU;
        boolean isAppDestroyed;

        PropertyDataStore dataStore = PropertyDataStore.NC();

        pushDataString = getIntent().getStringExtra("pushDataString");
        boolean isLogin = dataStore.isLogin();
        noDisturbance = getIntent().getBooleanExtra("NoDisturbance", false);
        isFAU = getIntent().getBooleanExtra("isFAU", false);
        // True unless this app's first task found has MainFragmentActivity as its base activity.
        isAppDestroyed = isAppDestroyed(this);

        NaLog.log(String.format(">>> pushDataString = %s\nnoDisturbance = %s\nisFAU = %s\n" +
                "isAppDestroyed = %s", pushDataString, "" + noDisturbance, "" + isFAU,
                "" + isAppDestroyed));

        // 푸시 설정 화면 이동 여부 설정
        dataStore.setMovePushSettingUi(noDisturbance);

        // The settings flag was just set from noDisturbance and stays set only if settings cannot
        // open now, so NAPluginPush.register opens them after the next login. With the app alive,
        // a user logged in and noDisturbance true, settings open at once and the flag is cleared.
        if (!isAppDestroyed && isLogin && noDisturbance) {
            // 백그라운드
            NaLog.log(">>> noDisturbance");
            dataStore.setMovePushSettingUi(false);

            Intent intent;
            int pushVersion = NumberUtil.parseInt(PropertyDataStore.NC().getPushServerVersion());
            // Same 702 threshold and screen choice as in NAPluginPush.
            if (pushVersion >= 702) {
                intent = new Intent(this, UIConfigPush702.class);
            } else {
                intent = new Intent(this, UIConfigPush.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else if (isFAU) {
            // FAU (PC인증요청)
            if (!isAppDestroyed && isLogin) {
                NaLog.log(">>> PC인증 바로 요청");
                Intent intent = new Intent(this, MainFragmentActivity.class);

                intent.putExtra("customData", pushDataString);
                intent.putExtra("isFAU", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                NaLog.log(">>> PC인증 요청 대기");

                // The payload and received flag are stored so the web side can also fetch them
                // through getPushDataInfo once the main screen is up.
                dataStore.setPushdata(pushDataString);
                dataStore.setPushMsgReceived(true);

                Intent intent = new Intent(this, MainFragmentActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("customData", pushDataString);

                startActivity(intent);
            }
        } else {
            // 그 외 백그라운드 (FAU 제외)
            NaLog.log(">>> 그 외 푸시 전달");

            // Every other tap, including do-not-disturb pushes while the app is not running or no
            // user is logged in, stores the payload and opens the main screen with isNotiMsgClick
            // set.
            dataStore.setPushdata(pushDataString);
            dataStore.setPushMsgReceived(true);

            Intent intent = new Intent(this, MainFragmentActivity.class);
            intent.putExtra("isNotiMsgClick", true);
            intent.putExtra("customData", pushDataString);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        // Runs after every branch, so this pass-through activity never stays on the back stack.
        finish();
    }

    /**
     * Starts at true, so no matching task, an empty list or any exception counts as destroyed.
     */
    private boolean isAppDestroyed(Context context) {
        boolean result = true;

        try {
            ActivityManager am;

            am = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);

            // From Android M the app's own tasks come from getAppTasks; earlier versions scan at
            // most 10 running tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<ActivityManager.AppTask> tasks = am.getAppTasks();

                for (ActivityManager.AppTask task : tasks) {
                    ComponentName component = task.getTaskInfo().baseActivity;

                    if (component.getPackageName().equals(context.getPackageName())) {
                        // Only the first task of this package decides; the app counts as alive
                        // only if that task's base activity is MainFragmentActivity.
                        result = !component.getClassName().equals(MainFragmentActivity.class.getName());
                        break;
                    }
                }
            } else {
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(10);

                for (ActivityManager.RunningTaskInfo info : taskInfo) {
                    ComponentName component = info.baseActivity;

                    if (component.getPackageName().equals(context.getPackageName())) {
                        result = !component.getClassName().equals(MainFragmentActivity.class.getName());
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
