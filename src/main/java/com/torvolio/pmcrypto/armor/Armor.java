package com.torvolio.pmcrypto.armor;

import com.torvolio.pmcrypto.models.EncryptedSplit;
import com.torvolio.pmcrypto.models.Models;

import go.Seq;

/**
 * A collection of wrapper functions to armoring functions from OpenPGP
 */
@SuppressWarnings("all")
public abstract class Armor {

    /**
     * Armor header for a PGP MESSAGE
     */
    public static final String MESSAGE_HEADER = "PGP MESSAGE";

    /**
     * Armor header for a PGP PUBLIC KEY BLOCK
     */
    public static final String PUBLIC_KEY_HEADER = "PGP PUBLIC KEY BLOCK";

    /**
     * Armor header for a PGP PRIVATE KEY BLOCK
     */
    public static final String PRIVATE_KEY_HEADER = "PGP PRIVATE KEY BLOCK";

    /**
     * Armor VERSION header
     */
    public static final String ARMOR_HEADER_VERSION = "Pmcrypto Golang 0.0.1 (ddacebe0)";

    /**
     * Armor COMMENT header
     */
    public static final String ARMOR_HEADER_COMMENT = "https://protonmail.com";

    /**
     * ReadClearSignedMessage takes a clear signed PGP message and returns the message.
     * @param signedMessage A clear-signed PGP message
     */
    public static native String readClearSignedMessage(String signedMessage) throws Exception;

    /**
     * Armor that encodes a binary PGP message
     * @param binary The binary encoded message
     */
    public static native String armorWithType(byte[] binary, String type) throws Exception;

    /**
     * Unarmor that decodes a binary PGP message
     * @param encoded    The PGP encoded string
     */
    public static native byte[] unarmor(String encoded) throws Exception;

    /**
     * This function splits an armored message into a data packet and a key packet.
     * @param encoded An armored OpenPGP encrypted message
     */
    public static native EncryptedSplit splitArmor(String encoded) throws Exception;

    /**
     * ArmorKey converts a binary key packet to an ASCII armored key packet.
     * @param binaryKey    A binary key packet
     */
    public static native String armorKey(byte[] binaryKey) throws Exception;

    /**
     * Holds only static members; the private constructor keeps the class from being instantiated.
     */
    private Armor() {}

    /**
     * Bound in the native library, so it must not run before Seq.touch has loaded it; the static
     * block below calls Seq.touch first for that reason.
     */
    private static native void _init();

    /**
     * Has no body: calling it only forces this class's static block to run, which initializes Seq,
     * then Models, then this package's _init, in that order.
     */
    public static void touch() {}

    static {Seq.touch(); Models.touch(); _init();}
}
