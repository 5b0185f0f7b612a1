/*
 * Stores an Intercom HMAC string encrypted under an RSA key pair that the Android key store holds
 * under the alias "hmac", and reads it back. Callers pass the value to enqueueKey, which queues
 * background work. onHandleWork then creates the key pair if the alias is absent, encrypts the
 * value with the public key and saves it Base64-encoded in the default shared preferences.
 * loadHmac runs on the caller's thread, reads that preference and decrypts it with the private
 * key, so it returns null until the work has stored a value.
 */
package com.garmevex.dictate.service.intercom

import android.content.Context
import android.content.Intent
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64

import androidx.core.app.JobIntentService
import androidx.preference.PreferenceManager

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.util.Calendar

import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.security.auth.x500.X500Principal

/**
 * Keeps the Intercom HMAC in the shared preferences, encrypted with an RSA key pair held in the Android key store.
 */
class HmacManager : JobIntentService()
{
    companion object
    {
        // The HMAC reaches onHandleWork as the "hmac" string extra; an empty or null value is
        // dropped there without touching the key store.
        fun enqueueKey(context: Context, intercomHmac: String)
        {
            val work = Intent()
            work.putExtra("hmac", intercomHmac)

            // The fixed job id puts every call on the same JobIntentService work queue.
            JobIntentService.enqueueWork(context, HmacManager::class.java, 17618, work)
        }

        // Returns null when no encrypted value is stored; a stored value that fails to decode or
        // decrypt throws out of this method, because readKey rethrows after logging.
        fun loadHmac(context: Context): String?
        {
            var key: ByteArray?

            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            // The Android key store must be loaded, with null parameters, before decrypt can call
            // getEntry on it.
            keyStore.load(null)

            key = readKey(context, keyStore)

            return key?.toString(Charsets.UTF_8)
        }

        private fun decrypt(keyStore: KeyStore, input: ByteArray): ByteArray
        {
            // Decryption needs the private key of the same "hmac" entry whose certificate public
            // key encrypted the value in encrypt.
            val privateKeyEntry = keyStore.getEntry("hmac", null) as KeyStore.PrivateKeyEntry

            val output = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply()
            {
                init(Cipher.DECRYPT_MODE, privateKeyEntry.privateKey)
            }

            // Bytes are pulled one at a time through the cipher stream until it reports -1, which
            // collects the whole plaintext.
            val cipherStream = CipherInputStream(ByteArrayInputStream(input), output)
            val values = ArrayList<Byte>()

            while (true)
            {
                val nextByte = cipherStream.read()

                if (nextByte == -1)
                    break

                values.add(nextByte.toByte())
            }

            return values.toByteArray()
        }

        private fun readKey(context: Context, keyStore: KeyStore): ByteArray?
        {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)

            // An absent preference is read as the empty string and treated the same as no stored
            // value.
            val encKey = preferences.getString("INTERCOM_HMAC_ENCRYPTED_KEY", "")

            if (encKey.isNullOrEmpty())
                return null

            try
            {
                val key: ByteArray?

                val encryptedData = Base64.decode(encKey, Base64.DEFAULT)

                key = decrypt(keyStore, encryptedData)

                return key
            }
            catch (exc: Exception)
            {
                // The exception goes to the logging hook, if one is set, and is then thrown on to
                // the caller of loadHmac.
                LoggerDelegate.emitter?.invoke(exc)
                throw exc
            }
        }


    }

    private fun encrypt(keyStore: KeyStore, input: ByteArray): ByteArray
    {
        val privateKeyEntry = keyStore.getEntry("hmac", null) as KeyStore.PrivateKeyEntry

        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply()
        {
            // Encryption uses the public key from the entry's certificate, so only the key store's
            // private key can reverse it in decrypt.
            init(Cipher.ENCRYPT_MODE, privateKeyEntry.certificate.publicKey)
        }

        val output = ByteArrayOutputStream()

        // Closing the cipher stream through use finishes the cipher, so the output holds the
        // complete ciphertext only after this block.
        CipherOutputStream(output, cipher).use()
        {
            cipherStream ->
            cipherStream.write(input)
        }

        return output.toByteArray()
    }

    /**
     * Any failure here is printed and ignored; the preference keeps its old value because the edit
     * is never applied.
     */
    private fun storeEncryptedKey(keyStore: KeyStore, pass: String)
    {
        try
        {
            val preferences = PreferenceManager.getDefaultSharedPreferences(this)
            val editor = preferences.edit()

            // The old value is removed and the new one is put in the same editor, so both changes
            // take effect together on apply.
            if (preferences.contains("INTERCOM_HMAC_ENCRYPTED_KEY"))
                editor.remove("INTERCOM_HMAC_ENCRYPTED_KEY")

            val encrypted = encrypt(keyStore, pass.toByteArray())

            editor.putString("INTERCOM_HMAC_ENCRYPTED_KEY", Base64.encodeToString(encrypted, Base64.DEFAULT))

            editor.apply()
        }
        catch (exc: Exception)
        {
            exc.printStackTrace()
        }
    }

    override fun onHandleWork(intent: Intent)
    {
        val hmac = intent.getStringExtra("hmac")

        if (hmac.isNullOrEmpty())
            return

        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)

        // The key pair is created only once, so later HMAC updates are encrypted with the same
        // pair and stay readable by loadHmac.
        if (!keyStore.containsAlias("hmac"))
        {
            val keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")

            // API 23 and above use KeyGenParameterSpec. Older versions use KeyPairGeneratorSpec,
            // which needs a self-signed certificate subject, a serial number and a validity
            // window.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                val parameterSpec: KeyGenParameterSpec = KeyGenParameterSpec.Builder(
                    "hmac",
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                ).run {
                    setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    setRandomizedEncryptionRequired(false)
                    build()
                }

                keyPairGenerator.initialize(parameterSpec)
            } else
            {
                val startDate = Calendar.getInstance()
                // The certificate is valid from now for 30 years.
                val endDate = Calendar.getInstance().apply { add(Calendar.YEAR, 30) }


                val builder = KeyPairGeneratorSpec.Builder(this)
                .setAlias("hmac")
                .setSubject(X500Principal("CN=hmac"))
                .setSerialNumber(BigInteger.TEN)
                .setStartDate(startDate.time).setEndDate(endDate.time).build()

                keyPairGenerator.initialize(builder)
            }

            // Generating the pair stores it in the key store under the alias, so the returned pair
            // is not kept.
            keyPairGenerator.generateKeyPair()
        }

        storeEncryptedKey(keyStore, hmac)

        stopSelf()
    }
}
