package com.aldadex.general.enums;

/**
 * Sort orders of the name lists: by first name or by last name.
 */
public enum AuthorSort {
    FIRST,
    LAST
}
