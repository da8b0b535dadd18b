/*
 * Stamps a network condition, NETWORK_ANY unless set, onto a given RiverJob.
 */
package com.lanrato.riversdk.core.jobservice.builder;

import com.lanrato.riversdk.core.jobservice.RiverJob;
import com.lanrato.riversdk.core.jobservice.RiverJobScheduler;

/**
 * 构建 RiverJob 及其执行条件
 */
public class RiverJobBuilder {

    private RiverJob job;
    private int networkType = RiverJobScheduler.NETWORK_ANY;

    /**
     * @param networkType RiverJobScheduler.NETWORK_ANY(0) 或 NETWORK_WIFI(1)
     */
    public RiverJobBuilder setNetWorkType(int networkType) {
        this.networkType = networkType;
        return this;
    }

    public RiverJobBuilder setJob(RiverJob job) {
        this.job = job;
        return this;
    }

    /**
     * Writes onto the job from setJob and returns that same object. setJob must be called first,
     * since job starts as null.
     */
    public RiverJob build() {
        job.setNetworkType(networkType);
        return job;
    }
}
