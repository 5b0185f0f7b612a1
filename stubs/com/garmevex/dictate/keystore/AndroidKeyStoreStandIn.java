// Stand-in for Android's "AndroidKeyStore" JCA provider (the platform's keystore daemon, which Robolectric does not
// have): install() registers a provider under that name with a KeyStore, an RSA KeyPairGenerator and an AES
// KeyGenerator. A generated AES key is kept for the process under the alias of its KeyGenParameterSpec. A generated key
// pair is kept for the process under the alias of its KeyGenParameterSpec (or KeyPairGeneratorSpec), with a
// self-signed X.509 certificate for its public key made from the spec's subject, serial number and dates, as the
// platform does; keys and certificates are ordinary JCA objects, so ciphers of the other providers use them.
package com.garmevex.dictate.keystore;

import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.AlgorithmParameterSpec;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.security.auth.x500.X500Principal;

public final class AndroidKeyStoreStandIn extends Provider {
    public static final String NAME = "AndroidKeyStore";

    /** alias -> entry; the platform keeps keys outside the app's objects, so every KeyStore instance sees them. */
    static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();

    private AndroidKeyStoreStandIn() {
        super(NAME, "1.0", "Android KeyStore stand-in");
        put("KeyStore.AndroidKeyStore", KeyStoreImpl.class.getName());
        put("KeyPairGenerator.RSA", RsaGenerator.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    /** Registers the provider once, as the platform does when the process starts. */
    public static synchronized void install() {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new AndroidKeyStoreStandIn());
        }
    }

    static final class Entry {
        final PrivateKey privateKey;
        final Certificate certificate;
        final SecretKey secretKey;
        final Date created = new Date();

        Entry(PrivateKey privateKey, Certificate certificate) {
            this.privateKey = privateKey;
            this.certificate = certificate;
            this.secretKey = null;
        }

        Entry(SecretKey secretKey) {
            this.privateKey = null;
            this.certificate = null;
            this.secretKey = secretKey;
        }
    }

