package com.torvolio.pmcrypto;

import static com.torvolio.pmcrypto.TestKeys.*;
import static org.junit.jupiter.api.Assertions.*;

import com.torvolio.pmcrypto.armor.Armor;
import com.torvolio.pmcrypto.crypto.PmCrypto;
import com.torvolio.pmcrypto.models.EncryptedSplit;
import org.junit.jupiter.api.Test;

class ArmorTest {
    @Test
    void armorsAndUnarmorsWithHeaders() throws Exception {
        byte[] data = {1, 2, 3, (byte) 0xff};
        String armored = Armor.armorWithType(data, Armor.MESSAGE_HEADER);
        assertTrue(armored.startsWith("-----BEGIN PGP MESSAGE-----"));
        assertTrue(armored.contains("Version: " + Armor.ARMOR_HEADER_VERSION));
        assertTrue(armored.contains("Comment: " + Armor.ARMOR_HEADER_COMMENT));
        assertArrayEquals(data, Armor.unarmor(armored));
        String key = Armor.armorKey(data);
        assertTrue(key.startsWith("-----BEGIN PGP PUBLIC KEY BLOCK-----"));
        assertArrayEquals(data, Armor.unarmor(key));
        assertThrows(Exception.class, () -> Armor.unarmor("just some text"));
    }

    @Test
    void cutsOldFormatAndPartialLengthPackets() throws Exception {
        byte[] oldKey = {(byte) 0x84, 2, 1, 2};                   // old format, tag 1, one-octet length
        byte[] newKey = {(byte) 0xc3, 3, 4, 5, 6};                // new format, tag 3
        byte[] data = {(byte) 0xd2, (byte) 0xe0, 7, 2, 8, 9};     // tag 18: a partial length of 1, then 2
        byte[] literal = {(byte) 0xcb, 1, 0};                     // tag 11 is neither
        byte[] all = concat(oldKey, newKey, literal, data);
        EncryptedSplit split = Armor.splitArmor(Armor.armorWithType(all, Armor.MESSAGE_HEADER));
        assertArrayEquals(concat(oldKey, newKey), split.getKeyPacket());
        assertArrayEquals(data, split.getDataPacket());
        assertEquals("", split.getAlgo());

        byte[] truncated = {(byte) 0xd2, 5, 1};
        assertThrows(Exception.class, () -> Armor.splitArmor(Armor.armorWithType(truncated, Armor.MESSAGE_HEADER)));
        assertThrows(Exception.class, () -> Armor.splitArmor(Armor.armorWithType(newKey, Armor.MESSAGE_HEADER)));
        assertThrows(Exception.class, () -> Armor.splitArmor(Armor.armorWithType(new byte[] {5}, Armor.MESSAGE_HEADER)));
    }

    @Test
    void readsClearSignedMessage() throws Exception {
        String signature = new PmCrypto().signTextDetached("hello\nworld", ALICE_PRIV, ALICE_PASS, false);
        String clearSigned = "-----BEGIN PGP SIGNED MESSAGE-----\nHash: SHA256\n\n- -dash\nhello\nworld\n" + signature;
        assertEquals("-dash\nhello\nworld\n", Armor.readClearSignedMessage(clearSigned));
        assertThrows(Exception.class, () -> Armor.readClearSignedMessage("hello\nworld"));
    }

    private static byte[] concat(byte[]... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.writeBytes(p);
        }
        return out.toByteArray();
    }
}
