/*
 * Contract for a resupply job: it runs against a PurchaseFlow and reports its outcome as a
 * ResupplyResult.
 */
package com.lanrato.riversdk.core.resupply.task;

import com.lanrato.riversdk.core.purchase.PurchaseFlow;
import com.lanrato.riversdk.core.resupply.model.ResupplyResult;

public interface ResupplyTask {

    ResupplyResult execute(PurchaseFlow serverAction);
}
