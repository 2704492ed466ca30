/*
 * Stand-in for the device's hardware-backed keystore, the JCA provider named "AndroidKeyStore"
 * (android.security.keystore2.AndroidKeyStoreProvider), which the JVM under Robolectric lacks.
 * A plain software provider: KeyStore "AndroidKeyStore", KeyPairGenerator RSA (FidoCertificate's
 * signing keys) and KeyGenerator AES (a fingerprint cipher key), backed by one in-memory store.
 * The generators take a KeyGenParameterSpec (or the old KeyPairGeneratorSpec) and keep the new key
 * under its alias, as on a device.
 * The host registers it before the app runs:  AndroidKeyStoreProvider.install();
 */
package stub.keystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Registers a software provider named AndroidKeyStore whose KeyStore and generators share the
 * static STORE map, and install() drops any earlier provider and empties that map. The generators
 * read the alias and key size from the spec by reflection, make the key with the JDK's SunRsaSign
 * or SunJCE provider, and store it under that alias. On a device, keystore keys outlive the app
 * process and private key material stays inside the keystore. Here the keys are ordinary JDK keys
 * held only in memory until the process ends.
 */
public final class AndroidKeyStoreProvider extends Provider {
    public static final String NAME = "AndroidKeyStore";

    /** alias -> PrivateKey with its Certificate, or SecretKey */
    static final Map<String, Entry> STORE = new ConcurrentHashMap<>();

    static final class Entry {
        final Key key;
        final Certificate certificate;
        final Date created = new Date();

        Entry(Key key, Certificate certificate) {
            this.key = key;
            this.certificate = certificate;
        }
    }

