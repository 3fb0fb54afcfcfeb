// Stand-in for the one-click login SDK (com.netease.nis.quicklogin, a sign-in service, not rebuilt):
// the answer to QuickLogin.prefetchMobileNumber.
package com.netease.nis.quicklogin.listener;

public interface PrefetchListener {
    /** The SIM's number was read; {@code maskedNumber} is shown on the authorisation page. */
    void onSuccess(String token, String maskedNumber);

    void onError(String token, String message);
}
