/*
 * Pairs the id of an attachment to delete with a directory File.
 */
package com.garmevex.dictate.rules.domain.model

import java.io.File

class TaskAttachmentDelete(val taskAttachmentId: Int, val directory: File)
