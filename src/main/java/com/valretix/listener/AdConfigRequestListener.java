/*
 * Receives notice that a config request for one of our blocks has finished.
 */
package com.valretix.listener;

public interface AdConfigRequestListener {
    void onFinished(String ourBlockId);
}
