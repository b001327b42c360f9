package com.elvalix.android.mobile.ui;

/**
 * IBadgeManager whose methods do nothing, so every call has no effect.
 */
public class UnknownBadgeMgr implements IBadgeManager {
    public void updateBadge(int badgeSetCount) {
        // Unknown device, do nothing
    }

    public void clearBadge() {
        // Unknown device, do nothing
    }
}
