package crypto

import (
	"bytes"
	"errors"
	"io"

	"github.com/torvolio/pmcrypto/armor"
	"github.com/torvolio/pmcrypto/models"
	"golang.org/x/crypto/openpgp"
)

// AttachmentProcessor encrypts an attachment chunk by chunk.
type AttachmentProcessor struct {
	w      io.WriteCloser
	buffer bytes.Buffer
	err    error
}

// Process encrypts a chunk of the attachment; an error comes out of Finish.
func (ap *AttachmentProcessor) Process(plainData []byte) {
	if ap.w != nil && ap.err == nil {
		_, ap.err = ap.w.Write(plainData)
	}
}

// Finish ends the encryption and returns the key packet and the data packet.
func (ap *AttachmentProcessor) Finish() (*models.EncryptedSplit, error) {
	w := ap.w
	ap.w = nil
	if ap.err != nil {
		return nil, ap.err
	}
	if w == nil {
		return nil, errors.New("pmcrypto: the processor was not made by EncryptAttachmentLowMemory, or has finished")
	}
	armored, err := writeArmored(w, &ap.buffer, nil)
	if err != nil {
		return nil, err
	}
	split, err := armor.SplitArmor(armored)
	if err != nil {
		return nil, err
	}
	split.Algo = "aes256"
	return split, nil
}

// EncryptAttachment encrypts an attachment and returns a split binary PGP message.
func (pm *PmCrypto) EncryptAttachment(plainData []byte, armoredKey string, fileName string) (*models.EncryptedSplit, error) {
	ap, err := pm.EncryptAttachmentLowMemory(len(plainData), armoredKey, fileName)
	if err != nil {
		return nil, err
	}
	ap.Process(plainData)
	return ap.Finish()
}

// EncryptAttachmentLowMemory is like EncryptAttachment but optimized to consume less memory.
func (pm *PmCrypto) EncryptAttachmentLowMemory(estimatedSize int, armoredKey string, fileName string) (*AttachmentProcessor, error) {
	keys, err := readKeys(armoredKey, nil)
	if err != nil {
		return nil, err
	}
	ap := &AttachmentProcessor{}
	ap.w, err = openpgp.Encrypt(&ap.buffer, keys, nil, &openpgp.FileHints{IsBinary: true, FileName: fileName}, pm.config())
	if err != nil {
		return nil, err
	}
	return ap, nil
}

// DecryptAttachment decrypts an attachment. It returns a byte array binary data.
func (pm *PmCrypto) DecryptAttachment(keyPacket []byte, dataPacket []byte, armoredKey string, passphrase string) ([]byte, error) {
	return decryptAttachment(keyPacket, dataPacket, armoredKey, nil, passphrase)
}

// DecryptAttachmentBinKey decrypts an attachment. It returns a byte array binary data.
func (pm *PmCrypto) DecryptAttachmentBinKey(keyPacket []byte, dataPacket []byte, keyPair []byte, passphrase string) ([]byte, error) {
	return decryptAttachment(keyPacket, dataPacket, "", keyPair, passphrase)
}

func decryptAttachment(keyPacket []byte, dataPacket []byte, armoredKey string, binKey []byte, passphrase string) ([]byte, error) {
	keys, err := readUnlocked(armoredKey, binKey, passphrase)
	if err != nil {
		return nil, err
	}
	_, plain, err := readBinMessage(append(append([]byte{}, keyPacket...), dataPacket...), keyRing{priv: keys}, nil)
	return plain, err
}

// EncryptAttachmentWithPassword encrypts an attachment with a password and returns the
// encrypted message.
func (pm *PmCrypto) EncryptAttachmentWithPassword(plainData []byte, password string) (string, error) {
	return pm.encryptWithPassword(plainData, password, &openpgp.FileHints{IsBinary: true})
}

// DecryptAttachmentWithPassword decrypts an attachment with a password. It returns a byte array binary data.
func (pm *PmCrypto) DecryptAttachmentWithPassword(keyPacket []byte, dataPacket []byte, password string) ([]byte, error) {
	_, plain, err := readBinMessage(append(append([]byte{}, keyPacket...), dataPacket...), keyRing{}, passwordPrompt(password))
	return plain, err
}
