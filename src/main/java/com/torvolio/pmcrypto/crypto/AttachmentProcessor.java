/*
 * Wraps a native attachment encryptor: the Java object keeps only refnum, registered with Seq when
 * either constructor runs, and all work happens in native methods. process accepts plaintext
 * bytes, and finish returns the EncryptedSplit or throws. Loading the class touches Crypto first.
 */
package com.torvolio.pmcrypto.crypto;

import com.torvolio.pmcrypto.models.EncryptedSplit;

import go.Seq;

@SuppressWarnings("all")
public final class AttachmentProcessor implements Seq.Proxy {
    static { Crypto.touch(); }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum,  this);
        return refnum;
    }

    /**
     * Package-private constructor wraps an existing reference number instead of creating a new
     * native object through __New.
     */
    AttachmentProcessor(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public AttachmentProcessor() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    private static native int __New();

    public native void process(byte[] plain);

    public native EncryptedSplit finish() throws Exception;


    /**
     * Equality reads no state: any two AttachmentProcessor instances are equal, and hashCode
     * always returns 1, the hash of an empty array.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof AttachmentProcessor)) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {
        });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("AttachmentProcessor").append("{");
        return b.append("}").toString();
    }
}
