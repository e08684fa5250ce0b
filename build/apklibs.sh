#!/usr/bin/env bash
# Unpacks the apklibs that Maven copied (source archives: src/ + res/, no jar): their Java sources go
# to generated-sources/apklib (a class the tree already has under src/main/java or stubs/java is
# built from the tree's copy only), res/ and AndroidManifest.xml to apklib/<name> for build/resources.sh.
set -euo pipefail
base="$1"; target="$2"
gen="$target/generated-sources/apklib"
rm -rf "$gen" "$target/apklib"; mkdir -p "$gen"
for lib in "$target"/apklibs/*.apklib; do
  [ -e "$lib" ] || continue
  name=$(basename "$lib" .apklib); out="$target/apklib/$name"
  mkdir -p "$out"; unzip -qo "$lib" -x 'META-INF/*' -d "$out"
  [ -d "$out/src" ] || continue
  (cd "$out/src" && find . -name '*.java') | while read -r f; do
    f=${f#./}
    if [ -e "$base/src/main/java/$f" ] || [ -e "$base/stubs/java/$f" ]; then continue; fi
    mkdir -p "$gen/$(dirname "$f")"; cp "$out/src/$f" "$gen/$f"
  done
done
