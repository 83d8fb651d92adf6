package com.torvolio.pmcrypto;

import com.torvolio.pmcrypto.armor.Armor;
import com.torvolio.pmcrypto.crypto.PmCrypto;
import com.torvolio.pmcrypto.key.Key;

/** Two key pairs made once by the library itself, shared by the tests. */
final class TestKeys {
    static final String ALICE_PASS = "alice pass", BOB_PASS = "bob pass";
    static final String ALICE_PRIV, ALICE_PUB, BOB_PRIV, BOB_PUB;
    static final byte[] ALICE_PRIV_BIN, ALICE_PUB_BIN, BOB_PRIV_BIN, BOB_PUB_BIN;

    static {
        try {
            PmCrypto pm = new PmCrypto();
            ALICE_PRIV = pm.generateKey("Alice", "alice@example.com", ALICE_PASS, "rsa", 1024);
            BOB_PRIV = pm.generateKey("Bob", "bob@example.com", BOB_PASS, "rsa", 1024);
            ALICE_PUB = Key.publicKey(ALICE_PRIV);
            BOB_PUB = Key.publicKey(BOB_PRIV);
            ALICE_PRIV_BIN = Armor.unarmor(ALICE_PRIV);
            BOB_PRIV_BIN = Armor.unarmor(BOB_PRIV);
            ALICE_PUB_BIN = Armor.unarmor(ALICE_PUB);
            BOB_PUB_BIN = Armor.unarmor(BOB_PUB);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private TestKeys() {}
}
