#!/usr/bin/env bash
# Links src/main/res (and each aar's and apklib's res) with Debian's aapt2 into target/resources.ap_ and the R classes.
# Ids of the first commit's R classes stay as they are: build/stable-ids.txt pins them.
set -euo pipefail
base="$1"; target="$2"; framework="$3"
out="$target/res"; gen="$target/generated-sources/r"
rm -rf "$out" "$gen"; mkdir -p "$out/flat" "$gen"
overlays=(); packages=()
for dir in "$target"/aar/*/ "$target"/apklib/*/; do
  name=$(basename "$dir")
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$out/flat/$name.zip"
    overlays+=(-R "$out/flat/$name.zip")
  fi
  [ -n "$pkg" ] && packages+=("$pkg")
done
for src in "$base"/stubs/res; do
  [ -d "$src" ] && aapt2 compile --dir "$src" -o "$out/flat/stubs.zip" && overlays+=(-R "$out/flat/stubs.zip")
done
aapt2 compile --legacy --dir "$base/src/main/res" -o "$out/flat/app.zip"
extra=$(IFS=:; echo "${packages[*]:-}")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt2 link -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" \
  --stable-ids "$base/build/stable-ids.txt" --auto-add-overlay --no-version-vectors \
  "${overlays[@]}" -R "$out/flat/app.zip" "${assets[@]}" \
  --custom-package com.brinevik.mbank.app ${extra:+--extra-packages "$extra"} \
  --java "$gen" -o "$target/resources.ap_"
# the first commit's R classes stay; no generated copy of their packages
for pkg in com.brinevik.basic com.brinevik.common.zxing com.brinevik.android.widget.keyboard \
           com.brinevik.android.widget.keyboard.skin com.jeremyfeinstein.slidingmenu.lib me.dorvarel.fimageselectorlibrary; do
  rm -f "$gen/${pkg//.//}/R.java"
done
# the first commit has its own Manifest class (permission JPUSH_MESSAGE): no generated copy
rm -f "$gen/com/brinevik/mbank/app/Manifest.java"
mkdir -p "$target/merged"; cp "$base/src/main/AndroidManifest.xml" "$target/merged/AndroidManifest.xml"
