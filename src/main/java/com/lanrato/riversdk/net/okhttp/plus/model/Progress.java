/*
 * Immutable snapshot of a transfer handed to progress listeners. The finish flag is set by whoever
 * builds it, for example written == total on an upload, rather than computed here.
 */
package com.lanrato.riversdk.net.okhttp.plus.model;

/**
 * Bytes moved so far of one upload or download, as reported to the progress listeners.
 */
public class Progress {

    private final long currentBytes;

    /**
     * A download whose length is unknown carries -1 here until its final snapshot.
     */
    private final long totalBytes;

    private final boolean finish;

    public Progress(long currentBytes, long totalBytes, boolean finish) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
        this.finish = finish;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public boolean isFinish() {
        return finish;
    }

    @Override
    public String toString() {
        return "Progress{currentBytes=" + currentBytes + ", totalBytes=" + totalBytes + ", finish=" + finish + "}";
    }
}
