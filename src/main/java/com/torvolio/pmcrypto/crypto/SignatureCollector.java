/*
 * Handle to a native signature collector. The no-argument constructor gets a new reference number
 * from __New and registers it with Seq. getSignature reads the collected signature through a
 * native call each time. Loading the class touches Crypto first.
 */
package com.torvolio.pmcrypto.crypto;

import go.Seq;

// collects signature encodings emitted when writing with a signing writer
@SuppressWarnings("all")
public final class SignatureCollector implements Seq.Proxy {
    static { Crypto.touch(); }

    /**
     * Identifies the native object; it is final and set once by either constructor.
     */
    private final int refnum;

    /**
     * Adds a reference through Seq.incGoRef before handing the number out.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum,  this);
        return refnum;
    }

    /**
     * Wraps an existing reference number rather than allocating a new native object.
     */
    SignatureCollector(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public SignatureCollector() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    private static native int __New();

    /**
     * Returns the collected signature.
     */
    public native String getSignature();


    /**
     * No state is compared, so every SignatureCollector equals every other one, and hashCode
     * always returns 1.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof SignatureCollector)) {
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
        b.append("SignatureCollector").append("{");
        return b.append("}").toString();
    }
}
