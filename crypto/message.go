package crypto

import (
	"bytes"
	"errors"
	"io"
	"io/ioutil"
	"strings"

	"github.com/torvolio/pmcrypto/armor"
	"github.com/torvolio/pmcrypto/models"
	"golang.org/x/crypto/openpgp"
	"golang.org/x/crypto/openpgp/packet"
)

// EncryptMessage encrypts the string with the given key and returns an armored encrypted string.
func (pm *PmCrypto) EncryptMessage(plainText string, publicKey string, privateKey string, passphrase string, trim bool) (string, error) {
	return pm.encryptMessage(plainText, publicKey, nil, privateKey, passphrase, trim)
}

// EncryptMessageBinKey is EncryptMessage with a binary keyring.
func (pm *PmCrypto) EncryptMessageBinKey(plainText string, binKeyring []byte, privateKey string, passphrase string, trim bool) (string, error) {
	return pm.encryptMessage(plainText, "", binKeyring, privateKey, passphrase, trim)
}

func (pm *PmCrypto) encryptMessage(plainText string, publicKey string, binKeyring []byte, privateKey string, passphrase string, trim bool) (string, error) {
	keys, err := readKeys(publicKey, binKeyring)
	if err != nil {
		return "", err
	}
	var signer *openpgp.Entity
	if privateKey != "" {
		signers, err := readUnlocked(privateKey, nil, passphrase)
		if err != nil {
			return "", err
		}
		signer = signers[0]
	}
	var b bytes.Buffer
	w, err := openpgp.Encrypt(&b, keys, signer, nil, pm.config())
	if err != nil {
		return "", err
	}
	return writeArmored(w, &b, []byte(trimLines(plainText, trim)))
}

// EncryptMessageWithPassword acts like EncryptMessage but with a password.
func (pm *PmCrypto) EncryptMessageWithPassword(plainText string, password string) (string, error) {
	return pm.encryptWithPassword([]byte(plainText), password, nil)
}

func (pm *PmCrypto) encryptWithPassword(data []byte, password string, hints *openpgp.FileHints) (string, error) {
	var b bytes.Buffer
	w, err := openpgp.SymmetricallyEncrypt(&b, []byte(password), hints, pm.config())
	if err != nil {
		return "", err
	}
	return writeArmored(w, &b, data)
}

// writeArmored writes data to w, closes it, and armors what it wrote to b as a PGP MESSAGE.
func writeArmored(w io.WriteCloser, b *bytes.Buffer, data []byte) (string, error) {
	if _, err := w.Write(data); err != nil {
		return "", err
	}
	if err := w.Close(); err != nil {
		return "", err
	}
	return armor.ArmorWithType(b.Bytes(), armor.MESSAGE_HEADER)
}

// trimLines removes trailing spaces and tabs from every line when trim is set.
func trimLines(text string, trim bool) string {
	if !trim {
		return text
	}
	lines := strings.Split(text, "\n")
	for i, line := range lines {
		lines[i] = strings.TrimRight(line, " \t")
	}
	return strings.Join(lines, "\n")
}

// DecryptMessage decrypts an encrypted armored message
func (pm *PmCrypto) DecryptMessage(armored string, privateKey string, passphrase string) (string, error) {
	return decryptMessage(armored, privateKey, nil, passphrase)
}

// DecryptMessageBinKey is DecryptMessage with a binary keyring.
func (pm *PmCrypto) DecryptMessageBinKey(armored string, binKeyring []byte, passphrase string) (string, error) {
	return decryptMessage(armored, "", binKeyring, passphrase)
}

func decryptMessage(armored string, privateKey string, binKeyring []byte, passphrase string) (string, error) {
	keys, err := readUnlocked(privateKey, binKeyring, passphrase)
	if err != nil {
		return "", err
	}
	_, plain, err := readMessage(armored, keyRing{priv: keys}, nil)
	return string(plain), err
}

// DecryptMessageWithPassword acts like DecryptMessage but with a password.
func (pm *PmCrypto) DecryptMessageWithPassword(armored string, password string) (string, error) {
	_, plain, err := readMessage(armored, keyRing{}, passwordPrompt(password))
	return string(plain), err
}

