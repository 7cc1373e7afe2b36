#!/usr/bin/env bash
# Unpacks the support-library AARs (classes onto the class path, res/ to aapt) and runs
# Debian's aapt to make R.java for the app and every library package, and the resource APK.
set -euo pipefail
target=$1
top=$(cd "$(dirname "$0")/.." && pwd)
aar=$target/aar
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=()
packages=com.app.gg.jinsha76669
for kind in main test; do
  into=$target/classes; [ "$kind" = test ] && into=$target/test-classes
  for f in "$aar/$kind"/*.aar; do
    [ -e "$f" ] || continue
    dir=${f%.aar}
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -qo "$f" -d "$dir"
      [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$into"
    fi
    [ "$kind" = main ] || continue
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages=$packages:$pkg
  done
done
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -M "$top/src/main/AndroidManifest.xml" \
  -S "$top/src/main/res" "${res_args[@]}" \
  -A "$top/src/main/assets" \
  --extra-packages "$packages" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/subjectone.ap_"
