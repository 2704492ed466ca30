/*
 * Decides whether push alerts fall in a do-not-disturb period, and keeps a scheduled job and a
 * silent-setting notice in step with that decision. Settings come from PropertyDataStore: a
 * holiday flag with a cached holiday result, a weekday bitmask, and HHmm start and end times.
 * checkDoNotDisturb and setSettingTimer test the holiday rule first, then the weekday rule, then
 * the time window. setSettingTimer cancels job 110 and schedules BackgroundService again for the
 * next boundary. requestHoliday caches today's holiday result, so the holiday rule only takes
 * effect after it has run that day.
 */
package com.cyvotec.gwwebmsgr.common;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.cyvotec.framework.webkit.plugins.push.MPushUtil;
import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore;
import com.cyvotec.gwwebmsgr.http.HttpCommandProc;
import com.cyvotec.gwwebmsgr.http.HttpConnectionListener;
import com.cyvotec.gwwebmsgr.http.ResponseInfo;
import com.cyvotec.gwwebmsgr.service.BackgroundService;
import com.cyvotec.oneui.datastore.NAProperties;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("deprecation")
public class NotificationServiceManager {
    /**
     * The single job id used by schedule and by both cancel calls, so each new schedule replaces
     * the pending job.
     */
    public static final int JOB_CREATE_ID = 0x6E; //110
    public static final String PATTERN_yyMMdd = "yyMMdd";
    public static final String PATTERN_yyyyMMdd = "yyyyMMdd";
    public static final int DAY_COUNT = 7;
    /**
     * One bit per day, indexed by Calendar.DAY_OF_WEEK minus 1, from Sunday=1 to Saturday=64; for
     * example, mask 65 means Sunday and Saturday.
     */
    public static final int[] dayValues = { 1, 2, 4, 8, 16, 32, 64 };
    private static final int SUNDAY = 1;
    private static final int MONDAY = 2;
    private static final int TUESDAY = 4;
    private static final int WEDNESDAY = 8;
    private static final int THURSDAY = 16;
    private static final int FRIDAY = 32;
    private static final int SATURDAY = 64;

    /**
     * Runs parallel to dayValues, in the same Sunday-first order, so getDaysText can pair each bit
     * with its label.
     */
    public static final int[] dayRes = {
            R.string.config_sunday,
            R.string.config_monday,
            R.string.config_tuesday,
            R.string.config_wednesday,
            R.string.config_thursday,
            R.string.config_friday,
            R.string.config_saturday
    };

    /**
     * 현재 방해금지 모드인지 여부를 반환한다.
     */
    public static boolean checkDoNotDisturb() {
        PropertyDataStore store = PropertyDataStore.NC();
        // When the push server version is empty or the mode is switched off, nothing is blocked
        // and no further rule is checked.
        if (TextUtils.isEmpty(store.getPushServerVersion()) || !store.getDoNotDisturbModeSetting()) {
            NaLog.log(">>> 방해금지 모드가 미설정 상태로 일반 알림을 허용한다.");
            return false;
        }

        Calendar calendar = Calendar.getInstance();
        // The first rule that matches wins, so a holiday or a blocked weekday silences the whole
        // day whatever the time window says.
        if (checkHolidayDoNotDisturb(store)) return true;
        if (checkWeekDayDoNotDisturb(store, calendar.get(Calendar.DAY_OF_WEEK))) return true;
        if (checkTimeDoNotDisturb(store, calendar.getTime())) return true;

        NaLog.log(">>> 일반 알림을 허용한다.");
        return false;
    }

    /**
     * Only trusts a result cached for today's yyMMdd date; a result code of "0" means silence. A
     * stale date, or the empty result that requestHoliday writes on error, gives false.
     */
    private static boolean checkHolidayDoNotDisturb(PropertyDataStore store) {
        boolean holidaySetting = store.getHolidaySetting();
        String curDate = getCurentDateText();
        String checkHolidayDate = store.getCheckHolidayDate();
        String checkHolidayResultData = store.getCheckHolidayResultData();

        if (holidaySetting
                && !TextUtils.isEmpty(checkHolidayDate)
                && checkHolidayDate.equals(curDate)
                && !TextUtils.isEmpty(checkHolidayResultData)) {
            boolean doNotDisturb = checkHolidayResultData.equals("0");
            if (doNotDisturb) return true;
        }
        return false;
    }