    public AndroidKeyStoreProvider() {
        super(NAME, 1.0, "software stand-in for the Android keystore");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", RsaGenerator.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    /** Registers a fresh provider (replacing one a previous test left) with an empty store. */
    public static synchronized void install() {
        Security.removeProvider(NAME);
        STORE.clear();
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    /** The aliases now held, for a host that wants to look. */
    public static java.util.Set<String> aliases() {
        return Collections.unmodifiableSet(STORE.keySet());
    }

    /** Reads a getter of KeyGenParameterSpec / KeyPairGeneratorSpec by name (the spec class may come from another class loader). */
    static Object spec(AlgorithmParameterSpec spec, String getter) {
        try {
            return spec.getClass().getMethod(getter).invoke(spec);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    static String alias(AlgorithmParameterSpec spec) throws InvalidAlgorithmParameterException {
        Object alias = spec(spec, "getKeystoreAlias");
        if (!(alias instanceof String) || ((String) alias).isEmpty()) {
            throw new InvalidAlgorithmParameterException("a KeyGenParameterSpec with a keystore alias is needed, got " + spec);
        }
        return (String) alias;
    }

    static int keySize(AlgorithmParameterSpec spec, int fallback) {
        Object size = spec(spec, "getKeySize");
        if (size instanceof Integer && (Integer) size > 0) return (Integer) size;
        Object params = spec(spec, "getAlgorithmParameterSpec");
        if (params instanceof RSAKeyGenParameterSpec) return ((RSAKeyGenParameterSpec) params).getKeysize();
        return fallback;
    }

    /** The self-signed certificate a device keeps beside a generated key pair; here it only carries the public key. */
    static final class KeyCertificate extends Certificate {
        private final PublicKey publicKey;

        KeyCertificate(PublicKey publicKey) {
            super("X.509");
            this.publicKey = publicKey;
        }

        /**
         * getEncoded returns the public key's encoding, not a DER X.509 certificate as a device
         * gives, and verify only checks that the given key equals the held one.
         */
        @Override public byte[] getEncoded() { return publicKey.getEncoded(); }
        @Override public PublicKey getPublicKey() { return publicKey; }
        @Override public String toString() { return "KeyCertificate[" + publicKey.getAlgorithm() + "]"; }
        @Override public void verify(PublicKey key) throws SignatureException { verify(key, (String) null); }
        @Override public void verify(PublicKey key, String sigProvider) throws SignatureException {
            if (!publicKey.equals(key)) throw new SignatureException("not signed by this key");
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) {
            Entry e = STORE.get(alias);
            return e == null ? null : e.key;
        }
        @Override public Certificate[] engineGetCertificateChain(String alias) {
            Certificate c = engineGetCertificate(alias);
            return c == null ? null : new Certificate[] {c};
        }
        @Override public Certificate engineGetCertificate(String alias) {
            Entry e = STORE.get(alias);
            return e == null ? null : e.certificate;
        }
        @Override public Date engineGetCreationDate(String alias) {
            Entry e = STORE.get(alias);
            return e == null ? null : e.created;
        }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            STORE.put(alias, new Entry(key, chain == null || chain.length == 0 ? null : chain[0]));
        }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("encoded keys are not imported");
        }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) {
            STORE.put(alias, new Entry(null, cert));
        }
        @Override public void engineDeleteEntry(String alias) { STORE.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(STORE.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return STORE.containsKey(alias); }
        @Override public int engineSize() { return STORE.size(); }
        @Override public boolean engineIsKeyEntry(String alias) {
            Entry e = STORE.get(alias);
            return e != null && e.key != null;
        }
        @Override public boolean engineIsCertificateEntry(String alias) {
            Entry e = STORE.get(alias);
            return e != null && e.key == null;
        }
        @Override public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, Entry> e : STORE.entrySet()) {
                if (cert.equals(e.getValue().certificate)) return e.getKey();
            }
            return null;
        }
        @Override public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("the Android keystore is not written out");
        }
        @Override public void engineLoad(InputStream stream, char[] password) {
            // the store lives in memory for as long as the process
        }
    }

    abstract static class PairGenerator extends KeyPairGeneratorSpi {
        private final String algorithm;
        private final String jdkProvider;
        private AlgorithmParameterSpec spec;

        PairGenerator(String algorithm, String jdkProvider) {
            this.algorithm = algorithm;
            this.jdkProvider = jdkProvider;
        }

        abstract AlgorithmParameterSpec jdkSpec(AlgorithmParameterSpec spec);

        @Override public void initialize(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("the Android keystore needs a KeyGenParameterSpec");
        }

        @Override public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            // Only the alias is read from the spec here. Purposes, digests, paddings and
            // user-authentication requirements are ignored, so uses that a device keystore would
            // refuse go through.
            alias(params);
            this.spec = params;
        }

        @Override public KeyPair generateKeyPair() {
            if (spec == null) throw new IllegalStateException("not initialized");
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, jdkProvider);
                generator.initialize(jdkSpec(spec));
                KeyPair pair = generator.generateKeyPair();
                STORE.put(alias(spec), new Entry(pair.getPrivate(), new KeyCertificate(pair.getPublic())));
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class RsaGenerator extends PairGenerator {
        public RsaGenerator() { super("RSA", "SunRsaSign"); }

        @Override AlgorithmParameterSpec jdkSpec(AlgorithmParameterSpec spec) {
            Object params = spec(spec, "getAlgorithmParameterSpec");
            if (params instanceof RSAKeyGenParameterSpec) return (RSAKeyGenParameterSpec) params;
            return new RSAKeyGenParameterSpec(keySize(spec, 2048), RSAKeyGenParameterSpec.F4);
        }
    }

    abstract static class SecretGenerator extends KeyGeneratorSpi {
        private final String algorithm;
        private final int defaultSize;
        private AlgorithmParameterSpec spec;

        SecretGenerator(String algorithm, int defaultSize) {
            this.algorithm = algorithm;
            this.defaultSize = defaultSize;
        }

        @Override protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("the Android keystore needs a KeyGenParameterSpec");
        }

        @Override protected void engineInit(int keysize, SecureRandom random) {
            engineInit(random);
        }

        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            // As with key pairs, only the alias and key size count here, so a key that needs
            // fingerprint authentication on a device can be used here without it.
            alias(params);
            this.spec = params;
        }

        @Override protected SecretKey engineGenerateKey() {
            if (spec == null) throw new IllegalStateException("not initialized");
            try {
                KeyGenerator generator = KeyGenerator.getInstance(algorithm, "SunJCE");
                generator.init(keySize(spec, defaultSize));
                SecretKey key = generator.generateKey();
                STORE.put(alias(spec), new Entry(key, null));
                return key;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class AesGenerator extends SecretGenerator {
        public AesGenerator() { super("AES", 256); }
    }
}
