/*
 * A chunk job put together through ChunkTaskBuilder: name, type, target URL, handler and listener
 * are set only there, while extra data and query params can change later. The file path is not
 * stored; getFilePath asks the handler each time, so a handler must be set first.
 */
package com.lanrato.riversdk.core.net.chunks;

import java.util.Map;

/**
 * 分片文件任务：目标地址、处理类与回调；要处理的文件由处理类给出
 */
public class ChunkTask {

    private String name;
    private int type;
    private String targetUrl;
    private BaseTaskHandler handler;
    private TaskHandlerListener listener;
    private Object extra;
    /**
     * The upload handler sends these as query parameters of every chunk request; null sends none.
     */
    private Map<String, String> params;

    public String getName() {
        return name;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public BaseTaskHandler getHandler() {
        return handler;
    }

    public TaskHandlerListener getTaskHandlerListener() {
        return listener;
    }

    public String getFilePath() {
        return handler.getFilePath();
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    /**
     * Each builder wraps one ChunkTask and build returns that same instance, so setter calls after
     * build still change the built task.
     */
    public static class ChunkTaskBuilder {

        private final ChunkTask task = new ChunkTask();

        public ChunkTaskBuilder setName(String name) {
            task.name = name;
            return this;
        }

        public ChunkTaskBuilder setType(int type) {
            task.type = type;
            return this;
        }

        public ChunkTaskBuilder setTargetUrl(String targetUrl) {
            task.targetUrl = targetUrl;
            return this;
        }

        public ChunkTaskBuilder setHandler(BaseTaskHandler handler) {
            task.handler = handler;
            return this;
        }

        public ChunkTaskBuilder setTaskHandlerListener(TaskHandlerListener listener) {
            task.listener = listener;
            return this;
        }

        public ChunkTask build() {
            return task;
        }
    }
}
