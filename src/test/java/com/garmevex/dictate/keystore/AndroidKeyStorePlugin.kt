package com.garmevex.dictate.keystore

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import java.security.KeyStore

/**
 * Registers the AndroidKeyStore stand-in before each test's application is created, as the
 * platform registers its key store provider when the process starts. Each test starts from fresh
 * app data, and clearing an app's data also removes its key store entries, so they are removed.
 */
class AndroidKeyStorePlugin : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        AndroidKeyStoreStandIn.install()
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        keyStore.aliases().toList().forEach(keyStore::deleteEntry)
    }
}
