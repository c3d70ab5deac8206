package com.aldadex.general.enums;

/**
 * Sort orders of the programme list.
 */
public enum Sort {
    TIME,
    ROOM,
    AUTHOR_SCHEME,
    CATEGORY
}