// passwordPrompt gives password once; openpgp asks again only when it was wrong.
func passwordPrompt(password string) openpgp.PromptFunction {
	asked := false
	return func(keys []openpgp.Key, symmetric bool) ([]byte, error) {
		if asked || !symmetric {
			return nil, errors.New("pmcrypto: wrong password")
		}
		asked = true
		return []byte(password), nil
	}
}

// readMessage decrypts an armored message with keyring or prompt and reads it whole.
func readMessage(armored string, keyring openpgp.KeyRing, prompt openpgp.PromptFunction) (*openpgp.MessageDetails, []byte, error) {
	data, err := armor.Unarmor(armored)
	if err != nil {
		return nil, nil, err
	}
	return readBinMessage(data, keyring, prompt)
}

func readBinMessage(data []byte, keyring openpgp.KeyRing, prompt openpgp.PromptFunction) (*openpgp.MessageDetails, []byte, error) {
	md, err := openpgp.ReadMessage(bytes.NewReader(data), keyring, prompt, nil)
	if err != nil {
		return nil, nil, err
	}
	plain, err := ioutil.ReadAll(md.UnverifiedBody)
	return md, plain, err
}

// DecryptMessageVerify decrypts an encrypted armored message and verifies the attached
// signature.
func (pm *PmCrypto) DecryptMessageVerify(armored string, privateKey string, publicKey string, passphrase string, verifyTime int64) (*models.DecryptSignedVerify, error) {
	return decryptMessageVerify(armored, privateKey, nil, publicKey, nil, passphrase, verifyTime)
}

// DecryptMessageVerifyBinKey is DecryptMessageVerify with a binary private key.
func (pm *PmCrypto) DecryptMessageVerifyBinKey(ciphertext string, privateKey []byte, verifyKey string, passphrase string, verifyTime int64) (*models.DecryptSignedVerify, error) {
	return decryptMessageVerify(ciphertext, "", privateKey, verifyKey, nil, passphrase, verifyTime)
}

// DecryptMessageVerifyPrivBinKeys is DecryptMessageVerify with a binary verify key.
func (pm *PmCrypto) DecryptMessageVerifyPrivBinKeys(ciphertext string, privateKey string, verifyKey []byte, passphrase string, verifyTime int64) (*models.DecryptSignedVerify, error) {
	return decryptMessageVerify(ciphertext, privateKey, nil, "", verifyKey, passphrase, verifyTime)
}

// DecryptMessageVerifyBinKeyPrivBinKeys is DecryptMessageVerify with binary keys.
func (pm *PmCrypto) DecryptMessageVerifyBinKeyPrivBinKeys(ciphertext string, privateKey []byte, verifyKey []byte, passphrase string, verifyTime int64) (*models.DecryptSignedVerify, error) {
	return decryptMessageVerify(ciphertext, "", privateKey, "", verifyKey, passphrase, verifyTime)
}

func decryptMessageVerify(armored string, privateKey string, binPrivateKey []byte, verifyKey string, binVerifyKey []byte, passphrase string, verifyTime int64) (*models.DecryptSignedVerify, error) {
	priv, err := readUnlocked(privateKey, binPrivateKey, passphrase)
	if err != nil {
		return nil, err
	}
	pub, err := readKeys(verifyKey, binVerifyKey)
	if err != nil {
		return nil, err
	}
	md, plain, err := readMessage(armored, keyRing{priv, pub}, nil)
	if err != nil {
		return nil, err
	}
	return &models.DecryptSignedVerify{Plaintext: string(plain), Verify: verifyCode(md, verifyTime)}, nil
}

// verifyCode gives 0 for an unsigned message, 1 for a valid signature by a verify key made no later
// than verifyTime (unless it is 0), 2 otherwise.
func verifyCode(md *openpgp.MessageDetails, verifyTime int64) int {
	switch {
	case !md.IsSigned:
		return 0
	case md.SignedBy == nil || md.SignatureError != nil:
		return 2
	case verifyTime != 0 && md.Signature != nil && md.Signature.CreationTime.Unix() > verifyTime:
		return 2
	}
	return 1
}

