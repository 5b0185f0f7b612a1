/*
 * Both functions check that the valid user loaded from the default Realm owns the in-memory task
 * queue, with a missing user counting as id -1. On a mismatch, both report an upload error and a
 * task-creation error for the interactor's uuid. The first returns the match as a Boolean. The
 * second returns the user's token, or "" on a mismatch.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader.steps

import com.garmevex.dictate.rules.domain.interactor.uploader.RecorderUploadInteractorImpl
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.notifyErrorUpload
import io.realm.Realm

fun RecorderUploadInteractorImpl.checkUserIsValid(inMemoryTaskQueue: TaskQueue): Boolean {
    val realm = Realm.getDefaultInstance()
    // Elvis binds tighter than ==, so this is (id ?: -1) == userId; with no valid user and userId
    // 7 it compares -1 == 7 and yields false.
    val returnValue = realm.loadValidUser()?.id ?: -1 == inMemoryTaskQueue.userId
    if (!returnValue) {
        notifyErrorUpload(uuid)
        notifyTaskCreateError(uuid)
    }
    // Each call opens its own Realm instance and closes it before returning.
    realm.close()
    return returnValue
}

fun RecorderUploadInteractorImpl.checkUserIsValidGetToken(inMemoryTaskQueue: TaskQueue): String {
    val realm = Realm.getDefaultInstance()
    val validUser: User? = realm.loadValidUser()
    // A missing user counts as id -1
    val returnValue = if ((validUser?.id ?: -1) != inMemoryTaskQueue.userId) {
        notifyErrorUpload(uuid)
        notifyTaskCreateError(uuid)
        ""
    } else {
        // A matching user with a null token also yields "".
        validUser?.token ?: ""
    }
    realm.close()
    return returnValue
}
