/*
 * Contract whose callback receives either the loaded user manual list or an invalid-token notice.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.UserManual

interface ListUserManualInteractor: Interactor<ListUserManualInteractor.Callback> {

    interface Callback {
        fun onLoaded(userManualList: List<UserManual>)

        fun onInvalidToken()
    }

}
