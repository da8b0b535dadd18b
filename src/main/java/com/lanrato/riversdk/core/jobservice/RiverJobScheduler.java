/*
 * A single instance gives each RiverJob a rising id, keeps the job in a map that RiverJobService
 * reads by id, and submits a JobInfo to the system JobScheduler. Jobs scheduled before any Context
 * is known wait in a list until schedule(Context) submits them. Jobs leave the map through finish.
 */
package com.lanrato.riversdk.core.jobservice;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 把 RiverJob 交给系统 JobScheduler，由 RiverJobService 在条件满足时执行。
 * 没有 Context 时加入的任务先挂起，schedule(Context) 时统一提交。
 */
public class RiverJobScheduler {

    private static final String TAG = "RiverJobScheduler";

    public static final int NETWORK_ANY = 0;
    public static final int NETWORK_WIFI = 1;

    /**
     * Ids count up by one from this base for each scheduled job and are not reused while the
     * process lives.
     */
    private static final int JOB_ID_BASE = 0x52690000;

    private static final RiverJobScheduler INSTANCE = new RiverJobScheduler();

    /**
     * The map is concurrent because getJob and finish run without the lock that guards the
     * schedule methods.
     */
    private final Map<Integer, RiverJob> jobs = new ConcurrentHashMap<>();
    private final List<RiverJob> pending = new ArrayList<>();
    private int nextId = JOB_ID_BASE;
    private Context context;

    public static RiverJobScheduler getInstance() {
        return INSTANCE;
    }

    /**
     * 记下 Context 并提交挂起的任务
     */
    public synchronized void schedule(Context context) {
        // The application context is kept, so no activity is held.
        this.context = context.getApplicationContext();
        for (RiverJob job : pending) {
            submit(job);
        }
        pending.clear();
    }

    /**
     * @param context 可为 null，此时用 schedule(Context) 记下的 Context，尚无时挂起
     */
    public synchronized void schedule(RiverJob job, Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        // The id and the map entry are set first, so a waiting job is already registered.
        job.setJobId(nextId++);
        jobs.put(job.getJobId(), job);
        if (this.context == null) {
            pending.add(job);
        } else {
            submit(job);
        }
    }

    private void submit(RiverJob job) {
        // NETWORK_WIFI asks for an unmetered network; any other value accepts any network.
        JobInfo info = new JobInfo.Builder(job.getJobId(), new ComponentName(context, RiverJobService.class))
                .setRequiredNetworkType(job.getNetworkType() == NETWORK_WIFI
                        ? JobInfo.NETWORK_TYPE_UNMETERED : JobInfo.NETWORK_TYPE_ANY)
                .build();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int result = scheduler.schedule(info);
        LogHelper.i(TAG, "schedule job " + job.getName() + " id=" + job.getJobId() + " result=" + result);
    }

    RiverJob getJob(int jobId) {
        return jobs.get(jobId);
    }

    void finish(int jobId) {
        jobs.remove(jobId);
    }
}
