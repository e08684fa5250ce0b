#!/usr/bin/env bash
# Builds each C file under src/main/c (and stubs/c) into target/native/lib<name>.so, against javac -h headers.
set -euo pipefail
base="$1"; target="$2"
out="$target/native"; mkdir -p "$out/include"
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for c in "$base"/src/main/c/*.c "$base"/stubs/c/*.c; do
  [ -f "$c" ] || continue
  name=$(basename "$c" .c)
  gcc -shared -fPIC -O2 -I"$out/include" -I"$java_home/include" -I"$java_home/include/linux" \
      -o "$out/lib$name.so" "$c"
done
