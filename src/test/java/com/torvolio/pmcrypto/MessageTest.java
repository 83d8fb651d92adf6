package com.torvolio.pmcrypto;

import static com.torvolio.pmcrypto.TestKeys.*;
import static org.junit.jupiter.api.Assertions.*;

import com.torvolio.pmcrypto.crypto.PmCrypto;
import com.torvolio.pmcrypto.models.DecryptSignedVerify;
import org.junit.jupiter.api.Test;

class MessageTest {
    private final PmCrypto pm = new PmCrypto();

    @Test
    void signedMessageDecryptsAndVerifies() throws Exception {
        String armored = pm.encryptMessage("hello Bob", BOB_PUB, ALICE_PRIV, ALICE_PASS, false);
        assertTrue(armored.startsWith("-----BEGIN PGP MESSAGE-----"));
        for (DecryptSignedVerify result : new DecryptSignedVerify[] {
                pm.decryptMessageVerify(armored, BOB_PRIV, ALICE_PUB, BOB_PASS, 0),
                pm.decryptMessageVerifyBinKey(armored, BOB_PRIV_BIN, ALICE_PUB, BOB_PASS, 0),
                pm.decryptMessageVerifyPrivBinKeys(armored, BOB_PRIV, ALICE_PUB_BIN, BOB_PASS, 0),
                pm.decryptMessageVerifyBinKeyPrivBinKeys(armored, BOB_PRIV_BIN, ALICE_PUB_BIN, BOB_PASS, 0)}) {
            assertEquals("hello Bob", result.getPlaintext());
            assertEquals(1, result.getVerify());
        }
        assertEquals(2, pm.decryptMessageVerify(armored, BOB_PRIV, BOB_PUB, BOB_PASS, 0).getVerify());
        assertThrows(Exception.class, () -> pm.decryptMessage(armored, BOB_PRIV, "wrong"));
        assertThrows(Exception.class, () -> pm.decryptMessage(armored, ALICE_PRIV, ALICE_PASS));
    }

    @Test
    void unsignedMessageGivesZero() throws Exception {
        String armored = pm.encryptMessageBinKey("plain  \ntext\t\n", BOB_PUB_BIN, "", "", true);
        assertEquals("plain\ntext\n", pm.decryptMessage(armored, BOB_PRIV, BOB_PASS));
        assertEquals("plain\ntext\n", pm.decryptMessageBinKey(armored, BOB_PRIV_BIN, BOB_PASS));
        assertEquals(0, pm.decryptMessageVerify(armored, BOB_PRIV, ALICE_PUB, BOB_PASS, 0).getVerify());
    }

    @Test
    void signatureAfterVerifyTimeFails() throws Exception {
        pm.updateTime(1700000000L);
        String armored = pm.encryptMessage("timed", BOB_PUB, ALICE_PRIV, ALICE_PASS, false);
        assertEquals(1, pm.decryptMessageVerify(armored, BOB_PRIV, ALICE_PUB, BOB_PASS, 1700000000L).getVerify());
        assertEquals(2, pm.decryptMessageVerify(armored, BOB_PRIV, ALICE_PUB, BOB_PASS, 1699999999L).getVerify());
    }

    @Test
    void passwordRoundTrip() throws Exception {
        String armored = pm.encryptMessageWithPassword("secret", "pw");
        assertEquals("secret", pm.decryptMessageWithPassword(armored, "pw"));
        assertThrows(Exception.class, () -> pm.decryptMessageWithPassword(armored, "other"));
    }

    @Test
    void detachedTextSignatures() throws Exception {
        String signature = pm.signTextDetached("line  \nnext\t", ALICE_PRIV, ALICE_PASS, true);
        assertTrue(signature.startsWith("-----BEGIN PGP SIGNATURE-----"));
        assertTrue(pm.verifyTextSignDetached(signature, "line\nnext", ALICE_PUB, 0));
        assertTrue(pm.verifyTextSignDetached(signature, "line\r\nnext", ALICE_PUB, 0));
        assertTrue(pm.verifyTextSignDetachedBinKey(signature, "line\nnext", ALICE_PUB_BIN, 0));
        assertFalse(pm.verifyTextSignDetached(signature, "line\nnext!", ALICE_PUB, 0));
        assertFalse(pm.verifyTextSignDetached(signature, "line\nnext", BOB_PUB, 0));
        String binKeySigned = pm.signTextDetachedBinKey("x", ALICE_PRIV_BIN, ALICE_PASS, false);
        assertTrue(pm.verifyTextSignDetached(binKeySigned, "x", ALICE_PUB, 0));
        assertThrows(Exception.class, () -> pm.verifyTextSignDetached("garbage", "x", ALICE_PUB, 0));
        assertThrows(Exception.class, () -> pm.verifyTextSignDetached(signature, "x", "not a key", 0));
    }

    @Test
    void detachedBinarySignatures() throws Exception {
        byte[] data = {0, 1, 2, 10, 13};
        pm.updateTime(1700000000L);
        String signature = pm.signBinDetached(data, ALICE_PRIV, ALICE_PASS);
        assertTrue(pm.verifyBinSignDetached(signature, data, ALICE_PUB, 1700000000L));
        assertFalse(pm.verifyBinSignDetached(signature, data, ALICE_PUB, 1699999999L));
        assertFalse(pm.verifyBinSignDetachedBinKey(signature, new byte[] {0, 1, 2, 10}, ALICE_PUB_BIN, 0));
        assertTrue(pm.verifyBinSignDetachedBinKey(pm.signBinDetachedBinKey(data, ALICE_PRIV_BIN, ALICE_PASS), data, ALICE_PUB_BIN, 0));
        assertThrows(Exception.class, () -> pm.signBinDetached(data, ALICE_PRIV, "wrong"));
    }
}
