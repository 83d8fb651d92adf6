package com.torvolio.pmcrypto.key;

import com.torvolio.pmcrypto.armor.Armor;

import go.Seq;

/**
 * This package contains helper functions used by pmcrypto.
 */
@SuppressWarnings("all")
public abstract class Key {

    /**
     * Check if a private key can be unlocked with a given passphrase.
     * @param    privateKey Armored private key
     * @param    passphrase Passphrase to unlock a key
     */
    public static native boolean checkPassphrase(String privateKey, String passphrase);

    /**
     * Get the fingerprint from a binary key.
     * @param    binKey Binary private key
     */
    public static native String getFingerprintBinKey(byte[] binKey) throws Exception;

    /**
     * Get the fingerprint from an armored key.
     * @param    armoredKey key to derive fingerprint from
     */
    public static native String getFingerprint(String armoredKey) throws Exception;

    /**
     * PublicKey takes a private key and provides its public key equivalent
     * @param armoredKey Armored private key
     */
    public static native String publicKey(String armoredKey) throws Exception;

    /**
     * PublicKeyBinOut takes a private key and provide the public key equivalent as byte array.
     * @param armoredKey Armored private key
     */
    public static native byte[] publicKeyBinOut(String armoredKey) throws Exception;

    /**
     * Holds only static members. checkPassphrase declares no exception and answers only true or
     * false; the other methods declare Exception.
     */
    private Key() {}

    private static native void _init();

    /**
     * Has no body: calling it runs the static block, which initializes Seq, then Armor (and
     * through it Models), then this package's _init.
     */
    public static void touch() {}

    static { Seq.touch(); Armor.touch(); _init(); }
}
