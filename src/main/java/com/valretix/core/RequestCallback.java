/*
 * Delivers a request's outcome: results on completion, or an error code and message.
 */
package com.valretix.core;

public interface RequestCallback {
    void onComplete(Object... args);

    void onError(int errorCode, String message);
}
