// Package crypto contains functions related to PGP operations.
// It has functions that sign, verify, encrypt and decrypt PGP messages.
package crypto

import (
	"bytes"
	"crypto/rand"
	"errors"
	"strings"
	"time"

	"golang.org/x/crypto/openpgp"
	"golang.org/x/crypto/openpgp/packet"
)

// PmCrypto PGP functions.
type PmCrypto struct {
	// latestServerTime is the Unix time set by UpdateTime; 0 while none was set.
	latestServerTime int64
}

// RandomToken generate random token
func (pm *PmCrypto) RandomToken() ([]byte, error) {
	return pm.RandomTokenWith(32)
}

// RandomTokenWith generates a random token of the given length
func (pm *PmCrypto) RandomTokenWith(size int) ([]byte, error) {
	if size < 0 {
		return nil, errors.New("pmcrypto: negative token size")
	}
	token := make([]byte, size)
	if _, err := rand.Read(token); err != nil {
		return nil, err
	}
	return token, nil
}

// UpdateTime updates internal time variable
func (pm *PmCrypto) UpdateTime(newTime int64) {
	pm.latestServerTime = newTime
}

// GetTime returns timestamp
func (pm *PmCrypto) GetTime() int64 {
	if pm.latestServerTime == 0 {
		return time.Now().Unix()
	}
	return pm.latestServerTime
}

// config makes new keys, signatures and sessions at PmCrypto's time, with AES-256 and SHA-256.
func (pm *PmCrypto) config() *packet.Config {
	return &packet.Config{
		DefaultCipher: packet.CipherAES256,
		Time:          func() time.Time { return time.Unix(pm.GetTime(), 0) },
	}
}

// readKeys reads the armored keys, or the binary ones when armored is empty; an error when none can be read.
func readKeys(armored string, bin []byte) (keys openpgp.EntityList, err error) {
	if armored != "" {
		keys, err = openpgp.ReadArmoredKeyRing(strings.NewReader(armored))
	} else {
		keys, err = openpgp.ReadKeyRing(bytes.NewReader(bin))
	}
	if err == nil && len(keys) == 0 {
		err = errors.New("pmcrypto: no key found")
	}
	return keys, err
}

// readUnlocked reads keys as readKeys does and decrypts every encrypted secret key with passphrase.
func readUnlocked(armored string, bin []byte, passphrase string) (openpgp.EntityList, error) {
	keys, err := readKeys(armored, bin)
	for _, e := range keys {
		for _, k := range privateKeys(e) {
			if err == nil && k.Encrypted {
				err = k.Decrypt([]byte(passphrase))
			}
		}
	}
	return keys, err
}

// privateKeys gives the secret keys that e holds, the primary one first.
func privateKeys(e *openpgp.Entity) []*packet.PrivateKey {
	var keys []*packet.PrivateKey
	if e.PrivateKey != nil {
		keys = append(keys, e.PrivateKey)
	}
	for _, s := range e.Subkeys {
		if s.PrivateKey != nil {
			keys = append(keys, s.PrivateKey)
		}
	}
	return keys
}

// keyRing decrypts with the keys of priv and checks signatures with those of verify only.
type keyRing struct {
	priv, verify openpgp.EntityList
}

func (k keyRing) KeysById(id uint64) []openpgp.Key {
	return k.priv.KeysById(id)
}

func (k keyRing) KeysByIdUsage(id uint64, usage byte) []openpgp.Key {
	if usage == packet.KeyFlagSign {
		return k.verify.KeysByIdUsage(id, usage)
	}
	return k.priv.KeysByIdUsage(id, usage)
}

func (k keyRing) DecryptionKeys() []openpgp.Key {
	return k.priv.DecryptionKeys()
}
