package com.torvolio.pmcrypto.crypto;

import com.torvolio.pmcrypto.models.DecryptSignedVerify;
import com.torvolio.pmcrypto.models.EncryptedSplit;
import com.torvolio.pmcrypto.models.SessionSplit;

import go.Seq;

import java.util.Arrays;

/**
 * PmCrypto PGP functions.
 */
@SuppressWarnings("all")
public final class PmCrypto implements Seq.Proxy {
    static { Crypto.touch(); }

    /**
     * Handle to the Go-side object. The class keeps no Java state besides it, so every method
     * below acts natively. Methods declaring Exception report failures that way.
     * decryptMIMEMessage declares none and reports only through its MIMECallbacks, including
     * onError. The verify...SignDetached methods take the signature before the data.
     */
    private final int refnum;

    /**
     * Adds a Go-side reference for this object and returns the same handle, so the Go object stays
     * alive while it is passed back across the bridge.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum,  this);
        return refnum;
    }

    /**
     * Wraps a Go object that already exists, such as one returned from native code, and registers
     * it so the Go side keeps it alive while this proxy is reachable.
     */
    PmCrypto(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    /**
     * Creates a new Go-side object through __New and registers it the same way as the wrapping
     * constructor.
     */
    public PmCrypto() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    private static native int __New();

    /**
     * randomToken generate random token
     */
    public native byte[] randomToken() throws Exception;

    /**
     * randomTokenWith generates a random token of the given length
     * @param size    length of the token
     */
    public native byte[] randomTokenWith(long size) throws Exception;

    /**
     * UpdateTime updates internal time variable
     * @param newTime    new timestamp
     */
    public native void updateTime(long newTime);

    /**
     * GetTime returns timestamp
     */
    public native long getTime();

    /**
     * GenerateKey generates a key from a name and email
     * @param name    Name to link to the key
     * @param email   Email to link to the key
     * @param passphrase Passphrase to protect the private key
     * @param rsaBits Number of bits for the key creation
     */
    public native String generateKey(String name, String email, String passphrase, String algo, long rsaBits) throws Exception;

    /**
     * GenerateRSAKeyWithPrimes generates an RSA key out of a number of supplied prime numbers
     * @param name    Name to link to the key
     * @param email   Email to link to the key
     * @param passphrase Passphrase to protect the private key
     * @param bits Number of bits for the key creation
     * @param prime1 first prime number
     * @param prime2 second prime number
     * @param prime3 third prime number
     * @param prime4 fourth prime number
     */
    public native String generateRSAKeyWithPrimes(String name, String email, String passphrase, long bits, byte[] prime1, byte[] prime2, byte[] prime3, byte[] prime4) throws Exception;

    /**
     * IsKeyExpired checks whether a key is expired
     * @param publicKey    The public key
     */
    public native boolean isKeyExpired(String publicKey) throws Exception;

    /**
     * IsKeyExpired checks whether a key is expired
     * @param publicKey    The public key
     */
    public native boolean isKeyExpiredBin(byte[] publicKey) throws Exception;

    /**
     * CheckKey checks whether a public key can be read
     * @param armoredPublicKey    The armored public key
     */
    public native String checkKey(String armoredPublicKey) throws Exception;

    /**
     * GetSessionFromKeyPacket decrypts a session key
     * @param keyPacket    The encrypted session key as binary encoded data
     * @param armoredPrivateKey
     * @param passphrase
     */
    public native SessionSplit getSessionFromKeyPacket(byte[] keyPacket, String armoredPrivateKey, String passphrase) throws Exception;

    /**
     * DecryptSessionKey decrypts a session key
     * @param keyPacket binary key
     * @param privateKey
     * @param passphrase
     */
    public native SessionSplit getSessionFromKeyPacketBinkeys(byte[] keyPacket, byte[] privateKey, String passphrase) throws Exception;

    /**
     * GetSessionFromSymmetricPacket
     * @param keyPacket    The encrypted session key as binary encoded data
     * @param password     The password to decrypt the session key
     */
    public native SessionSplit getSessionFromSymmetricPacket(byte[] keyPacket, String password) throws Exception;

    /**
     * KeyPacketWithPublicKey encrypts a session key with a public key
     * @param sessionSplit variable that contains the session.
     * @param armoredPublicKey
     */
    public native byte[] keyPacketWithPublicKey(SessionSplit sessionSplit, String armoredPublicKey) throws Exception;

    /**
     * KeyPacketWithPublicKeyBin encrypts a session key with a public key and outputs it as byte array.
     * @param sessionSplit variable that contains the session.
     * @param binKey
     */
    public native byte[] keyPacketWithPublicKeyBin(SessionSplit sessionSplit, byte[] binKey) throws Exception;

    /**
     * symmetricKeyPacketWithPassword encrypts a session key with a password
     * @param sessionSplit variable that contains the session.
     * @param password     The password to encrypt the session key
     */
    public native byte[] symmetricKeyPacketWithPassword(SessionSplit sessionSplit, String password) throws Exception;

    /**
     * EncryptMessage encrypts the string with the given key and returns an
     * armored encrypted string.
     * @param plainText String to be encrypted
     * @param publicKey The public key to encrypt the session
     * @param privateKey The private key that signs the message
     * @param passphrase The passphrase for the private key
     * @param trim Whether or not to trim whitespace from plain text before encrypting
     */
    public native String encryptMessage(String plainText, String publicKey, String privateKey, String passphrase, boolean trim) throws Exception;

    /**
     * EncryptMessage encrypts the string with the given key and returns an
     * armored encrypted string.
     * @param plainText String to be encrypted
     * @param binKeyring Binary keyring
     * @param privateKey The private key that signs the message
     * @param passphrase The passphrase for the private key
     * @param trim Trim the plain text
     */
    public native String encryptMessageBinKey(String plainText, byte[] binKeyring, String privateKey, String passphrase, boolean trim) throws Exception;

    /**
     * EncryptWithPassword acts like EncryptMessage but with a password.
     * @param plainText String to be encrypted
     * @param password Password to encrypt the message
     */
    public native String encryptMessageWithPassword(String plainText, String password) throws Exception;

    /**
     * DecryptMessageKey decrypts an encrypted armored message
     * @param armored The encrypted and armored message
     * @param privateKey The private key to decrypt the session
     * @param passphrase The passphrase to decrypt the private
     */
    public native String decryptMessage(String armored, String privateKey, String passphrase) throws Exception;

    /**
     * DecryptMessageKey decrypts an encrypted armored message
     * @param armored Message to decrypt
     * @param binKeyring Binary keyring
     * @param passphrase Password to decrypt the message
     */
    public native String decryptMessageBinKey(String armored, byte[] binKeyring, String passphrase) throws Exception;

    /**
     * DecryptWithPassword acts like DecryptMessage but with a password.
     * @param armored The encrypted and armored message
     * @param password Password to decrypt the message
     */
    public native String decryptMessageWithPassword(String armored, String password) throws Exception;

    /**
     * DecryptMessageVerify decrypts an encrypted armored message and verifies the attached
     * signature.
     * @param armored The encrypted and armored message
     * @param privateKey The private key used to decrypt the session
     * @param publicKey The public key used to verify the signature
     * @param passphrase The passphrase to decrypt the private
     * @param verifyTime Time at which to check the signature
     */
    public native DecryptSignedVerify decryptMessageVerify(String armored, String privateKey, String publicKey, String passphrase, long verifyTime) throws Exception;

    /**
     * DecryptMessageVerify decrypts an encrypted armored message and verifies the attached
     * signature.
     * @param ciphertext Message to decrypt
     * @param privateKey The binary key packet of the private key used to decrypt the session
     * @param verifyKey The public key used to verify the signature
     * @param passphrase Key passphrase to decrypt
     * @param verifyTime Verification timestamp
     */
    public native DecryptSignedVerify decryptMessageVerifyBinKey(String ciphertext, byte[] privateKey, String verifyKey, String passphrase, long verifyTime) throws Exception;

    /**
     * DecryptMessageVerifyPrivBinKeys decrypts an encrypted armored message and verifies the attached
     * signature.
     * @param ciphertext Message to decrypt
     * @param privateKey The private key used to decrypt the session
     * @param passphrase Key passphrase to decrypt
     * @param verifyKey The public key used to verify the signature in binary format
     * @param verifyTime Verification timestamp
     */
    public native DecryptSignedVerify decryptMessageVerifyPrivBinKeys(String ciphertext, String privateKey, byte[] verifyKey, String passphrase, long verifyTime) throws Exception;

    /**
     * DecryptMessageVerifyBinKeys decrypts an encrypted armored message and verifies the attached
     * signature.
     * @param ciphertext Message to decrypt
     * @param privateKey The private key used to decrypt the session in binary format
     * @param verifyKey The public key used to verify the signature in binary format
     * @param passphrase Key passphrase to decrypt
     * @param verifyTime Verification timestamp
     */
    public native DecryptSignedVerify decryptMessageVerifyBinKeyPrivBinKeys(String ciphertext, byte[] privateKey, byte[] verifyKey, String passphrase, long verifyTime) throws Exception;

    /**
     * DecryptMIMEMessage checks whether a MIME message has encrypted parts.
     * If no, just return the message as it is.
     * If yes, decrypt it and verify its signature if possible.
     * Result will be returned through callbacks.
     * @param input The armored MIME message
     * @param publicKey Public key to verify signature
     * @param privateKey Private key to decrypt the message
     * @param passphrase Password to decrypt private key
     * @param callbacks Callbacks to receive results
     * @param verifyTime Verification timestamp
     */
    public native void decryptMIMEMessage(String input, byte[] publicKey, byte[] privateKey, String passphrase, MIMECallbacks callbacks, long verifyTime);

    /**
     * EncryptAttachment encrypts an attachment and returns a split binary PGP message.
     * @param plainData Attachment data to be encrypted
     * @param armoredKey Public key to encrypt
     * @param fileName File name
     */
    public native EncryptedSplit encryptAttachment(byte[] plainData, String armoredKey, String fileName) throws Exception;

    /**
     * EncryptAttachmentLowMemory is like EncryptAttachment but optimized to consume less memory.
     * @param estimatedSize Approximate estimated file size to optimize processing.
     * @param armoredKey Public key to encrypt
     * @param fileName File name
     */
    public native AttachmentProcessor encryptAttachmentLowMemory(long estimatedSize, String armoredKey, String fileName) throws Exception;

    /**
     * DecryptAttachment decrypts an attachment. It returns a byte array binary data.
     * @param keyPacket Encrypted key packet
     * @param dataPacket Encrypted binary data packet
     * @param armoredKey Private key used to decrypt
     * @param passphrase Private key's passphrase
     */
    public native byte[] decryptAttachment(byte[] keyPacket, byte[] dataPacket, String armoredKey, String passphrase) throws Exception;

    /**
     * DecryptAttachment decrypts an attachment. It returns a byte array binary data.
     * @param keyPacket Encrypted binary key packet
     * @param dataPacket Encrypted binary data packet
     * @param keyPair Private keys used to decrypt
     * @param passphrase Private key's passphrase
     */
    public native byte[] decryptAttachmentBinKey(byte[] keyPacket, byte[] dataPacket, byte[] keyPair, String passphrase) throws Exception;

    /**
     * EncryptAttachmentWithPassword encrypts an attachment with a password and returns the
     * encrypted message.
     * @param plainData Attachment data to be encrypted
     * @param password Password to encrypt the message
     */
    public native String encryptAttachmentWithPassword(byte[] plainData, String password) throws Exception;

    /**
     * DecryptAttachmentWithPassword DecryptAttachment decrypts an attachment with a password. It returns a byte array binary data.
     * @param keyPacket Encrypted key packet
     * @param dataPacket Encrypted binary data packet
     * @param password Password to decrypt
     */
    public native byte[] decryptAttachmentWithPassword(byte[] keyPacket, byte[] dataPacket, String password) throws Exception;

    /**
     * UpdatePrivateKeyPassphrase re-encrypts the private key with the new passphrase.
     * It returns the same key with the new passphrase.
     * @param privateKey Armored old private key
     * @param oldPassphrase Old passphrase
     * @param newPassphrase New passphrase
     */
    public native String updatePrivateKeyPassphrase(String privateKey, String oldPassphrase, String newPassphrase) throws Exception;

    /**
     * verifyBinSignDetached verifies detached signature for binary data.
     * @param plainData Plain data
     * @param signature Detached signature
     * @param publicKey Signer public key
     * @param verifyTime Verification timestamp
     */
    public native boolean verifyBinSignDetached(String signature, byte[] plainData, String publicKey, long verifyTime) throws Exception;

    /**
     * verifyBinSignDetachedBinKey verifies detached signature for binary data.
     * @param plainData Plain data
     * @param signature Detached signature
     * @param keyring Keyring binary format
     * @param verifyTime Verification timestamp
     */
    public native boolean verifyBinSignDetachedBinKey(String signature, byte[] plainData, byte[] keyring, long verifyTime) throws Exception;

    /**
     * verifyTextSignDetached verifies detached signature for text data.
     * @param plainText Message to verify
     * @param signature Detached signature
     * @param publicKey Signer public keys
     * @param verifyTime Verification timestamp
     */
    public native boolean verifyTextSignDetached(String signature, String plainText, String publicKey, long verifyTime) throws Exception;

    /**
     * verifyTextSignDetachedBinKey verifies detached signature for text data.
     * @param plainText Message to verify
     * @param signature Detached signature
     * @param keyring Keyring binary format
     * @param verifyTime Verification timestamp
     */
    public native boolean verifyTextSignDetachedBinKey(String signature, String plainText, byte[] keyring, long verifyTime) throws Exception;

    /**
     * SignBinDetached signs binary data.
     * @param plainData Plain data
     * @param privateKey Signer private key
     * @param passphrase Passphrase to decrypt the private key
     */
    public native String signBinDetached(byte[] plainData, String privateKey, String passphrase) throws Exception;

    /**
     * SignBinDetachedBinKey signs binary data.
     * @param plainData Plain data
     * @param keyring Keyring binary format
     * @param passphrase Passphrase to decrypt the private keys
     */
    public native String signBinDetachedBinKey(byte[] plainData, byte[] keyring, String passphrase) throws Exception;

    /**
     * SignTextDetached signs text and getting detached signature output.
     * @param trim Trim the text input
     * @param plainText Message to sign
     * @param privateKey Signer private keys
     * @param passphrase Passphrase to decrypt the private key
     */
    public native String signTextDetached(String plainText, String privateKey, String passphrase, boolean trim) throws Exception;

    /**
     * SignTextDetachedBinKey signs text and getting detached signature output.
     * @param trim Trim the text input
     * @param plainText Message to sign
     * @param keyring Keyring binary format
     * @param passphrase Passphrase to decrypt the private keys
     */
    public native String signTextDetachedBinKey(String plainText, byte[] keyring, String passphrase, boolean trim) throws Exception;

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof PmCrypto)) {
            return false;
        }
        return true;
    }

    /**
     * Always 1, since Arrays.hashCode of an empty array is 1. This agrees with equals, which
     * returns true for any two instances.
     */
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {
        });
    }

    /**
     * Yields "PmCrypto{}" for every instance; no Go-side state is read.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("PmCrypto").append("{");
        return b.append("}").toString();
    }
}
