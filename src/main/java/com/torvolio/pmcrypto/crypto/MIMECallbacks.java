package com.torvolio.pmcrypto.crypto;

import go.Seq;

/**
 * MIMECallbacks receives the results of PmCrypto.decryptMIMEMessage. A Java object that implements
 * it is handed to Go, which calls it back; Crypto.proxyMIMECallbacks is the face of a Go one.
 */
@SuppressWarnings("all")
public interface MIMECallbacks {
    public void onBody(String body, String mimetype);
    public void onAttachment(String headers, byte[] att);
    public void onEncryptedHeaders(String headers);
    public void onError(Exception err);
    public void onVerified(long verified);
}