    private static boolean checkWeekDayDoNotDisturb(PropertyDataStore store, int dayOfWeek) {
        int weekDaySetting = store.getWeekDaySettingData();
        if (weekDaySetting > 0) {
            // Calendar days 1..7 map to indexes 0..6; for example, Monday (2) gives
            // dayValues[1]=2, and mask 34 (Monday and Friday) & 2 = 2, so Monday is blocked all
            // day.
            int dayValue = weekDaySetting & dayValues[dayOfWeek - 1];
            boolean doNotDisturb = dayValue > 0;
            if (doNotDisturb) return true;
        }
        return false;
    }

    private static boolean checkTimeDoNotDisturb(PropertyDataStore store, Date now) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HHmm");
        String curTime = dateFormat.format(now);
        String startTime = store.getStartDate();
        String endTime = store.getEndDate();
        // Times are compared as HHmm integers, so "0930" becomes 930; a missing or non-numeric
        // start or end becomes 0, which is midnight.
        int curTimeInt = parseInt(curTime);
        int startTimeInt = parseInt(startTime);
        int endTimeInt = parseInt(endTime);

        boolean doNotDisturb;
        // Same-day window: with start 900 and end 1800, 1200 is silenced and 1800 is not, because
        // the end is exclusive.
        if (startTimeInt < endTimeInt) {
            doNotDisturb = curTimeInt >= startTimeInt && curTimeInt < endTimeInt;
        } else {
            doNotDisturb = curTimeInt < endTimeInt || curTimeInt >= startTimeInt;
        }

