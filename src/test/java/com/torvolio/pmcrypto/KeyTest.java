package com.torvolio.pmcrypto;

import static com.torvolio.pmcrypto.TestKeys.*;
import static org.junit.jupiter.api.Assertions.*;

import com.torvolio.pmcrypto.armor.Armor;
import com.torvolio.pmcrypto.crypto.PmCrypto;
import com.torvolio.pmcrypto.key.Key;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import org.junit.jupiter.api.Test;

class KeyTest {
    private final PmCrypto pm = new PmCrypto();

    @Test
    void generatedKeyOpensOnlyWithItsPassphrase() throws Exception {
        assertTrue(ALICE_PRIV.startsWith("-----BEGIN PGP PRIVATE KEY BLOCK-----"));
        assertTrue(Key.checkPassphrase(ALICE_PRIV, ALICE_PASS));
        assertFalse(Key.checkPassphrase(ALICE_PRIV, "wrong"));
        assertFalse(Key.checkPassphrase(ALICE_PRIV, ""));
        assertTrue(Key.checkPassphrase(pm.generateKey("C", "c@example.com", "", "rsa", 1024), "any")); // unprotected
        assertFalse(Key.checkPassphrase("not a key", ALICE_PASS));
        Exception e = assertThrows(Exception.class, () -> pm.generateKey("A", "a@example.com", "p", "x25519", 1024));
        assertTrue(e.getMessage().contains("x25519"));
    }

    @Test
    void keyFromPrimesOpensAndRefusesWrongLength() throws Exception {
        SecureRandom random = new SecureRandom();
        byte[][] primes = new byte[4][];
        for (int i = 0; i < 4; i += 2) {
            BigInteger p, q;
            do {
                p = BigInteger.probablePrime(512, random);
                q = BigInteger.probablePrime(512, random);
            } while (p.multiply(q).bitLength() != 1024);
            primes[i] = p.toByteArray();
            primes[i + 1] = q.toByteArray();
        }
        String key = pm.generateRSAKeyWithPrimes("D", "d@example.com", "pass", 1024, primes[0], primes[1], primes[2], primes[3]);
        assertTrue(Key.checkPassphrase(key, "pass"));
        assertFalse(Key.checkPassphrase(key, "other"));
        assertEquals("hi", pm.decryptMessage(pm.encryptMessage("hi", Key.publicKey(key), key, "pass", false), key, "pass"));
        assertThrows(Exception.class, () -> pm.generateRSAKeyWithPrimes("D", "d@example.com", "pass", 2048, primes[0], primes[1], primes[2], primes[3]));
        assertThrows(Exception.class, () -> pm.generateRSAKeyWithPrimes("D", "d@example.com", "pass", 1024, primes[0], primes[0], primes[2], primes[3]));
    }

    @Test
    void fingerprintsAgree() throws Exception {
        String fingerprint = Key.getFingerprint(ALICE_PRIV);
        assertTrue(fingerprint.matches("[0-9a-f]{40}"));
        assertEquals(fingerprint, Key.getFingerprintBinKey(ALICE_PUB_BIN));
        assertEquals(fingerprint, pm.checkKey(ALICE_PUB));
        assertThrows(Exception.class, () -> Key.getFingerprint("not a key"));
        assertThrows(Exception.class, () -> pm.checkKey(""));
    }

    @Test
    void publicKeyHoldsNoSecretPart() throws Exception {
        assertTrue(ALICE_PUB.startsWith("-----BEGIN PGP PUBLIC KEY BLOCK-----"));
        assertArrayEquals(ALICE_PUB_BIN, Key.publicKeyBinOut(ALICE_PRIV));
        assertFalse(Key.checkPassphrase(ALICE_PUB, ALICE_PASS));
    }

    @Test
    void updatedPassphraseOpensTheSameKey() throws Exception {
        assertThrows(Exception.class, () -> pm.updatePrivateKeyPassphrase(BOB_PRIV, "wrong", "new"));
        String updated = pm.updatePrivateKeyPassphrase(BOB_PRIV, BOB_PASS, "new");
        assertTrue(Key.checkPassphrase(updated, "new"));
        assertFalse(Key.checkPassphrase(updated, BOB_PASS));
        assertEquals(Key.getFingerprint(BOB_PRIV), Key.getFingerprint(updated));
        assertEquals("hi", pm.decryptMessage(pm.encryptMessage("hi", BOB_PUB, "", "", false), updated, "new"));
    }

    @Test
    void expiryIsJudgedAtPmCryptoTime() throws Exception {
        // expired.asc was made with gpg: created 2020-01-01 00:00 UTC with a lifetime of one day.
        String expired = new String(getClass().getResourceAsStream("/expired.asc").readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(pm.isKeyExpired(expired));
        assertTrue(pm.isKeyExpiredBin(Armor.unarmor(expired)));
        assertFalse(pm.isKeyExpired(ALICE_PUB));
        pm.updateTime(1577880000L); // 2020-01-01 12:00 UTC
        assertFalse(pm.isKeyExpired(expired));
        assertThrows(Exception.class, () -> pm.isKeyExpired("not a key"));
    }

    @Test
    void timeAndRandomTokens() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        assertTrue(Math.abs(pm.getTime() - now) < 5);
        pm.updateTime(1234567890L);
        assertEquals(1234567890L, pm.getTime());
        assertEquals(32, pm.randomToken().length);
        assertEquals(7, pm.randomTokenWith(7).length);
        assertThrows(Exception.class, () -> pm.randomTokenWith(-1));
    }
}
