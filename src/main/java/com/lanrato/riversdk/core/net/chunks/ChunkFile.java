/*
 * Holds the path of the file being processed and two byte counters: where the next chunk starts
 * and how many bytes are done; the upload handler sets both to the same offset after each accepted
 * chunk.
 */
package com.lanrato.riversdk.core.net.chunks;

/**
 * 正在分片处理的文件及其进度（字节）
 */
public class ChunkFile {

    private final String filePath;
    private long startPosition;
    private long completedSize;

    public ChunkFile(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
    }
}
