/*
 * Runs package-wide initialisation for the crypto classes: loading it touches Seq, Armor and
 * Models, then calls the native _init. AttachmentProcessor, PmCrypto and SignatureCollector touch
 * it from their own static blocks.
 */
package com.torvolio.pmcrypto.crypto;

import com.torvolio.pmcrypto.armor.Armor;
import com.torvolio.pmcrypto.models.Models;

import go.Seq;

/**
 * This package contains functions related to PGP operations.
 * It has functions that sign, verify, encrypt and decrypt PGP messages.
 */
@SuppressWarnings("all")
public abstract class Crypto {

    private Crypto() {}

    private static native void _init();

    /**
     * The body is empty; calling it only forces this class to load, so its static block runs once.
     */
    public static void touch() {}

    static { Seq.touch(); Armor.touch(); Models.touch(); _init(); }

    /**
     * Lets a native callback object be used through the MIMECallbacks interface; each callback is
     * a native method bound to the object named by refnum.
     */
    private static final class proxyMIMECallbacks implements Seq.Proxy, MIMECallbacks {
        private final int refnum;

        @Override public final int incRefnum() {
            Seq.incGoRef(refnum,  this);
            return refnum;
        }

        proxyMIMECallbacks(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

        public native void onBody(String body, String mimetype);
        public native void onAttachment(String headers, byte[] att);
        public native void onEncryptedHeaders(String headers);
        public native void onError(Exception err);
        public native void onVerified(long verified);
    }
}
