package com.torvolio.pmcrypto;

import static com.torvolio.pmcrypto.TestKeys.*;
import static org.junit.jupiter.api.Assertions.*;

import com.torvolio.pmcrypto.armor.Armor;
import com.torvolio.pmcrypto.crypto.AttachmentProcessor;
import com.torvolio.pmcrypto.crypto.PmCrypto;
import com.torvolio.pmcrypto.models.EncryptedSplit;
import com.torvolio.pmcrypto.models.SessionSplit;
import org.junit.jupiter.api.Test;

class AttachmentTest {
    private final PmCrypto pm = new PmCrypto();
    private final byte[] data = "attachment \u0000 bytes".getBytes();

    @Test
    void attachmentRoundTrip() throws Exception {
        EncryptedSplit split = pm.encryptAttachment(data, BOB_PUB, "file.bin");
        assertEquals("aes256", split.getAlgo());
        assertEquals(split, split);
        assertEquals(split.hashCode(), split.hashCode());
        assertArrayEquals(data, pm.decryptAttachment(split.getKeyPacket(), split.getDataPacket(), BOB_PRIV, BOB_PASS));
        assertArrayEquals(data, pm.decryptAttachmentBinKey(split.getKeyPacket(), split.getDataPacket(), BOB_PRIV_BIN, BOB_PASS));
        assertThrows(Exception.class, () -> pm.decryptAttachment(split.getKeyPacket(), split.getDataPacket(), BOB_PRIV, "wrong"));
        assertThrows(Exception.class, () -> pm.decryptAttachment(split.getKeyPacket(), split.getDataPacket(), ALICE_PRIV, ALICE_PASS));
    }

    @Test
    void processorEncryptsChunks() throws Exception {
        AttachmentProcessor processor = pm.encryptAttachmentLowMemory(10, BOB_PUB, "chunks.txt");
        processor.process("first,".getBytes());
        processor.process("second".getBytes());
        EncryptedSplit split = processor.finish();
        assertArrayEquals("first,second".getBytes(), pm.decryptAttachment(split.getKeyPacket(), split.getDataPacket(), BOB_PRIV, BOB_PASS));
        assertThrows(Exception.class, processor::finish);
        AttachmentProcessor unstarted = new AttachmentProcessor();
        unstarted.process(data);
        assertThrows(Exception.class, unstarted::finish);
    }

    @Test
    void passwordAttachmentOpensAfterSplit() throws Exception {
        EncryptedSplit split = Armor.splitArmor(pm.encryptAttachmentWithPassword(data, "pw"));
        assertArrayEquals(data, pm.decryptAttachmentWithPassword(split.getKeyPacket(), split.getDataPacket(), "pw"));
        assertThrows(Exception.class, () -> pm.decryptAttachmentWithPassword(split.getKeyPacket(), split.getDataPacket(), "other"));
    }

    @Test
    void sessionMovesToAnotherKeyAndPassword() throws Exception {
        EncryptedSplit split = pm.encryptAttachment(data, BOB_PUB, "file.bin");
        SessionSplit session = pm.getSessionFromKeyPacket(split.getKeyPacket(), BOB_PRIV, BOB_PASS);
        assertEquals("aes256", session.getAlgo());
        assertEquals(32, session.getSession().length);
        assertArrayEquals(session.getSession(), pm.getSessionFromKeyPacketBinkeys(split.getKeyPacket(), BOB_PRIV_BIN, BOB_PASS).getSession());
        assertThrows(Exception.class, () -> pm.getSessionFromKeyPacket(split.getKeyPacket(), ALICE_PRIV, ALICE_PASS));

        byte[] forAlice = pm.keyPacketWithPublicKey(session, ALICE_PUB);
        assertArrayEquals(data, pm.decryptAttachment(forAlice, split.getDataPacket(), ALICE_PRIV, ALICE_PASS));
        byte[] forAliceBin = pm.keyPacketWithPublicKeyBin(session, ALICE_PUB_BIN);
        assertArrayEquals(data, pm.decryptAttachment(forAliceBin, split.getDataPacket(), ALICE_PRIV, ALICE_PASS));

        byte[] forPassword = pm.symmetricKeyPacketWithPassword(session, "pw");
        assertArrayEquals(data, pm.decryptAttachmentWithPassword(forPassword, split.getDataPacket(), "pw"));
        SessionSplit fromPassword = pm.getSessionFromSymmetricPacket(forPassword, "pw");
        assertArrayEquals(session.getSession(), fromPassword.getSession());
        assertEquals(session, fromPassword);
        assertEquals(session.hashCode(), fromPassword.hashCode());
        assertThrows(Exception.class, () -> pm.getSessionFromSymmetricPacket(split.getKeyPacket(), "pw"));
    }
}
