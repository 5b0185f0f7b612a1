/*
 * Keeps a 64-byte random secret across restarts. An RSA key pair lives in the Android Keystore
 * under keyAlias, and the secret is stored RSA-encrypted and Base64-encoded in the default
 * SharedPreferences. getOrCreateKey creates both the key pair and the secret on first use and
 * decrypts the stored secret on later calls. While it runs, context is switched to an English
 * locale.
 */
package com.garmevex.dictate.device

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import androidx.preference.PreferenceManager
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.SecureRandom
import java.util.Calendar
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.security.auth.x500.X500Principal

class EncryptedKeyManager(private var context: Context, private val keyAlias: String, enableKeyStorage: Boolean = false) {
    /**
     * Loaded on first access. The AndroidKeyStore provider needs load(null) before any entry can
     * be read or created.
     */
    private val keyStore: Lazy<KeyStore>

    init {
        keyStore = lazy {
            KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        }
    }
    /**
     * Fills and saves the secret only when nothing is stored yet under preferencesKey. Failures
     * are logged and swallowed, so the caller still gets the generated bytes even if saving them
     * failed.
     */
    private fun storeEncryptedKey(preferencesKey: String): ByteArray {
        val encryptedKey = ByteArray(64)
        try{
            // check if we already have it encrypted key saved
            val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            if(prefs.getString(preferencesKey, null) == null){
                // we dont have encrypted key, we generate new key of 64 bytes
                SecureRandom().nextBytes(encryptedKey)
                // save the encrypted key
                prefs.edit().putString(preferencesKey, Base64.encodeToString(encryptWithPublicKey(encryptedKey),0)).apply()
            }
        }catch (ex: Exception){
            LoggerDelegate.emitter?.invoke(ex)
        }
        return encryptedKey
    }

    /**
     * A missing or empty stored value raises IllegalStateException. Decryption errors are logged
     * and then rethrown.
     */
    private fun readEncryptedKey(preferencesKey: String): ByteArray {
        // if we alrdy saved the key , get the encrypted key
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val preferenceEncryptedVal = prefs.getString(preferencesKey, null)
        if (preferenceEncryptedVal == null || preferenceEncryptedVal.isEmpty()) {
            throw IllegalStateException("Encrypted key is empty or null")
        }
        try {
            return decryptWithPrivateKey(Base64.decode(preferenceEncryptedVal, 0))
        }catch (ex: Exception){
            LoggerDelegate.emitter?.invoke(ex)
            throw ex
        }

    }

