package com.torvolio.pmcrypto;

import static com.torvolio.pmcrypto.TestKeys.*;
import static org.junit.jupiter.api.Assertions.*;

import com.torvolio.pmcrypto.crypto.MIMECallbacks;
import com.torvolio.pmcrypto.crypto.PmCrypto;
import com.torvolio.pmcrypto.crypto.SignatureCollector;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.junit.jupiter.api.Test;

class MimeTest {
    private final PmCrypto pm = new PmCrypto();

    /** Writes down each callback as a line. */
    static final class Recorder implements MIMECallbacks {
        final List<String> calls = new ArrayList<>();
        public void onBody(String body, String mimetype) { calls.add("body " + mimetype + ": " + body); }
        public void onAttachment(String headers, byte[] att) { calls.add("attachment " + headers.trim() + ": " + new String(att)); }
        public void onEncryptedHeaders(String headers) { calls.add("headers " + headers.trim()); }
        public void onError(Exception err) { calls.add("error"); }
        public void onVerified(long verified) { calls.add("verified " + verified); }
    }

    private static final String MIXED = "Subject: hi\r\nContent-Type: multipart/mixed; boundary=\"b1\"\r\n\r\n"
        + "preamble\r\n--b1\r\nContent-Type: text/plain\r\n\r\nplain body\r\n"
        + "--b1\r\nContent-Type: text/html\r\nContent-Transfer-Encoding: quoted-printable\r\n\r\n<p>html=3D</p>\r\n"
        + "--b1\r\nContent-Type: application/octet-stream\r\nContent-Transfer-Encoding: base64\r\n\r\n"
        + Base64.getEncoder().encodeToString("file bytes".getBytes()) + "\r\n--b1--\r\n";

    private List<String> decrypt(String input, String passphrase) {
        Recorder recorder = new Recorder();
        pm.decryptMIMEMessage(input, ALICE_PUB_BIN, BOB_PRIV_BIN, passphrase, recorder, 0);
        return recorder.calls;
    }

    @Test
    void encryptedSignedMessageReachesCallbacks() throws Exception {
        String armored = pm.encryptMessage(MIXED, BOB_PUB, ALICE_PRIV, ALICE_PASS, false);
        assertEquals(List.of(
            "headers Subject: hi\nContent-Type: multipart/mixed; boundary=\"b1\"",
            "attachment Content-Type: application/octet-stream\nContent-Transfer-Encoding: base64: file bytes",
            "body text/html: <p>html=</p>",
            "verified 1"), decrypt(armored, BOB_PASS));
        assertEquals(List.of("error"), decrypt(armored, "wrong"));
    }

    @Test
    void plainMessageGoesThroughUnverified() {
        List<String> calls = decrypt(MIXED.replace("text/html", "text/calendar"), BOB_PASS);
        assertEquals("body text/plain: plain body", calls.get(2));
        assertEquals("verified 0", calls.get(3));
        assertEquals("", new SignatureCollector().getSignature());
    }

    @Test
    void multipartSignedIsChecked() throws Exception {
        String signed = "Content-Type: text/plain\r\n\r\nsigned text";
        String signature = pm.signTextDetached(signed, ALICE_PRIV, ALICE_PASS, false);
        String message = "Content-Type: multipart/signed; protocol=\"application/pgp-signature\"; boundary=\"s\"\r\n\r\n"
            + "--s\r\n" + signed + "\r\n--s\r\nContent-Type: application/pgp-signature\r\n\r\n" + signature + "\r\n--s--\r\n";
        assertEquals(List.of("headers " + message.substring(0, message.indexOf("\r\n")), "body text/plain: signed text", "verified 1"),
            decrypt(message, ""));
        assertEquals("verified 2", decrypt(message.replace("signed text", "signed text!"), "").get(2));
        assertEquals("error", decrypt(message.replace("-----BEGIN PGP SIGNATURE", "broken"), "").get(1));
    }
}
