/*
 * Stand-in for the device's vendor system service "blackview", which a phone's firmware provides
 * and which cannot be had here. It holds only the two methods the app calls, and logs what it
 * gets under the tag "blackview". The start and the tests register it as that system service.
 */
package android.blackview.server;

import android.util.Log;

public class BlackviewServerManager {

    public void recordClickEvent(String packageName, String page, String click, String clickAdministration,
            long clickTime) {
        Log.i("blackview", "click " + packageName + " page=" + page + " click=" + click
                + " administration=" + clickAdministration + " time=" + clickTime);
    }

    public void recordPageEvent(String packageName, String openMode, String leave, long startTime, long endTime) {
        Log.i("blackview", "page " + packageName + " openMode=" + openMode + " leave=" + leave
                + " start=" + startTime + " end=" + endTime);
    }
}
