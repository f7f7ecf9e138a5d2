/*
 * A single method: the string id that identifies an implementation.
 */
package com.valretix.bannertemp;

public interface IPlatform {
    String getId();
}
