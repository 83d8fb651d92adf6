// Package constants holds the version of pmcrypto.
package constants

// VERSION is the suffix inside armor.ARMOR_HEADER_VERSION.
const VERSION = "ddacebe0"
