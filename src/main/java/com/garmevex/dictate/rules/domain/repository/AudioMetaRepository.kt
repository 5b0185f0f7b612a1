/*
 * Deletes all AudioMeta rows with id 0 when their count exceeds maxLogSize, but only inside a
 * transaction the caller already opened; otherwise it changes nothing.
 */
package com.garmevex.dictate.rules.domain.repository

import com.garmevex.dictate.rules.domain.model.AudioMeta
import io.realm.Realm

fun clearAudioMetaIfNeeded(realm: Realm, maxLogSize: Long) {
  // Check if tread has an active transaction
  if (!realm.isInTransaction) return

  val unShownAudioMetas =
      realm.where(AudioMeta::class.java)
          .equalTo("id", 0)
          .findAll()

  if (unShownAudioMetas.size > maxLogSize) {
    unShownAudioMetas.deleteAllFromRealm()
  }
}
