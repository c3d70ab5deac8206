package com.aldadex.general.badgeListener;

/**
 * Told when a badge count (updated sessions or exhibitors, unread pushes) may have changed. May be
 * called off the UI thread.
 */
public interface BadgeListener {
    void badgeNumberChanged();
}
