/*
 * The Realm encryption key and the intercom HMAC must be kept in the default shared preferences
 * only in encrypted form and must read back unchanged. The first test checks the key the
 * application made at startup against a second EncryptedKeyManager on the same alias. The second
 * test hands an intent straight to HmacManager's work method and loads the value back.
 */
package com.garmevex.dictate.service

import android.content.Intent
import android.util.Base64
import androidx.core.app.JobIntentService
import androidx.preference.PreferenceManager
import com.garmevex.dictate.TproApplication
import com.garmevex.dictate.device.EncryptedKeyManager
import com.garmevex.dictate.service.intercom.HmacManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import io.realm.Realm

/**
 * The keys the app keeps in the preferences, encrypted with key pairs of the Android key store.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TproApplication::class)
class KeysTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    @Test fun realmKeyIsMadeOnceKeptEncryptedAndReadBackTheSame() {
        // the app made the key when it started and opened its Realm with it
        val key = Realm.getDefaultConfiguration()!!.encryptionKey!!
        // Realm takes 64-byte encryption keys.
        assertEquals(64, key.size)
        val stored = Base64.decode(prefs.getString("ENCRYPTED_KEY", null), Base64.DEFAULT)
        assertEquals(256, stored.size) // one RSA-2048 block, not the key itself
        // No 64-byte run of the stored bytes equals the key, so the plain key appears nowhere
        // inside the stored value.
        assertFalse(stored.toList().windowed(64).any { it == key.toList() })

        // A second manager on the same alias must return the same key and leave the stored
        // preference as it was, rather than make a new key.
        val again = EncryptedKeyManager(app, "com.garmevex.dictate.realmKey").getOrCreateKey()
        assertArrayEquals(key, again)
        assertEquals(Base64.encodeToString(stored, Base64.DEFAULT), prefs.getString("ENCRYPTED_KEY", null))
    }

    @Test fun intercomHmacIsStoredEncryptedAndLoadedBack() {
        assertNull(HmacManager.loadHmac(app))
        val work = Intent().putExtra("hmac", "5f2b9c0e1d")
        // onHandleWork is protected in JobIntentService, so reflection calls it on the test thread
        // instead of enqueuing work.
        val onHandleWork = JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
        onHandleWork.invoke(Robolectric.buildService(HmacManager::class.java).create().get(), work)

        assertFalse(prefs.getString("INTERCOM_HMAC_ENCRYPTED_KEY", "")!!.contains("5f2b9c0e1d"))
        assertEquals("5f2b9c0e1d", HmacManager.loadHmac(app))
    }
}
