// Package models contains models used by pmcrypto.
package models

// EncryptedSplit is an encrypted message split into a data packet and a key packet.
type EncryptedSplit struct {
	// data packet
	DataPacket []byte
	// key packet
	KeyPacket []byte
	// algoritm used to generate the structure
	Algo string
}

// EncryptedSigned is encrypted with OpenPGP public key, unarmored & signed object
type EncryptedSigned struct {
	// encrypted content
	Encrypted string
	// signature of the crypted Field
	Signature string
}

// DecryptSignedVerify is the result of a decryption with signature verification.
type DecryptSignedVerify struct {
	// plaintext decrypted message
	Plaintext string
	// verify signature information.
	Verify int
	// output mime message
	Message string
}

// SessionSplit is a session key and the name of its cipher.
type SessionSplit struct {
	Session []byte
	Algo    string
}
