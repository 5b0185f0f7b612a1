/*
 * Deletes all Audio rows with id 0 once their count exceeds maxLogSize; without an open
 * transaction it does nothing.
 */
package com.garmevex.dictate.rules.domain.repository

import com.garmevex.dictate.rules.domain.model.Audio
import io.realm.Realm

fun clearAudioIfNeeded(realm: Realm, maxLogSize: Long) {
  // Check if tread has an active transaction
  if (!realm.isInTransaction) return

  val unShownAudios =
      realm.where(Audio::class.java)
          .equalTo("id", 0)
          .findAll()

  if (unShownAudios.size > maxLogSize) {
    unShownAudios.deleteAllFromRealm()
  }
}
