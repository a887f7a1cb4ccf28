package com.dorsalia.popupvideo;

/**
 * Remembers, for this run, that the user blocked a permission prompt ("never ask again"), so the
 * screens go to the settings dialog instead of asking again.
 */
public class GetterSetterForPermissions {

    private static GetterSetterForPermissions instance;
    /**
     * Held in memory only, so a new process starts with false again.
     */
    private boolean neverAskAgain = false;

    /**
     * Synchronized so two threads can't create two instances.
     */
    public static synchronized GetterSetterForPermissions getInstance() {
        if (instance == null) {
            instance = new GetterSetterForPermissions();
        }
        return instance;
    }

    public boolean isNeverAskAgain() {
        return neverAskAgain;
    }

    public void setNeverAskAgain(boolean neverAskAgain) {
        this.neverAskAgain = neverAskAgain;
    }
}
