#!/usr/bin/env bash
# Unpacks the aars that Maven copied: classes onto the classpath, res/ and the R package for aapt2.
set -euo pipefail
target="$1"
unpack() { # dir-of-aars, classes-dir
  local from="$1" classes="$2"
  [ -d "$from" ] || return 0
  mkdir -p "$classes"
  for aar in "$from"/*.aar; do
    [ -e "$aar" ] || continue
    local name; name=$(basename "$aar" .aar)
    local out="$target/aar/$name"
    if [ ! -f "$out/.done" ]; then
      rm -rf "$out"; mkdir -p "$out"
      unzip -qo "$aar" -d "$out"
      touch "$out/.done"
    fi
    for jar in "$out/classes.jar" "$out"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$classes"; fi
    done
  done
}
unpack "$target/aars" "$target/classes"
unpack "$target/test-aars" "$target/test-classes"
