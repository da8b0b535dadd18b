/*
 * Tracks a game event as a name with one key and one value.
 */
package com.lanrato.riversdk.core.monitor.handler;

/**
 * 游戏事件打点接口
 */
public interface IGameEventHandler {

    void trackGameEvent(String eventName, String eventKey, String eventValue);
}
