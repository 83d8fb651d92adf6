/*
 * Pairs encrypted content with its signature as two native string fields, each reached through a
 * getter and setter. The Java side holds only the reference number registered with Seq. Loading
 * the class touches Models, so package initialisation runs first.
 */
package com.torvolio.pmcrypto.models;

import go.Seq;

/**
 * Encrypted with OpenPGP public key, unarmored & signed object
 */
@SuppressWarnings("all")
public final class EncryptedSigned implements Seq.Proxy {
    static { Models.touch(); }

    /**
     * Final and assigned once by either constructor.
     */
    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum,  this);
        return refnum;
    }

    /**
     * Wraps an existing reference number instead of allocating through __New.
     */
    EncryptedSigned(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public EncryptedSigned() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    private static native int __New();

    /**
     * encrypted content
     */
    public final native String getEncrypted();
    public final native void setEncrypted(String v);

    /**
     * signature of the crypted Field
     */
    public final native String getSignature();
    public final native void setSignature(String v);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof EncryptedSigned)) {
            return false;
        }
        EncryptedSigned that = (EncryptedSigned)o;
        // Both fields must match by String.equals, and a null field matches only null.
        return ((this.getEncrypted() == null) ? (that.getEncrypted() == null) : this.getEncrypted().equals(that.getEncrypted()))
            && ((this.getSignature() == null) ? (that.getSignature() == null) : this.getSignature().equals(that.getSignature()));
    }

    /**
     * Hashes the same two fields that equals compares, keeping the two consistent.
     */
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {this.getEncrypted(), this.getSignature()});
    }

    /**
     * For example, encrypted X and signature S print as EncryptedSigned{Encrypted:X,Signature:S,},
     * trailing comma included.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("EncryptedSigned").append("{");
b.append("Encrypted:").append(getEncrypted()).append(",");
b.append("Signature:").append(getSignature()).append(",");
        return b.append("}").toString();
    }
}
