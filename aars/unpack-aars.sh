#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar: its classes go into target/classes (so this module's jar
# holds them), its res/ into target/aar-res/<name>/res, rewritten for Debian's aapt v1, and its package name
# into target/aar-packages.txt. 001_com links the app's resources against these with aapt.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar-res aar-packages.txt tmp-aar
mkdir -p classes aar-res tmp-aar
for aar in aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=tmp-aar/$name
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d classes -x "META-INF/MANIFEST.MF" || [ $? -eq 11 ]; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    mkdir -p "aar-res/$name"
    mv "$dir/res" "aar-res/$name/res"
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1 >> aar-packages.txt
  fi
done
rm -rf tmp-aar
# aapt v1 predates these libraries: old-style ids, no format on android: attrs in styleables, no lStar.
find aar-res -name '*.xml' -print0 | xargs -0 sed -i -E \
  -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
  -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
  -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
  -e '/<attr name="android:lStar"/d' \
  -e 's# android:lStar="[^"]*"##g'
