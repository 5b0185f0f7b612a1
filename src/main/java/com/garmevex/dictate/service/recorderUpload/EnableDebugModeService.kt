/*
 * Background work that sets a user's debug mode from the intent extras. A missing userId is read
 * as -1 and leaves everything unchanged; a missing debugMode means false.
 */
package com.garmevex.dictate.service.recorderUpload

import android.content.Intent
import androidx.core.app.JobIntentService
import com.garmevex.dictate.rules.domain.repository.enableDebugMode

class EnableDebugModeService : JobIntentService() {
    override fun onHandleWork(intent: Intent) {
        val debugMode = intent.getBooleanExtra("debugMode", false)
        val userId = intent.getIntExtra("userId", -1)
        if(userId == -1) return
        enableDebugMode(userId, debugMode)
    }
}
