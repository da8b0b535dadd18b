/*
 * Only passes needPublicParams to the parent, so the output is always the input map itself.
 */
package com.lanrato.riversdk.core.monitor.dataprocess;

/**
 * Firebase沿用DefaultDataProcessor的处理，不做额外处理
 */
public class FirebaseDataProcessor extends DefaultDataProcessor{
    public FirebaseDataProcessor(boolean needPublicParams) {
        super(needPublicParams);
    }
}
