#!/usr/bin/env bash
# Native build of DESIGN.md, called by Maven: gobind's glue and Java runtime into target/gobind,
# the glue built with cgo into target/native/libgojni.so, go/*.java into target/generated-sources/gobind.
set -euo pipefail
cd "$(dirname "$0")"
rm -rf target/gobind target/generated-sources/gobind
go tool gobind -lang=go,java -javapkg=com.torvolio.pmcrypto -outdir=target/gobind \
  ./armor ./constants ./crypto ./key ./models
# Go builds files named _android only for GOOS=android.
for f in target/gobind/src/gobind/*_android.c target/gobind/src/gobind/*_android.go; do
  mv "$f" "${f%_android.*}_jni.${f##*.}"
done
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
M=$(gcc -print-multiarch)
CGO_CFLAGS="-D__GOBIND_ANDROID__ -Wno-incompatible-pointer-types -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -I/usr/include/android" \
CGO_LDFLAGS="-L/usr/lib/$M/android -Wl,-rpath,/usr/lib/$M/android" \
  go build -buildmode=c-shared -o target/native/libgojni.so ./target/gobind/src/gobind
mkdir -p target/generated-sources/gobind/go
cp target/gobind/java/go/*.java target/generated-sources/gobind/go/
