/*
 * Holds a job's name, network condition, scheduler-given id and finish listener. The setters for
 * the id and the listener are package-private, so only the jobservice package assigns them.
 */
package com.lanrato.riversdk.core.jobservice;

/**
 * 由 RiverJobScheduler 经系统 JobScheduler 在条件满足时执行的任务。run 在主线程上调用，
 * 工作做完后（无论成败）须调用 getListener().onFinished()
 */
public abstract class RiverJob implements Runnable {

    public interface JobListener {
        void onFinished();
    }

    private final String name;
    /**
     * Holds 0 or 1, matching RiverJobScheduler's NETWORK_ANY and NETWORK_WIFI.
     */
    private int networkType;
    private int jobId;
    /**
     * Null until RiverJobService sets it just before calling run.
     */
    private JobListener listener;

    public RiverJob(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public JobListener getListener() {
        return listener;
    }

    void setListener(JobListener listener) {
        this.listener = listener;
    }

    int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    int getJobId() {
        return jobId;
    }

    void setJobId(int jobId) {
        this.jobId = jobId;
    }
}
