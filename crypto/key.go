package crypto

import (
	"bytes"
	gocrypto "crypto"
	"crypto/aes"
	"crypto/cipher"
	"crypto/rand"
	"crypto/rsa"
	"crypto/sha1"
	"encoding/binary"
	"encoding/hex"
	"errors"
	"fmt"
	"io"
	"math/big"
	"time"

	"github.com/torvolio/pmcrypto/armor"
	"golang.org/x/crypto/openpgp"
	"golang.org/x/crypto/openpgp/packet"
	"golang.org/x/crypto/openpgp/s2k"
)

// GenerateKey generates a key from a name and email
func (pm *PmCrypto) GenerateKey(name string, email string, passphrase string, algo string, rsaBits int) (string, error) {
	if algo != "rsa" {
		return "", fmt.Errorf("pmcrypto: unsupported key algorithm %q", algo)
	}
	primary, err := rsa.GenerateKey(rand.Reader, rsaBits)
	if err != nil {
		return "", err
	}
	sub, err := rsa.GenerateKey(rand.Reader, rsaBits)
	if err != nil {
		return "", err
	}
	return pm.newKey(name, email, passphrase, primary, sub)
}

// GenerateRSAKeyWithPrimes generates an RSA key out of a number of supplied prime numbers
func (pm *PmCrypto) GenerateRSAKeyWithPrimes(name string, email string, passphrase string, bits int, prime1 []byte, prime2 []byte, prime3 []byte, prime4 []byte) (string, error) {
	primary, err := rsaKey(bits, prime1, prime2)
	if err != nil {
		return "", err
	}
	sub, err := rsaKey(bits, prime3, prime4)
	if err != nil {
		return "", err
	}
	return pm.newKey(name, email, passphrase, primary, sub)
}

// rsaKey makes an RSA key with e = 65537 from two big-endian primes.
func rsaKey(bits int, p []byte, q []byte) (*rsa.PrivateKey, error) {
	key := &rsa.PrivateKey{PublicKey: rsa.PublicKey{E: 65537}, Primes: []*big.Int{new(big.Int).SetBytes(p), new(big.Int).SetBytes(q)}}
	key.N = new(big.Int).Mul(key.Primes[0], key.Primes[1])
	if key.N.BitLen() != bits {
		return nil, fmt.Errorf("pmcrypto: the primes make a %d-bit modulus, not %d bits", key.N.BitLen(), bits)
	}
	one := big.NewInt(1)
	phi := new(big.Int).Mul(new(big.Int).Sub(key.Primes[0], one), new(big.Int).Sub(key.Primes[1], one))
	if phi.Sign() > 0 {
		key.D = new(big.Int).ModInverse(big.NewInt(65537), phi)
	}
	if key.D == nil {
		return nil, errors.New("pmcrypto: the primes make no RSA key")
	}
	if err := key.Validate(); err != nil {
		return nil, err
	}
	key.Precompute()
	return key, nil
}

// newKey makes a key of primary (sign, certify) and sub (encrypt), self-signed at PmCrypto's time.
func (pm *PmCrypto) newKey(name string, email string, passphrase string, primary *rsa.PrivateKey, sub *rsa.PrivateKey) (string, error) {
	config := pm.config()
	now := config.Now()
	uid := packet.NewUserId(name, "", email)
	if uid == nil {
		return "", errors.New("pmcrypto: invalid characters in name or email")
	}
	e := &openpgp.Entity{
		PrimaryKey: packet.NewRSAPublicKey(now, &primary.PublicKey),
		PrivateKey: packet.NewRSAPrivateKey(now, primary),
		Identities: map[string]*openpgp.Identity{},
	}
	isPrimary := true
	selfSig := &packet.Signature{
		CreationTime: now, SigType: packet.SigTypePositiveCert, PubKeyAlgo: packet.PubKeyAlgoRSA,
		Hash: config.Hash(), IssuerKeyId: &e.PrimaryKey.KeyId, IsPrimaryId: &isPrimary,
		FlagsValid: true, FlagSign: true, FlagCertify: true,
		PreferredSymmetric: []uint8{uint8(packet.CipherAES256), uint8(packet.CipherAES192), uint8(packet.CipherAES128)},
		PreferredHash:      []uint8{8}, // SHA-256
	}
	if err := selfSig.SignUserId(uid.Id, e.PrimaryKey, e.PrivateKey, config); err != nil {
		return "", err
	}
	e.Identities[uid.Id] = &openpgp.Identity{Name: uid.Id, UserId: uid, SelfSignature: selfSig}
	subkey := openpgp.Subkey{
		PublicKey:  packet.NewRSAPublicKey(now, &sub.PublicKey),
		PrivateKey: packet.NewRSAPrivateKey(now, sub),
		Sig: &packet.Signature{
			CreationTime: now, SigType: packet.SigTypeSubkeyBinding, PubKeyAlgo: packet.PubKeyAlgoRSA,
			Hash: config.Hash(), IssuerKeyId: &e.PrimaryKey.KeyId,
			FlagsValid: true, FlagEncryptStorage: true, FlagEncryptCommunications: true,
		},
	}
	subkey.PublicKey.IsSubkey = true
	subkey.PrivateKey.IsSubkey = true
	if err := subkey.Sig.SignKey(subkey.PublicKey, e.PrivateKey, config); err != nil {
		return "", err
	}
	e.Subkeys = []openpgp.Subkey{subkey}
	return serializePrivate(openpgp.EntityList{e}, passphrase)
}

