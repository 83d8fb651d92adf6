/*
 * Carries an encrypted message as separate data and key packets plus an algorithm name. All three
 * are stored natively and reached through getter and setter pairs keyed by the reference number
 * Seq tracks. Equality and hashing use packet bytes by content, so two splits with the same bytes
 * and algorithm are equal even when they are distinct native objects.
 */
package com.torvolio.pmcrypto.models;

import go.Seq;

/**
 * Encrypted message split into a data packet and a key packet.
 */
@SuppressWarnings("all")
public final class EncryptedSplit implements Seq.Proxy {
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
     * Wraps an existing reference number rather than creating a new native object.
     */
    EncryptedSplit(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public EncryptedSplit() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    private static native int __New();

    /**
     * data packet
     */
    public final native byte[] getDataPacket();
    public final native void setDataPacket(byte[] v);

    /**
     * key packet
     */
    public final native byte[] getKeyPacket();
    public final native void setKeyPacket(byte[] v);

    /**
     * algoritm used to generate the structure
     */
    public final native String getAlgo();
    public final native void setAlgo(String v);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof EncryptedSplit)) {
            return false;
        }
        EncryptedSplit that = (EncryptedSplit)o;
        // Arrays.equals compares packet bytes element by element, and a null packet matches only a
        // null packet.
        return ((this.getDataPacket() == null) ? (that.getDataPacket() == null) : java.util.Arrays.equals(this.getDataPacket(), that.getDataPacket()))
            && ((this.getKeyPacket() == null) ? (that.getKeyPacket() == null) : java.util.Arrays.equals(this.getKeyPacket(), that.getKeyPacket()))
            && ((this.getAlgo() == null) ? (that.getAlgo() == null) : this.getAlgo().equals(that.getAlgo()));
    }

    @Override public int hashCode() {
        // deepHashCode hashes the byte arrays by content, matching equals. Plain Arrays.hashCode
        // would hash the arrays by identity instead.
        return java.util.Arrays.deepHashCode(new Object[] {this.getDataPacket(), this.getKeyPacket(), this.getAlgo()});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("EncryptedSplit").append("{");
// Byte arrays append as their default Object string, [B@ followed by a hex hash, not their
// contents.
b.append("DataPacket:").append(getDataPacket()).append(",");
b.append("KeyPacket:").append(getKeyPacket()).append(",");
b.append("Algo:").append(getAlgo()).append(",");
        return b.append("}").toString();
    }
}