    public static final class KeyStoreImpl extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            Entry e = ENTRIES.get(alias);
            // Gives ordinary software keys whose getEncoded returns the key bytes, unlike the
            // platform's AndroidKeyStore, whose keys keep their material inside the keystore and
            // return null from getEncoded.
            return e == null ? null : e.secretKey != null ? e.secretKey : e.privateKey;
        }

        /** As on Android, entries need no password: a null protection parameter reads them. */
        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            Entry e = ENTRIES.get(alias);
            if (e != null && e.secretKey != null) {
                return new KeyStore.SecretKeyEntry(e.secretKey);
            }
            return e == null ? null : new KeyStore.PrivateKeyEntry(e.privateKey, new Certificate[] {e.certificate});
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Entry e = ENTRIES.get(alias);
            return e == null || e.certificate == null ? null : new Certificate[] {e.certificate};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Entry e = ENTRIES.get(alias);
            return e == null ? null : e.certificate;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Entry e = ENTRIES.get(alias);
            return e == null ? null : new Date(e.created.getTime());
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            // In this stub the password is ignored, only a private key is accepted, and only the
            // first certificate of the chain is kept. The platform's AndroidKeyStore rejects a
            // non-empty password, also imports secret keys, and keeps the whole chain.
            if (!(key instanceof PrivateKey) || chain == null || chain.length == 0) {
                throw new KeyStoreException("Only a private key with its certificate can be stored");
            }
            ENTRIES.put(alias, new Entry((PrivateKey) key, chain[0]));
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Encoded keys are not supported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            // The platform's AndroidKeyStore stores a trusted certificate under an alias, but this
            // stub refuses one, so engineIsCertificateEntry is false for every alias here.
            throw new KeyStoreException("Trusted certificate entries are not supported");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(ENTRIES.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, Entry> e : ENTRIES.entrySet()) {
                if (cert.equals(e.getValue().certificate)) {
                    return e.getKey();
                }
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("AndroidKeyStore can't be stored to a stream");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            if (stream != null) {
                throw new IllegalArgumentException("InputStream not supported");
            }
        }
    }

    /** AES keys as the platform makes them from a KeyGenParameterSpec: 128 bits unless the spec sets a size. */
    public static final class AesGenerator extends KeyGeneratorSpi {
        private String alias;
        private int keySize;

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalArgumentException("AndroidKeyStore needs a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new IllegalArgumentException("AndroidKeyStore needs a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("Unsupported params: " + params);
            }
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            if (spec.getKeystoreAlias() == null || spec.getKeystoreAlias().isEmpty()) {
                throw new InvalidAlgorithmParameterException("An alias is required");
            }
            alias = spec.getKeystoreAlias();
            // Only the alias and size are read from the spec. Its purposes, block modes, paddings
            // and user-authentication settings are not applied, so the key works with any AES
            // cipher, whereas the platform's key refuses any use its spec did not allow.
            keySize = spec.getKeySize() > 0 ? spec.getKeySize() : 128;
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (alias == null) {
                throw new IllegalStateException("Not initialized");
            }
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(keySize);
                SecretKey key = generator.generateKey();
                ENTRIES.put(alias, new Entry(key));
                return key;
            } catch (GeneralSecurityException e) {
                throw new ProviderException("Failed to generate key", e);
            }
        }
    }

    public static final class RsaGenerator extends KeyPairGeneratorSpi {
        private String alias;
        private int keySize;
        private X500Principal subject;
        private BigInteger serial;
        private Date notBefore;
        private Date notAfter;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new IllegalArgumentException("AndroidKeyStore needs a KeyGenParameterSpec or KeyPairGeneratorSpec");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (params instanceof KeyGenParameterSpec) {
                KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
                set(spec.getKeystoreAlias(), spec.getKeySize(), spec.getCertificateSubject(), spec.getCertificateSerialNumber(),
                        spec.getCertificateNotBefore(), spec.getCertificateNotAfter());
            } else if (params instanceof KeyPairGeneratorSpec) {
                KeyPairGeneratorSpec spec = (KeyPairGeneratorSpec) params;
                set(spec.getKeystoreAlias(), spec.getKeySize(), spec.getSubjectDN(), spec.getSerialNumber(),
                        spec.getStartDate(), spec.getEndDate());
            } else {
                throw new InvalidAlgorithmParameterException("Unsupported params: " + params);
            }
        }

        private void set(String alias, int keySize, X500Principal subject, BigInteger serial, Date notBefore, Date notAfter)
                throws InvalidAlgorithmParameterException {
            if (alias == null || alias.isEmpty()) {
                throw new InvalidAlgorithmParameterException("An alias is required");
            }
            this.alias = alias;
            // Parameters set in the spec, such as an RSA public exponent, are ignored here,
            // although the platform honours them. Its purposes, digests, paddings and
            // authentication settings are not enforced either, so this private key signs or
            // decrypts under any scheme.
            this.keySize = keySize > 0 ? keySize : 2048;
            this.subject = subject != null ? subject : new X500Principal("CN=fake");
            this.serial = serial != null ? serial : BigInteger.ONE;
            this.notBefore = notBefore != null ? notBefore : new Date(0);
            this.notAfter = notAfter != null ? notAfter : new Date(2461449600000L);
        }

        @Override
        public KeyPair generateKeyPair() {
            if (alias == null) {
                throw new IllegalStateException("Not initialized");
            }
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(keySize);
                KeyPair pair = generator.generateKeyPair();
                Certificate certificate = selfSigned(pair);
                ENTRIES.put(alias, new Entry(pair.getPrivate(), certificate));
                return new KeyPair(certificate.getPublicKey(), pair.getPrivate());
            } catch (GeneralSecurityException e) {
                throw new ProviderException("Failed to generate key pair", e);
            }
        }

        /** A version 1 X.509 certificate, issuer = subject, signed SHA256withRSA by the pair's own private key. */
        private Certificate selfSigned(KeyPair pair) throws GeneralSecurityException {
            byte[] algorithm = der(0x30, concat(der(0x06, new byte[] {0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 1, 1, 11}),
                    new byte[] {0x05, 0x00}));
            byte[] name = subject.getEncoded();
            byte[] tbs = der(0x30, concat(der(0x02, serial.toByteArray()), algorithm, name,
                    der(0x30, concat(time(notBefore), time(notAfter))), name, pair.getPublic().getEncoded()));
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(pair.getPrivate());
            signer.update(tbs);
            byte[] signature = signer.sign();
            byte[] bits = new byte[signature.length + 1];
            System.arraycopy(signature, 0, bits, 1, signature.length);
            byte[] cert = der(0x30, concat(tbs, algorithm, der(0x03, bits)));
            return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert));
        }

        private static byte[] time(Date date) {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.setTime(date);
            boolean utc = c.get(Calendar.YEAR) >= 1950 && c.get(Calendar.YEAR) < 2050;
            SimpleDateFormat format = new SimpleDateFormat(utc ? "yyMMddHHmmss'Z'" : "yyyyMMddHHmmss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return der(utc ? 0x17 : 0x18, format.format(date).getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        }

        private static byte[] der(int tag, byte[] content) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(tag);
            int length = content.length;
            if (length < 0x80) {
                out.write(length);
            } else {
                int bytes = (32 - Integer.numberOfLeadingZeros(length) + 7) / 8;
                out.write(0x80 | bytes);
                for (int i = bytes - 1; i >= 0; i--) {
                    out.write(length >>> (8 * i));
                }
            }
            out.write(content, 0, content.length);
            return out.toByteArray();
        }

        private static byte[] concat(byte[]... parts) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (byte[] p : parts) {
                out.write(p, 0, p.length);
            }
            return out.toByteArray();
        }
    }
}
