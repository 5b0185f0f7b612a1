/*
 * Chooses whether titles start from the subject's name or its visitorId.
 */
package com.garmevex.dictate.subject.adapter

enum class TitleMode {
    FULL_NAME,
    VID;
}
