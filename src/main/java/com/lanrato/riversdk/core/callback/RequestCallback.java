package com.lanrato.riversdk.core.callback;

/**
 * A RequestResultCallback that a view implements to receive its own request results.
 */
public interface RequestCallback<T> extends RequestResultCallback<T> {
}
