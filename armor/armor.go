// Package armor is a collection of wrapper functions to armoring functions from OpenPGP
package armor

import (
	"bytes"
	"encoding/binary"
	"errors"
	"io"
	"io/ioutil"
	"strings"

	"github.com/torvolio/pmcrypto/models"
	"golang.org/x/crypto/openpgp/armor"
	"golang.org/x/crypto/openpgp/clearsign"
)

// Armor header for a PGP MESSAGE
const MESSAGE_HEADER = "PGP MESSAGE"

// Armor header for a PGP PUBLIC KEY BLOCK
const PUBLIC_KEY_HEADER = "PGP PUBLIC KEY BLOCK"

// Armor header for a PGP PRIVATE KEY BLOCK
const PRIVATE_KEY_HEADER = "PGP PRIVATE KEY BLOCK"

// Armor VERSION header
const ARMOR_HEADER_VERSION = "Pmcrypto Golang 0.0.1 (ddacebe0)"

// Armor COMMENT header
const ARMOR_HEADER_COMMENT = "https://protonmail.com"

var errTruncated = errors.New("pmcrypto: truncated OpenPGP packet")

// ReadClearSignedMessage takes a clear signed PGP message and returns the message.
func ReadClearSignedMessage(signedMessage string) (string, error) {
	block, _ := clearsign.Decode([]byte(signedMessage))
	if block == nil {
		return "", errors.New("pmcrypto: not a clear-signed message")
	}
	return string(block.Plaintext), nil
}

// ArmorWithType armors a binary PGP message under the given block type
func ArmorWithType(input []byte, armorType string) (string, error) {
	var b bytes.Buffer
	w, err := armor.Encode(&b, armorType, map[string]string{"Version": ARMOR_HEADER_VERSION, "Comment": ARMOR_HEADER_COMMENT})
	if err != nil {
		return "", err
	}
	if _, err = w.Write(input); err != nil {
		return "", err
	}
	if err = w.Close(); err != nil {
		return "", err
	}
	return b.String(), nil
}

// Unarmor decodes an armored PGP message
func Unarmor(input string) ([]byte, error) {
	block, err := armor.Decode(strings.NewReader(input))
	if err == io.EOF {
		return nil, errors.New("pmcrypto: no armored block found")
	}
	if err != nil {
		return nil, err
	}
	return ioutil.ReadAll(block.Body)
}

// SplitArmor splits an armored message into a data packet and a key packet.
func SplitArmor(encrypted string) (*models.EncryptedSplit, error) {
	data, err := Unarmor(encrypted)
	if err != nil {
		return nil, err
	}
	split := &models.EncryptedSplit{}
	for off := 0; off < len(data); {
		tag, end, err := nextPacket(data, off)
		if err != nil {
			return nil, err
		}
		switch tag {
		case 1, 3: // public-key and password encrypted session keys
			split.KeyPacket = append(split.KeyPacket, data[off:end]...)
		case 9, 18: // encrypted data, with or without integrity protection
			split.DataPacket = append(split.DataPacket, data[off:end]...)
		}
		off = end
	}
	if split.DataPacket == nil {
		return nil, errors.New("pmcrypto: no encrypted data packet")
	}
	return split, nil
}

// nextPacket returns the tag of the packet that starts at data[off] and the offset where it ends.
func nextPacket(data []byte, off int) (tag byte, end int, err error) {
	b, p := data[off], off+1
	if b&0x80 == 0 {
		return 0, 0, errors.New("pmcrypto: not an OpenPGP packet")
	}
	if b&0x40 == 0 { // old format: the length has 1, 2 or 4 octets, or runs to the end
		tag = b >> 2 & 0xf
		n := [4]int{1, 2, 4, 0}[b&3]
		if n == 0 {
			return tag, len(data), nil
		}
		if p+n > len(data) {
			return 0, 0, errTruncated
		}
		length := 0
		for _, c := range data[p : p+n] {
			length = length<<8 | int(c)
		}
		p += n + length
	} else { // new format, whose body may come in partial lengths
		tag = b & 0x3f
		for partial := true; partial; {
			if p >= len(data) {
				return 0, 0, errTruncated
			}
			l := int(data[p])
			partial = l >= 224 && l < 255
			switch {
			case l < 192:
				p += 1 + l
			case l < 224:
				if p+1 >= len(data) {
					return 0, 0, errTruncated
				}
				p += 2 + (l-192)<<8 + int(data[p+1]) + 192
			case l == 255:
				if p+4 >= len(data) {
					return 0, 0, errTruncated
				}
				p += 5 + int(binary.BigEndian.Uint32(data[p+1:]))
			default:
				p += 1 + 1<<(l&0x1f)
			}
		}
	}
	if p > len(data) {
		return 0, 0, errTruncated
	}
	return tag, p, nil
}

// ArmorKey converts a binary key packet to an ASCII armored key packet.
func ArmorKey(input []byte) (string, error) {
	return ArmorWithType(input, PUBLIC_KEY_HEADER)
}
