// Stand-in for the one-click login SDK (com.netease.nis.quicklogin, a sign-in service, not rebuilt):
// the answer to QuickLogin.onePass.
package com.netease.nis.quicklogin.listener;

public interface TokenListener {
    /** The user confirmed on the authorisation page; both values go to the app's server to log in. */
    void onSuccess(String token, String accessToken);

    void onError(String token, String message);
}
