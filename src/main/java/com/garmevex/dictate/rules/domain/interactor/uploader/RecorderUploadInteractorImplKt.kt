/*
 * Uploader constants: two delays, a part size of 5 * 1024 * 1024 = 5,242,880, and four fixed
 * strings.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader

const val SYNC_DELAY = 5_000L
const val SYNC_DELAY_FIRST = 2_500L
const val PART_SIZE = 5 * 1024 * 1024L
const val NO_SUCH_UPLOAD = "NoSuchUpload"
const val EXPIRED_TOKEN = "ExpiredToken"
const val FOLDER = "original"
