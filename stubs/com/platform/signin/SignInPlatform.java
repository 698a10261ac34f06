// Stands in for the third-party sign-in platform SDK (not served): nobody signs in here, so it
// answers signed out (null); only a test's own SignInPlatform.setUser(String) changes that.
package com.platform.signin;

import android.app.Activity;

public class SignInPlatform {
    private static String user;

    public static void setUser(String user) {
        SignInPlatform.user = user;
    }

    public static String login(Activity activity, String platform) {
        return user;
    }
}