    private fun decryptWithPrivateKey(encrypted: ByteArray): ByteArray {
        val privateKeyEntry = keyStore.value.getEntry(keyAlias, null) as KeyStore.PrivateKeyEntry
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.privateKey)
        val decodedBytes = cipher.doFinal(encrypted)
        if (decodedBytes.size == 64) {
            return decodedBytes
        }
        // Otherwise decrypt again by reading through a cipher stream
        val cipherInputStream = CipherInputStream(
            ByteArrayInputStream(encrypted), cipher
        )
        val values = mutableListOf<Byte>()
        var nextByte: Int
        var size: Int
        while (cipherInputStream.read().also { nextByte = it } != -1) {
            values.add(nextByte.toByte())
        }
        size = values.size
        // Any length other than 64 is rejected.
        if (size != 64){
            throw IllegalStateException("Byte size is less than 64, size $size")
        }
        return ByteArray(size) { values[it] }
    }

    private fun encryptWithPublicKey(input: ByteArray): ByteArray {
        val privateKeyEntry = keyStore.value.getEntry(keyAlias, null) as KeyStore.PrivateKeyEntry
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.certificate.publicKey)
        val outputStream = ByteArrayOutputStream()
        val cipherOutputStream = CipherOutputStream(
            outputStream, cipher
        )
        cipherOutputStream.write(input)
        // Closing the stream runs the cipher's final step and writes the ciphertext. Reading
        // outputStream before this would give incomplete output.
        cipherOutputStream.close()
        return outputStream.toByteArray()
    }

    private fun getEnglishContext(): Context {
        return createLocalizedContext(Locale.ENGLISH)
    }

    /**
     * Changes the process-wide default locale and edits the resources' Configuration object in
     * place, then derives a new context from it.
     */
    private fun createLocalizedContext(locale: Locale): Context {
        Locale.setDefault(locale)
        val resources = context.resources
        val configuration = resources.configuration
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale)
        } else {
            configuration.locale = locale
        }
        return context.createConfigurationContext(configuration)
    }

    /**
     * Needs the key pair to exist already. Unlike getEncryptCipher it does not create one, and the
     * cast throws when the alias is absent.
     */
    fun getDecryptCipher(): Cipher {
        val privateKeyEntry = keyStore.value.getEntry(keyAlias, null) as KeyStore.PrivateKeyEntry
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.privateKey)
        return cipher
    }

    /**
     * Deletes the Keystore entry whose alias equals the given string. Returns true also when no
     * such entry exists, and false only when a Keystore call throws.
     */
    fun deleteKeyEntry(preferencesKey: String): Boolean {
        return try {
            if (keyStore.value.containsAlias(preferencesKey)) {
                keyStore.value.deleteEntry(preferencesKey)
            }
            true
        }catch (ex: Exception){
            LoggerDelegate.emitter?.invoke(ex)
            false
        }
    }

    fun getEncryptCipher(preferencesKey: String): Cipher {
        // Makes sure the key pair exists before it is read. The returned secret is discarded here.
        getOrCreateKey(preferencesKey)
        val privateKeyEntry = keyStore.value.getEntry(keyAlias, null) as KeyStore.PrivateKeyEntry
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.certificate.publicKey)
        return cipher
    }

    fun getOrCreateKey(preferencesKey: String = "ENCRYPTED_KEY"): ByteArray {
        // Kept so that the finally block can restore the caller's default locale.
        var localizedContext = Locale.getDefault()
        context = getEnglishContext()
        try {
            // check if alias already exist
            if (!keyStore.value.containsAlias(keyAlias)) {
                // Create valid for 30 years, just use the current time + 30 years.
                val keyGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore")
                // Before API 23 the pair is created with KeyPairGeneratorSpec, which takes a
                // context, a subject and explicit validity dates.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    val start = Calendar.getInstance()
                    val end = Calendar.getInstance()
                    end.add(Calendar.YEAR, 30)
                    keyGenerator.initialize(
                        KeyPairGeneratorSpec.Builder(context)
                            .setAlias(keyAlias)
                            .setSubject(X500Principal("CN=$keyAlias"))
                            .setSerialNumber(BigInteger.TEN)
                            .setStartDate(start.time)
                            .setEndDate(end.time)
                            .build()
                    )
                } else {
                    // From API 23 on, the spec allows encryption and decryption with PKCS1 padding
                    // and does not require randomized encryption.
                    keyGenerator.initialize(
                        KeyGenParameterSpec.Builder(
                            keyAlias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                        ).setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                            .setRandomizedEncryptionRequired(false)
                            .build()
                    )
                }
                keyGenerator.generateKeyPair()
                // A value stored under an earlier key pair cannot be decrypted with the new one.
                PreferenceManager.getDefaultSharedPreferences(context).edit().remove(preferencesKey).apply()
                return storeEncryptedKey(preferencesKey)
            } else {
                return readEncryptedKey(preferencesKey)
            }
        }catch (ex: Exception){
            // The exception is logged and rethrown, and the finally block still restores the
            // locale.
            LoggerDelegate.emitter?.invoke(ex)
            throw ex
        } finally {
            // context keeps this newly created context afterwards, not the one given to the
            // constructor.
            context = createLocalizedContext(localizedContext)
        }
    }
}
