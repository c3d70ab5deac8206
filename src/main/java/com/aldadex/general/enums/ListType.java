package com.aldadex.general.enums;

/**
 * The kind of list a list screen shows (passed as the extra "listType" and in search app data).
 */
public enum ListType {
    SCHEDULE,
    SCHEDULE_FAVORITES,
    BREAKOUT_SESSIONS,
    AUTHORS,
    AUTHORS_FAVORITES,
    QR_SCANS,
    EXHIBITOR_SCANS,
    ATTENDERS,
    MY_EVENT,
    INFO,
    EXHIBITORS
}
