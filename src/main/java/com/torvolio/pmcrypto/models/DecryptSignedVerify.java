/*
 * Holds the three results of a decrypt-and-verify: plaintext, a verify code and a message. They
 * are native fields read and written through getter and setter pairs, and the Java object keeps
 * only the reference number tracked by Seq. equals, hashCode and toString all read through the
 * getters, so each makes native calls. Loading the class touches Models first.
 */
package com.torvolio.pmcrypto.models;

import go.Seq;

/**
 * Result of a decryption with signature verification.
 */
@SuppressWarnings("all")
public final class DecryptSignedVerify implements Seq.Proxy {
    static { Models.touch(); }

    /**
     * Final and set once, either from __New or from the wrapped number passed in.
     */
    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum,  this);
        return refnum;
    }

    DecryptSignedVerify(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    /**
     * Allocates a new native object through __New, then registers its number with Seq.
     */
    public DecryptSignedVerify() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    private static native int __New();

    /**
     * plaintext decrypted message
     */
    public final native String getPlaintext();
    public final native void setPlaintext(String v);

    /**
     * verify signature information.
     */
    public final native long getVerify();
    public final native void setVerify(long v);

    /**
     * output mime message
     */
    public final native String getMessage();
    public final native void setMessage(String v);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof DecryptSignedVerify)) {
            return false;
        }
        DecryptSignedVerify that = (DecryptSignedVerify)o;
        // Strings match by String.equals, with null matching only null. The verify code compares
        // as a primitive long, and each getter is called twice per comparison.
        return ((this.getPlaintext() == null) ? (that.getPlaintext() == null) : this.getPlaintext().equals(that.getPlaintext()))
            && this.getVerify() == that.getVerify()
            && ((this.getMessage() == null) ? (that.getMessage() == null) : this.getMessage().equals(that.getMessage()));
    }

    /**
     * The verify long is boxed before hashing, so objects that are equal under equals get equal
     * hashes.
     */
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {this.getPlaintext(), this.getVerify(), this.getMessage()});
    }

    /**
     * Output keeps a trailing comma. For example, plaintext hi, verify 0 and no message print as
     * DecryptSignedVerify{Plaintext:hi,Verify:0,Message:null,}.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("DecryptSignedVerify").append("{");
b.append("Plaintext:").append(getPlaintext()).append(",");
b.append("Verify:").append(getVerify()).append(",");
b.append("Message:").append(getMessage()).append(",");
        return b.append("}").toString();
    }
}
