/*
 * Looks up the RiverJob for the id the system starts, runs it, and reports its end to both the
 * scheduler and the system.
 */
package com.lanrato.riversdk.core.jobservice;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * 系统 JobScheduler 条件满足时启动，执行 RiverJobScheduler 中对应的 RiverJob
 */
public class RiverJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        final int jobId = params.getJobId();
        RiverJob job = RiverJobScheduler.getInstance().getJob(jobId);
        if (job == null) {
            // 进程重启后内存中的任务已不在
            return false;
        }
        // The listener is set before run, so a job that finishes inside run already has one.
        job.setListener(() -> {
            RiverJobScheduler.getInstance().finish(jobId);
            jobFinished(params, false);
        });
        job.run();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
