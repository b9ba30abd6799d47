// Stand-in for the app store's in-app update manager, which is not served here: it never finds an update.
package com.sanojpunchihewa.updatemanager;

import android.app.Activity;

public class UpdateManager {
    public static UpdateManager Builder(Activity activity) {
        return new UpdateManager();
    }

    public UpdateManager mode(int mode) {
        return this;
    }

    /**
     * Empty here; the library checks for an available update.
     */
    public void start() {
    }

    public void continueUpdate() {
    }
}
