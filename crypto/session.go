package crypto

import (
	"bytes"
	gocrypto "crypto"
	"crypto/aes"
	"crypto/cipher"
	"crypto/rand"
	"errors"
	"io"

	"github.com/torvolio/pmcrypto/models"
	"golang.org/x/crypto/openpgp"
	"golang.org/x/crypto/openpgp/packet"
	"golang.org/x/crypto/openpgp/s2k"
)

// cipherNames are the algo names of SessionSplit.
var cipherNames = map[string]packet.CipherFunction{
	"3des": packet.Cipher3DES, "cast5": packet.CipherCAST5,
	"aes128": packet.CipherAES128, "aes192": packet.CipherAES192, "aes256": packet.CipherAES256,
}

func sessionSplit(key []byte, cipherFunc packet.CipherFunction) (*models.SessionSplit, error) {
	for name, c := range cipherNames {
		if c == cipherFunc {
			return &models.SessionSplit{Session: key, Algo: name}, nil
		}
	}
	return nil, errors.New("pmcrypto: unsupported session cipher")
}

// sessionKey gives the key and the cipher of a SessionSplit.
func sessionKey(split *models.SessionSplit) ([]byte, packet.CipherFunction, error) {
	if split == nil {
		return nil, 0, errors.New("pmcrypto: no session")
	}
	c, ok := cipherNames[split.Algo]
	if !ok || len(split.Session) != c.KeySize() {
		return nil, 0, errors.New("pmcrypto: invalid session algo or key length")
	}
	return split.Session, c, nil
}

// GetSessionFromKeyPacket decrypts a session key
func (pm *PmCrypto) GetSessionFromKeyPacket(keyPacket []byte, armoredPrivateKey string, passphrase string) (*models.SessionSplit, error) {
	return getSession(keyPacket, armoredPrivateKey, nil, passphrase)
}

// GetSessionFromKeyPacketBinkeys decrypts a session key
func (pm *PmCrypto) GetSessionFromKeyPacketBinkeys(keyPacket []byte, privateKey []byte, passphrase string) (*models.SessionSplit, error) {
	return getSession(keyPacket, "", privateKey, passphrase)
}

func getSession(keyPacket []byte, armoredKey string, binKey []byte, passphrase string) (*models.SessionSplit, error) {
	keys, err := readUnlocked(armoredKey, binKey, passphrase)
	if err != nil {
		return nil, err
	}
	packets := packet.NewReader(bytes.NewReader(keyPacket))
	for {
		p, err := packets.Next()
		if err == io.EOF {
			return nil, errors.New("pmcrypto: no key packet for these keys")
		}
		if err != nil {
			return nil, err
		}
		if ek, ok := p.(*packet.EncryptedKey); ok {
			for _, k := range keys.KeysById(ek.KeyId) {
				if k.PrivateKey != nil && ek.Decrypt(k.PrivateKey, nil) == nil {
					return sessionSplit(ek.Key, ek.CipherFunc)
				}
			}
		}
	}
}

// GetSessionFromSymmetricPacket decrypts the session key of a password key packet
func (pm *PmCrypto) GetSessionFromSymmetricPacket(keyPacket []byte, password string) (*models.SessionSplit, error) {
	p, err := packet.Read(bytes.NewReader(keyPacket))
	if err != nil {
		return nil, err
	}
	ske, ok := p.(*packet.SymmetricKeyEncrypted)
	if !ok {
		return nil, errors.New("pmcrypto: not a password key packet")
	}
	key, cipherFunc, err := ske.Decrypt([]byte(password))
	if err != nil {
		return nil, err
	}
	return sessionSplit(key, cipherFunc)
}

// KeyPacketWithPublicKey encrypts a session key with a public key
func (pm *PmCrypto) KeyPacketWithPublicKey(sessionSplit *models.SessionSplit, armoredPublicKey string) ([]byte, error) {
	return pm.keyPacket(sessionSplit, armoredPublicKey, nil)
}

// KeyPacketWithPublicKeyBin encrypts a session key with a public key and outputs it as byte array.
func (pm *PmCrypto) KeyPacketWithPublicKeyBin(sessionSplit *models.SessionSplit, binKey []byte) ([]byte, error) {
	return pm.keyPacket(sessionSplit, "", binKey)
}

func (pm *PmCrypto) keyPacket(split *models.SessionSplit, armoredKey string, binKey []byte) ([]byte, error) {
	session, cipherFunc, err := sessionKey(split)
	if err != nil {
		return nil, err
	}
	keys, err := readKeys(armoredKey, binKey)
	if err != nil {
		return nil, err
	}
	var b bytes.Buffer
	for _, e := range keys {
		k := encryptionKey(e)
		if k == nil {
			return nil, errors.New("pmcrypto: the key has no encryption key")
		}
		if err = packet.SerializeEncryptedKey(&b, k, cipherFunc, session, pm.config()); err != nil {
			return nil, err
		}
	}
	return b.Bytes(), nil
}

// encryptionKey gives the first subkey of e flagged for encryption, else its primary key when that can encrypt.
func encryptionKey(e *openpgp.Entity) *packet.PublicKey {
	for _, s := range e.Subkeys {
		if s.Sig.FlagsValid && (s.Sig.FlagEncryptCommunications || s.Sig.FlagEncryptStorage) && s.PublicKey.PubKeyAlgo.CanEncrypt() {
			return s.PublicKey
		}
	}
	if e.PrimaryKey.PubKeyAlgo.CanEncrypt() {
		return e.PrimaryKey
	}
	return nil
}

// SymmetricKeyPacketWithPassword encrypts a session key with a password: a version 4 password key
// packet, its key from an iterated and salted SHA-256 S2K, AES-256 in CFB mode with a zero IV.
func (pm *PmCrypto) SymmetricKeyPacketWithPassword(sessionSplit *models.SessionSplit, password string) ([]byte, error) {
	session, cipherFunc, err := sessionKey(sessionSplit)
	if err != nil {
		return nil, err
	}
	var b bytes.Buffer
	b.Write([]byte{4, byte(packet.CipherAES256)})
	key := make([]byte, 32)
	if err = s2k.Serialize(&b, key, rand.Reader, []byte(password), &s2k.Config{Hash: gocrypto.SHA256}); err != nil {
		return nil, err
	}
	encrypted := append([]byte{byte(cipherFunc)}, session...)
	block, _ := aes.NewCipher(key)
	cipher.NewCFBEncrypter(block, make([]byte, aes.BlockSize)).XORKeyStream(encrypted, encrypted)
	b.Write(encrypted)
	return append(packetHeader(3, b.Len()), b.Bytes()...), nil
}
