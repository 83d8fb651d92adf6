/*
 * Pairs session key bytes with an algorithm name. Both are stored natively and accessed through
 * getter and setter pairs, and the Java object keeps only the reference number registered with
 * Seq. equals and hashCode treat the session bytes by content. Loading the class touches Models
 * first.
 */
package com.torvolio.pmcrypto.models;

import go.Seq;

/**
 * session split
 */
@SuppressWarnings("all")
public final class SessionSplit implements Seq.Proxy {
    static { Models.touch(); }

    /**
     * Final and set once by either constructor.
     */
    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum,  this);
        return refnum;
    }

    /**
     * Wraps an existing reference number instead of allocating through __New.
     */
    SessionSplit(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public SessionSplit() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    private static native int __New();

    public final native byte[] getSession();
    public final native void setSession(byte[] v);

    public final native String getAlgo();
    public final native void setAlgo(String v);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof SessionSplit)) {
            return false;
        }
        SessionSplit that = (SessionSplit)o;
        // Session bytes match through Arrays.equals and the algo through String.equals, and null
        // matches only null.
        return ((this.getSession() == null) ? (that.getSession() == null) : java.util.Arrays.equals(this.getSession(), that.getSession()))
            && ((this.getAlgo() == null) ? (that.getAlgo() == null) : this.getAlgo().equals(that.getAlgo()));
    }

    @Override public int hashCode() {
        // deepHashCode hashes the session bytes by content, consistent with equals.
        return java.util.Arrays.deepHashCode(new Object[] {this.getSession(), this.getAlgo()});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("SessionSplit").append("{");
// The session array prints as [B@ and a hex hash, so output such as
// SessionSplit{Session:[B@…,Algo:A,} omits the bytes themselves.
b.append("Session:").append(getSession()).append(",");
b.append("Algo:").append(getAlgo()).append(",");
        return b.append("}").toString();
    }
}