        return doNotDisturb;
    }

    public static void setSettingTimer(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        PropertyDataStore store = PropertyDataStore.NC();
        MPushUtil mPushUtil = MPushUtil.getInstance(context);
        // Cancelled before the settings are checked, so a disabled mode leaves no pending job
        // behind.
        jobScheduler.cancel(JOB_CREATE_ID);

        Calendar calendar = Calendar.getInstance();
        if ((TextUtils.isEmpty(store.getPushServerVersion())) || !store.getDoNotDisturbModeSetting() || !store.getIsC2DMPushEnable()) {
            mPushUtil.removeSilentSettingNoti();
            return;
        }

        String curTime = getCurentTimeText();
        String startTime = store.getStartDate();
        String endTime = store.getEndDate();
        // These seconds are subtracted so the job fires on the minute; at 14:05:40, the gap to
        // "0000" is 35700s, minus 40 gives 35660s, which lands at 00:00:00.
        int second = calendar.get(Calendar.SECOND);
        //타이머 설정시작

        if (checkHolidayDoNotDisturb(store)) {
            mPushUtil.notifySilentSetting();
            // On a holiday or blocked weekday the notice stays up, and the job wakes at the next
            // midnight to judge the new day.
            schedule(context, jobScheduler, getTimeDiff(curTime, "0000") - second);
        } else if (checkWeekDayDoNotDisturb(store, calendar.get(Calendar.DAY_OF_WEEK))) {
            mPushUtil.notifySilentSetting();
            schedule(context, jobScheduler, getTimeDiff(curTime, "0000") - second);
        } else {
            int curTimeInt = parseInt(curTime);
            int startTimeInt = parseInt(startTime);
            int endTimeInt = parseInt(endTime);

            boolean doNotDisturb;
            if (startTimeInt < endTimeInt) {
                doNotDisturb = curTimeInt >= startTimeInt && curTimeInt < endTimeInt;
            } else {
                doNotDisturb = curTimeInt < endTimeInt || curTimeInt >= startTimeInt;
            }

            // Outside the window the notice is removed and the job wakes at the start time; inside
            // the window it is shown and the job wakes at the end time.
            if (!doNotDisturb) {
                mPushUtil.removeSilentSettingNoti();
                schedule(context, jobScheduler, getTimeDiff(curTime, startTime) - second);
            } else {
                mPushUtil.notifySilentSetting();
                schedule(context, jobScheduler, getTimeDiff(curTime, endTime) - second);
            }
        }
    }

    /**
     * timeDif is in seconds; the job may run no earlier than that and is due at most 5 seconds
     * later. The log shows whole minutes because of integer division.
     */
    private static void schedule(Context context, JobScheduler jobScheduler, long timeDif) {

        Calendar date = Calendar.getInstance();
        date.add(Calendar.SECOND, (int) timeDif);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        NaLog.format("[ %d ] 분 후  [ %s ] 에 스케줄러를 실행합니다.", (timeDif / 60), dateFormat.format(date.getTime()));

        ComponentName componentName = new ComponentName(context, BackgroundService.class);
        jobScheduler.schedule(new JobInfo.Builder(JOB_CREATE_ID, componentName)
                .setMinimumLatency(TimeUnit.SECONDS.toMillis(timeDif))
                .setOverrideDeadline(TimeUnit.SECONDS.toMillis(timeDif + 5))
                .setPersisted(true) //기기재부팅 이후에도 작업이 유지되도록 하는 매소드 - 사용시 RECEIVE_BOOT_COMPLETED 권한추가 필요
                .build());
    }

    /**
     * Clears both the job and the notice without reading any setting.
     */
    public static void removeSettingTimer(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        MPushUtil mPushUtil = MPushUtil.getInstance(context);

        jobScheduler.cancel(JOB_CREATE_ID);
        mPushUtil.removeSilentSettingNoti();
    }

    /**
     * Maps Calendar DAY_OF_WEEK values 1..7 to Korean day names; any other value throws.
     */
    private static String getDayString(int i) {
        switch (i) {
            case 1:
                return "일요일";
            case 2:
                return "월요일";
            case 3:
                return "화요일";
            case 4:
                return "수요일";
            case 5:
                return "목요일";
            case 6:
                return "금요일";
            case 7:
                return "토요일";
            default:
                throw new IllegalArgumentException("알 수 없는 요일 데이터 day = " + i);
        }
    }

    /**
     * Turns "1330" into "PM 01:30", with English AM/PM. Empty input gives "AM 12:00", and input
     * shorter than two characters throws inside and returns "". Non-numeric parts become 0, so
     * "ab30" gives "AM 12:30".
     */
    public static String parseTimeString(String timeStr) {
        if (TextUtils.isEmpty(timeStr)) {
            return "AM 12:00";
        }

        try {
            int hourOfDay = parseInt(timeStr.substring(0, 2));
            int min = parseInt(timeStr.substring(2));

            SimpleDateFormat dateFormat = new SimpleDateFormat("a hh:mm", Locale.ENGLISH);
            Calendar mcurrentTime = Calendar.getInstance();
            // Clearing drops the current date and seconds, so only the parsed hour and minute
            // reach the output.
            mcurrentTime.clear();
            mcurrentTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
            mcurrentTime.set(Calendar.MINUTE, min);
            return dateFormat.format(mcurrentTime.getTime());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Parses in the same way as parseTimeString, but empty or failing input gives 0:00. The values
     * are not range-checked, so "2575" gives hour 25 and minute 75.
     */
    public static Time parseTime(String timeStr) {
        if (TextUtils.isEmpty(timeStr)) {
            return new Time(0, 0);
        }
        try {
            int hourOfDay = parseInt(timeStr.substring(0, 2));
            int min = parseInt(timeStr.substring(2));

            return new Time(hourOfDay, min);

        } catch (Exception e) {
            return new Time(0, 0);
        }
    }

    /**
     * 24-hour HHmm, the same shape as the stored start and end times, so the two can be compared
     * as integers.
     */
    public static String getCurentTimeText() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HHmm");
        Calendar calendar = Calendar.getInstance();
        return dateFormat.format(calendar.getTime());
    }

    /**
     * yyMMdd matches the date that requestHoliday stores and that checkHolidayDoNotDisturb
     * compares.
     */
    public static String getCurentDateText() {
        return getCurentDateText(PATTERN_yyMMdd);
    }

    public static String getCurentDateText(String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        Calendar calendar = Calendar.getInstance();
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Walks the days from Sunday onward and keeps each day whose bit is set; for example, mask 34
     * yields the Monday and Friday labels joined by ", ".
     */
    public static String getDaysText(Context context, int selectedDays) {
        int dayCount = dayValues.length;
        ArrayList<String> days = new ArrayList<>();
        for (int i = 0; i < dayCount; i++) {
            if ((dayValues[i] & selectedDays) >= 1) {
                days.add(context.getString(dayRes[i]));
            }
        }

        return join(",", days);
    }

    private static String join(CharSequence delimiter, Iterable<String> tokens) {
        String answer = "";
        for (String token : tokens) {
            // Each token gets the delimiter and a space in front. substring(2) then strips the
            // leading pair, which assumes a one-character delimiter: ", A, B" becomes "A, B", and
            // an empty list stays "".
            answer += delimiter + " " + token;
        }
        return (!TextUtils.isEmpty(answer)) ? answer.substring(2) : answer;
    }

    /**
     * 시분 시분 형식으로 값을 받아 시간차를 반환한다.
     *
     * @return long 시간차를 초단위로 반환.
     */
    private static long getTimeDiff(String fromTimeStr, String toTimeStr) {
        // Gives the forward gap in seconds from one HHmm time to the next time that clock time
        // comes round. Both are placed on day 01, and the target moves to day 02 when it is not
        // later; "2200" to "0700" becomes 01 22:00 to 02 07:00, which is 32400s. Equal times give
        // 86400, and a parse failure logs and returns 0.
        SimpleDateFormat dateFormat = new SimpleDateFormat("ddHHmm");
        try {
            int fromTimeValue = parseInt(fromTimeStr);
            int toTimeValue = parseInt(toTimeStr);

            String formatFromTime;
            String formatToTime;

            if (fromTimeValue < toTimeValue) {
                formatFromTime = "01" + fromTimeStr;
                formatToTime = "01" + toTimeStr;
            } else {
                formatFromTime = "01" + fromTimeStr;
                formatToTime = "02" + toTimeStr;
            }

            Date fromDate = dateFormat.parse(formatFromTime);
            Date toDate = dateFormat.parse(formatToTime);

            long bigLong, smallLong;
            // When from is at or after to, toDate is on the later day, so the subtraction is
            // negative; Math.abs still yields the forward gap.
            if (fromTimeValue < toTimeValue) {
                bigLong = toDate.getTime();
                smallLong = fromDate.getTime();
            } else {
                bigLong = fromDate.getTime();
                smallLong = toDate.getTime();
            }

            long diff = Math.abs((bigLong - smallLong) / 1000);
            return diff;
        } catch (Exception e) {
            NaLog.log(e.toString());
            return 0;
        }
    }

    /**
     * Null or non-numeric input yields 0, so missing times behave as "0000".
     */
    private static int parseInt(String str) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Uses the ids from NAProperties for a native login, otherwise the stored ids. The request
     * sends a yyyyMMdd date, while the cache is keyed by yyMMdd.
     */
    public static void requestHoliday(Runnable job) {
        NaLog.log(">>> reqHolidayInfoList 요청");
        PropertyDataStore store = PropertyDataStore.NC();
        boolean isNativeLogin = store.getNativeLoginYN();
        String companyURL = store.getCompanyURL();
        String cmpId = isNativeLogin ? NAProperties.getCmpId() : store.getCmpID();
        String empId = isNativeLogin ? NAProperties.getEmpId() : store.getEmpId();
        String curDate = NotificationServiceManager.getCurentDateText();
        String date = NotificationServiceManager.getCurentDateText(NotificationServiceManager.PATTERN_yyyyMMdd);
        HttpCommandProc.getInstance().reqHolidayInfoList(companyURL, cmpId, empId, date, new HttpConnectionListener() {
            @Override
            public void onHttpRequestSucess(ResponseInfo respInfo, Object data) {
                // Both outcomes stamp today's date. Success stores the server result code, which
                // the holiday check reads ("0" means silence), and error stores "", which never
                // silences. The optional job runs after either outcome.
                store.setCheckHolidayDate(curDate);
                store.setCheckHolidayResultData(respInfo.resultCode);
                if (job != null) {
                    job.run();
                }
            }

            @Override
            public void onHttpRequestError(ResponseInfo respInfo) {
                store.setCheckHolidayDate(curDate);
                store.setCheckHolidayResultData("");
                if (job != null) {
                    job.run();
                }
            }
        });
    }

    /** requestHoliday 가 끝난 뒤(성공/실패 모두) 호출된다. */
    public interface CallbackRequestHoliday extends Runnable {
        /**
         * Implementing only this method makes the interface usable as a lambda where
         * requestHoliday takes a Runnable, because run is a default that forwards here.
         */
        void completedTask();

        @Override
        default void run() {
            completedTask();
        }
    }

    /**
     * A plain mutable hour and minute pair returned by parseTime, with no range checks.
     */
    public static class Time {
        public int hourOfDay;
        public int min;

        public Time(int hourOfDay, int min) {
            this.hourOfDay = hourOfDay;
            this.min = min;
        }
    }

}