// SignTextDetached signs text and getting detached signature output.
func (pm *PmCrypto) SignTextDetached(plainText string, privateKey string, passphrase string, trim bool) (string, error) {
	return pm.signDetached([]byte(trimLines(plainText, trim)), privateKey, nil, passphrase, openpgp.DetachSignText)
}

// SignTextDetachedBinKey is SignTextDetached with a binary keyring.
func (pm *PmCrypto) SignTextDetachedBinKey(plainText string, keyring []byte, passphrase string, trim bool) (string, error) {
	return pm.signDetached([]byte(trimLines(plainText, trim)), "", keyring, passphrase, openpgp.DetachSignText)
}

// SignBinDetached signs binary data.
func (pm *PmCrypto) SignBinDetached(plainData []byte, privateKey string, passphrase string) (string, error) {
	return pm.signDetached(plainData, privateKey, nil, passphrase, openpgp.DetachSign)
}

// SignBinDetachedBinKey is SignBinDetached with a binary keyring.
func (pm *PmCrypto) SignBinDetachedBinKey(plainData []byte, keyring []byte, passphrase string) (string, error) {
	return pm.signDetached(plainData, "", keyring, passphrase, openpgp.DetachSign)
}

func (pm *PmCrypto) signDetached(data []byte, privateKey string, keyring []byte, passphrase string,
	sign func(io.Writer, *openpgp.Entity, io.Reader, *packet.Config) error) (string, error) {
	keys, err := readUnlocked(privateKey, keyring, passphrase)
	if err != nil {
		return "", err
	}
	var b bytes.Buffer
	if err = sign(&b, keys[0], bytes.NewReader(data), pm.config()); err != nil {
		return "", err
	}
	return armor.ArmorWithType(b.Bytes(), "PGP SIGNATURE")
}

// VerifyTextSignDetached verifies detached signature for text data.
func (pm *PmCrypto) VerifyTextSignDetached(signature string, plainText string, publicKey string, verifyTime int64) (bool, error) {
	return verifyDetached(signature, []byte(plainText), publicKey, nil, verifyTime)
}

// VerifyTextSignDetachedBinKey is VerifyTextSignDetached with a binary keyring.
func (pm *PmCrypto) VerifyTextSignDetachedBinKey(signature string, plainText string, keyring []byte, verifyTime int64) (bool, error) {
	return verifyDetached(signature, []byte(plainText), "", keyring, verifyTime)
}

// VerifyBinSignDetached verifies detached signature for binary data.
func (pm *PmCrypto) VerifyBinSignDetached(signature string, plainData []byte, publicKey string, verifyTime int64) (bool, error) {
	return verifyDetached(signature, plainData, publicKey, nil, verifyTime)
}

// VerifyBinSignDetachedBinKey is VerifyBinSignDetached with a binary keyring.
func (pm *PmCrypto) VerifyBinSignDetachedBinKey(signature string, plainData []byte, keyring []byte, verifyTime int64) (bool, error) {
	return verifyDetached(signature, plainData, "", keyring, verifyTime)
}

func verifyDetached(signature string, data []byte, publicKey string, keyring []byte, verifyTime int64) (bool, error) {
	keys, err := readKeys(publicKey, keyring)
	if err != nil {
		return false, err
	}
	return checkSignature(signature, data, keys, verifyTime)
}

// checkSignature is true when the armored detached signature of data is valid, made by one of keys
// and, when verifyTime is not 0, made no later than it; an error when the signature cannot be read.
func checkSignature(signature string, data []byte, keys openpgp.EntityList, verifyTime int64) (bool, error) {
	raw, err := armor.Unarmor(signature)
	if err != nil {
		return false, err
	}
	p, err := packet.Read(bytes.NewReader(raw))
	if err != nil {
		return false, err
	}
	sig, ok := p.(*packet.Signature)
	if !ok {
		return false, errors.New("pmcrypto: not a signature")
	}
	if verifyTime != 0 && sig.CreationTime.Unix() > verifyTime {
		return false, nil
	}
	_, err = openpgp.CheckDetachedSignature(keys, bytes.NewReader(data), bytes.NewReader(raw))
	return err == nil, nil
}
