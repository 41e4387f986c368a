/*
 * Every method starts with v and id. Success, fail and event then carry JSON text, the error
 * callback carries a failing URL in that place, and onPermissionSetting carries nothing more.
 */
package com.ellevio.man;

/**
 * Callbacks of one ad request, handed in by the app. id is the AdData id; type, status and the
 * JSON text come from the ad page (or from the library's own checks, such as status "3000").
 */
public interface AdListener {

    void onAdSuccessCode(Object v, String id, String type, String status, String jsonDataString);

    void onAdFailCode(Object v, String id, String type, String status, String jsonDataString);

    void onAdErrorCode(Object v, String id, String type, String status, String failingUrl);

    void onAdEvent(Object v, String id, String type, String status, String jsonDataString);

    void onPermissionSetting(Object v, String id);
}
