package crypto

import (
	"bufio"
	"encoding/base64"
	"errors"
	"io/ioutil"
	"mime"
	"mime/quotedprintable"
	"net/textproto"
	"strings"
)

// MIMECallbacks receives the results of DecryptMIMEMessage.
type MIMECallbacks interface {
	OnBody(body string, mimetype string)
	OnAttachment(headers string, att []byte)
	OnEncryptedHeaders(headers string)
	OnError(err error)
	OnVerified(verified int)
}

// SignatureCollector collects signature encodings emitted when writing with a signing writer
type SignatureCollector struct {
	signature string
}

// GetSignature returns the collected signature.
func (sc *SignatureCollector) GetSignature() string {
	return sc.signature
}

// DecryptMIMEMessage checks whether a MIME message has encrypted parts.
// If no, just return the message as it is.
// If yes, decrypt it and verify its signature if possible.
// Result will be returned through callbacks.
func (pm *PmCrypto) DecryptMIMEMessage(input string, publicKey []byte, privateKey []byte, passphrase string, callbacks MIMECallbacks, verifyTime int64) {
	if callbacks == nil {
		return
	}
	w := &mimeWalker{callbacks: callbacks, publicKey: publicKey, verifyTime: verifyTime, collector: &SignatureCollector{}}
	message := input
	if strings.HasPrefix(strings.TrimSpace(input), "-----BEGIN ") {
		decrypted, err := decryptMessageVerify(input, "", privateKey, "", publicKey, passphrase, verifyTime)
		if err != nil {
			callbacks.OnError(err)
			return
		}
		message, w.verified = decrypted.Plaintext, decrypted.Verify
	}
	message = strings.ReplaceAll(message, "\r\n", "\n")
	head, _ := splitEntity(message)
	callbacks.OnEncryptedHeaders(head)
	if err := w.walk(message); err != nil {
		callbacks.OnError(err)
		return
	}
	if w.bodyType != "" {
		callbacks.OnBody(w.body, w.bodyType)
	}
	callbacks.OnVerified(w.verified)
}

// mimeWalker hands the leaves of a MIME message to the callbacks.
type mimeWalker struct {
	callbacks      MIMECallbacks
	publicKey      []byte
	verifyTime     int64
	collector      *SignatureCollector
	verified       int
	body, bodyType string
}

// walk goes through a MIME entity: its header lines, a blank line, its body, all with LF line ends.
func (w *mimeWalker) walk(entity string) error {
	head, body := splitEntity(entity)
	header, err := textproto.NewReader(bufio.NewReader(strings.NewReader(head + "\n"))).ReadMIMEHeader()
	if err != nil {
		return err
	}
	mediaType, params, err := mime.ParseMediaType(header.Get("Content-Type"))
	if err != nil {
		mediaType = "text/plain"
	}
	if strings.HasPrefix(mediaType, "multipart/") {
		if params["boundary"] == "" {
			return errors.New("pmcrypto: multipart without boundary")
		}
		parts := splitParts(body, params["boundary"])
		for i, part := range parts {
			if mediaType == "multipart/signed" && i == 1 {
				err = w.checkSignature(parts[0], part)
			} else {
				err = w.walk(part)
			}
			if err != nil {
				return err
			}
		}
		return nil
	}
	data, err := decodeBody(body, header.Get("Content-Transfer-Encoding"))
	if err != nil {
		return err
	}
	disposition, _, _ := mime.ParseMediaType(header.Get("Content-Disposition"))
	if disposition == "attachment" || !strings.HasPrefix(mediaType, "text/") {
		w.callbacks.OnAttachment(head, data)
	} else if (mediaType == "text/html" || mediaType == "text/plain") && (w.bodyType == "" || w.bodyType == "text/plain" && mediaType == "text/html") {
		w.body, w.bodyType = string(data), mediaType
	}
	return nil
}

// checkSignature collects the application/pgp-signature part of a multipart/signed and checks it
// against the signed part, in CRLF line ends, with the public key.
func (w *mimeWalker) checkSignature(signed string, signaturePart string) error {
	_, w.collector.signature = splitEntity(signaturePart)
	keys, err := readKeys("", w.publicKey)
	if err != nil {
		return err
	}
	ok, err := checkSignature(w.collector.signature, []byte(strings.ReplaceAll(signed, "\n", "\r\n")), keys, w.verifyTime)
	if err != nil {
		return err
	}
	code := 2
	if ok {
		code = 1
	}
	if code > w.verified {
		w.verified = code
	}
	return nil
}

// splitEntity cuts a MIME entity into its header lines and its body.
func splitEntity(entity string) (head string, body string) {
	if strings.HasPrefix(entity, "\n") {
		return "", entity[1:]
	}
	if i := strings.Index(entity, "\n\n"); i >= 0 {
		return entity[:i+1], entity[i+2:]
	}
	return entity, ""
}

// splitParts cuts a multipart body into its parts; the line end before a delimiter belongs to it.
func splitParts(body string, boundary string) []string {
	var parts []string
	for _, part := range strings.Split("\n"+body, "\n--"+boundary)[1:] {
		i := strings.Index(part, "\n")
		if strings.HasPrefix(part, "--") || i < 0 {
			break
		}
		parts = append(parts, part[i+1:])
	}
	return parts
}

func decodeBody(body string, encoding string) ([]byte, error) {
	switch strings.ToLower(strings.TrimSpace(encoding)) {
	case "base64":
		return ioutil.ReadAll(base64.NewDecoder(base64.StdEncoding, strings.NewReader(body)))
	case "quoted-printable":
		return ioutil.ReadAll(quotedprintable.NewReader(strings.NewReader(body)))
	}
	return []byte(body), nil
}
