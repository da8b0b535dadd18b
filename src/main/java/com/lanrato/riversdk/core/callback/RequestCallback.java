package com.lanrato.riversdk.core.callback;

/**
 * A ResultCallback2 that a view implements to receive its own request results.
 */
public interface RequestCallback<T> extends ResultCallback2<T> {
}
