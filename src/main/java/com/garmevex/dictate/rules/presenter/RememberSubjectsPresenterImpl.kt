/*
 * Reads the valid user's last used subjects and remember setting from the default Realm, opening
 * and closing an instance on each call.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import io.realm.Realm

class RememberSubjectsPresenterImpl : PresenterImpl<RememberSubjectsPresenter.RememberSubjectView, Nothing>(), RememberSubjectsPresenter {

    override fun attachView(view: RememberSubjectsPresenter.RememberSubjectView) {
        this.view = view
    }

    override fun findLastSubjects(): List<Subject> {
        Realm.getDefaultInstance().apply {
            val user = loadValidUser(this)
            val lastUsedSubjects =
                user?.lastUsedSubjects?.map {
                    // copyFromRealm detaches each subject so the returned list stays usable after
                    // the Realm is closed below.
                    copyFromRealm(it)
                } ?: listOf()
            this.close()
            return lastUsedSubjects
        }
    }

    override fun rememberSubjectsEnabled(): Boolean {
        Realm.getDefaultInstance().apply {
            val user = loadValidUser(this)
            // Falls back to false when there is no valid user or no settings.
            val remember = user?.userSettings?.rememberPatients ?: false
            this.close()
            return remember
        }
    }
}
