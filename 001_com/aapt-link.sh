#!/usr/bin/env bash
# Links the app's resources with those of the AARs (unpacked by ../aars) through Debian's aapt v1:
# writes com.telnevia.mobile.R and each library's R, and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
aars=../aars/target
libs=()
for res in "$aars"/aar-res/*/res; do libs+=(-S "$res"); done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${libs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "$(paste -sd: "$aars/aar-packages.txt")" -F target/resources.ap_
