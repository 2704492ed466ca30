/*
 * Job service whose only work is, for job id 110, to reset the notification timer with the
 * application context.
 */
package com.cyvotec.gwwebmsgr.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.cyvotec.gwwebmsgr.common.NotificationServiceManager;

public class BackgroundService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {

        if (params.getJobId() == 110) {
            NotificationServiceManager.setSettingTimer(getApplicationContext());
            // Returning false tells the scheduler that the work finished synchronously and no
            // jobFinished call will follow.
            return false;
        }

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
