/*
 * A DeliverTask that repeats the request within a single execute call, up to three attempts. Each
 * attempt sends its attempt number as the "retry" parameter. The constructor turns off needRetry,
 * so the task reports itself as not needing outside retries.
 */
package com.lanrato.riversdk.core.resupply.task;

import android.os.Build;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.PurchaseFlow;
import com.lanrato.riversdk.core.resupply.model.ResupplyInfo;
import com.lanrato.riversdk.core.resupply.model.ResupplyResult;

import java.util.Objects;

public class RetryResupplyTask extends DeliverTask {
    private static final int MAX_RETRY_COUNT = 3;

    /**
     * The attempt number, starting at 1. It is never reset, so after three failed attempts a later
     * execute call makes one attempt with retry=3 and stops.
     */
    private int retryCount = 1;

    public RetryResupplyTask(String tag, ResupplyInfo resupplyInfo) {
        super(tag, resupplyInfo);
        disableRetry();
    }

    // Repeats the request until a result arrives or the retry limit is reached
    @Override
    public ResupplyResult execute(PurchaseFlow serverAction) {
        // putParam overwrites the earlier value. Example: failures on attempts 1 and 2 send
        // retry=1 and then retry=2, and a result on attempt 3, sent with retry=3, is returned.
        putParam("retry", String.valueOf(retryCount));
        ResupplyResult resupplyResult = super.execute(serverAction);
        // Stops on any parsed response regardless of its code. Only results without a body,
        // including input errors, lead to another attempt.
        if (resupplyResult.hasResult()) {
            return resupplyResult;
        } else {
            if (retryCount == MAX_RETRY_COUNT) {
                return resupplyResult;
            } else {
                retryCount++;
                return execute(serverAction);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RetryResupplyTask)) {
            return super.equals(obj);
        }

        DeliverTask resupplyTask = (DeliverTask) obj;
        return StringUtils.isNotEmpty(tag)
               && tag.equals(resupplyTask.tag);
    }

    @Override
    public int hashCode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                Objects.hash(tag) : tag.hashCode();
    }

    @Override
    public String toString() {
        return "NewResupplyTask{" +
               "retryTime=" + retryCount +
               ", tag='" + tag + '\'' +
               ", resupplyTime=" + resupplyTime +
               ", resupplyInfo=" + resupplyInfo +
               ", needRetry=" + needRetry +
               '}';
    }
}
