// Package key contains helper functions used by pmcrypto.
package key

import (
	"bytes"
	"encoding/hex"
	"errors"
	"strings"

	"github.com/torvolio/pmcrypto/armor"
	"golang.org/x/crypto/openpgp"
	"golang.org/x/crypto/openpgp/packet"
)

// CheckPassphrase checks if a private key can be unlocked with a given passphrase.
func CheckPassphrase(privateKey string, passphrase string) bool {
	entities, err := openpgp.ReadArmoredKeyRing(strings.NewReader(privateKey))
	if err != nil {
		return false
	}
	found := false
	for _, e := range entities {
		keys := []*packet.PrivateKey{e.PrivateKey}
		for _, s := range e.Subkeys {
			keys = append(keys, s.PrivateKey)
		}
		for _, k := range keys {
			if k == nil {
				continue
			}
			found = true
			if k.Encrypted && k.Decrypt([]byte(passphrase)) != nil {
				return false
			}
		}
	}
	return found
}

// GetFingerprintBinKey gets the fingerprint from a binary key.
func GetFingerprintBinKey(binKey []byte) (string, error) {
	entities, err := openpgp.ReadKeyRing(bytes.NewReader(binKey))
	return fingerprint(entities, err)
}

// GetFingerprint gets the fingerprint from an armored key.
func GetFingerprint(armoredKey string) (string, error) {
	entities, err := openpgp.ReadArmoredKeyRing(strings.NewReader(armoredKey))
	return fingerprint(entities, err)
}

func fingerprint(entities openpgp.EntityList, err error) (string, error) {
	if err != nil {
		return "", err
	}
	if len(entities) == 0 {
		return "", errors.New("pmcrypto: no key found")
	}
	return hex.EncodeToString(entities[0].PrimaryKey.Fingerprint[:]), nil
}

// PublicKey takes a private key and provides its public key equivalent
func PublicKey(armoredKey string) (string, error) {
	pub, err := PublicKeyBinOut(armoredKey)
	if err != nil {
		return "", err
	}
	return armor.ArmorWithType(pub, armor.PUBLIC_KEY_HEADER)
}

// PublicKeyBinOut takes a private key and provide the public key equivalent as byte array.
func PublicKeyBinOut(armoredKey string) ([]byte, error) {
	entities, err := openpgp.ReadArmoredKeyRing(strings.NewReader(armoredKey))
	if err != nil {
		return nil, err
	}
	var b bytes.Buffer
	for _, e := range entities {
		if err = e.Serialize(&b); err != nil {
			return nil, err
		}
	}
	return b.Bytes(), nil
}
