/*
 * Callbacks an ad reports through, each with the ad's id; a dismissal also says whether the ad
 * completed or was skipped.
 */
package com.valretix;

public interface IValretixAdsListener {

    void onAdsReady(String id);

    void onAdsPresent(String id);

    void onAdsClick(String id);

    void onAdsDismissed(String id, ValretixAds.FinishState finishState);

    void onAdsFailure(String id, ValretixAdsError valretixAdsError, String errorMsg);
}