// IsKeyExpired checks whether a key is expired
func (pm *PmCrypto) IsKeyExpired(publicKey string) (bool, error) {
	return pm.isExpired(readKeys(publicKey, nil))
}

// IsKeyExpiredBin checks whether a key is expired
func (pm *PmCrypto) IsKeyExpiredBin(publicKey []byte) (bool, error) {
	return pm.isExpired(readKeys("", publicKey))
}

// isExpired tells whether the lifetime that the first key's self-signature gives ended before PmCrypto's time.
func (pm *PmCrypto) isExpired(keys openpgp.EntityList, err error) (bool, error) {
	if err != nil {
		return false, err
	}
	var sig *packet.Signature
	for _, id := range keys[0].Identities {
		if sig == nil || id.SelfSignature.IsPrimaryId != nil && *id.SelfSignature.IsPrimaryId {
			sig = id.SelfSignature
		}
	}
	if sig == nil || sig.KeyLifetimeSecs == nil || *sig.KeyLifetimeSecs == 0 {
		return false, nil
	}
	expiry := keys[0].PrimaryKey.CreationTime.Add(time.Duration(*sig.KeyLifetimeSecs) * time.Second)
	return expiry.Before(time.Unix(pm.GetTime(), 0)), nil
}

// CheckKey checks whether a public key can be read
func (pm *PmCrypto) CheckKey(armoredPublicKey string) (string, error) {
	keys, err := readKeys(armoredPublicKey, nil)
	if err != nil {
		return "", err
	}
	return hex.EncodeToString(keys[0].PrimaryKey.Fingerprint[:]), nil
}

// UpdatePrivateKeyPassphrase re-encrypts the private key with the new passphrase.
// It returns the same key with the new passphrase.
func (pm *PmCrypto) UpdatePrivateKeyPassphrase(privateKey string, oldPassphrase string, newPassphrase string) (string, error) {
	keys, err := readUnlocked(privateKey, nil, oldPassphrase)
	if err != nil {
		return "", err
	}
	return serializePrivate(keys, newPassphrase)
}

// serializePrivate gives keys as an armored PRIVATE KEY BLOCK, their secret parts protected by passphrase.
func serializePrivate(keys openpgp.EntityList, passphrase string) (string, error) {
	var b bytes.Buffer
	var err error
	write := func(p interface{ Serialize(io.Writer) error }) {
		if err == nil {
			err = p.Serialize(&b)
		}
	}
	for _, e := range keys {
		write(protected{e.PrivateKey, passphrase})
		for _, id := range e.Identities {
			write(id.UserId)
			write(id.SelfSignature)
			for _, sig := range id.Signatures {
				write(sig)
			}
		}
		for _, s := range e.Subkeys {
			write(protected{s.PrivateKey, passphrase})
			write(s.Sig)
		}
	}
	if err != nil {
		return "", err
	}
	return armor.ArmorWithType(b.Bytes(), armor.PRIVATE_KEY_HEADER)
}

// protected writes an unlocked secret key, encrypted with passphrase unless it is empty.
type protected struct {
	*packet.PrivateKey
	passphrase string
}

// Serialize writes a secret key packet with S2K usage 254: AES-256, iterated and salted SHA-256 S2K,
// SHA-1 check hash.
func (p protected) Serialize(w io.Writer) error {
	if p.PrivateKey == nil {
		return errors.New("pmcrypto: the key has no secret part")
	}
	var plain, pub bytes.Buffer
	if err := p.PrivateKey.Serialize(&plain); err != nil {
		return err
	}
	if p.passphrase == "" {
		_, err := w.Write(plain.Bytes())
		return err
	}
	if err := p.PublicKey.Serialize(&pub); err != nil {
		return err
	}
	pubBody, body := packetBody(pub.Bytes()), packetBody(plain.Bytes())
	secret := body[len(pubBody)+1 : len(body)-2] // no usage octet, no checksum
	var out bytes.Buffer
	out.Write(pubBody)
	out.Write([]byte{254, byte(packet.CipherAES256)})
	key, iv := make([]byte, 32), make([]byte, aes.BlockSize)
	if err := s2k.Serialize(&out, key, rand.Reader, []byte(p.passphrase), &s2k.Config{Hash: gocrypto.SHA256}); err != nil {
		return err
	}
	if _, err := rand.Read(iv); err != nil {
		return err
	}
	out.Write(iv)
	sum := sha1.Sum(secret)
	data := append(append([]byte{}, secret...), sum[:]...)
	block, _ := aes.NewCipher(key)
	cipher.NewCFBEncrypter(block, iv).XORKeyStream(data, data)
	out.Write(data)
	tag := byte(5)
	if p.IsSubkey {
		tag = 7
	}
	_, err := w.Write(append(packetHeader(tag, out.Len()), out.Bytes()...))
	return err
}

// packetHeader is a new-format packet header with a four-octet length.
func packetHeader(tag byte, length int) []byte {
	return binary.BigEndian.AppendUint32([]byte{0xc0 | tag, 0xff}, uint32(length))
}

// packetBody cuts the header that openpgp's packet writers put before a packet.
func packetBody(p []byte) []byte {
	switch {
	case p[1] < 192:
		return p[2:]
	case p[1] < 224:
		return p[3:]
	}
	return p[6:]
}
