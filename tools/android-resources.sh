#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and makes R with aapt (Maven has no Android plug-in here).
# Usage: android-resources.sh <target dir> <framework-res.apk>; run by the build in generate-sources.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
packages=com.lorrelix.commonutils:com.luck.picture.lib:lib.badambiz.vap
res_dirs=()

unpack() { # <aar folder> <classes folder>
  local aar dir
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    [ "$1" != "$target/aar/main" ] && [ -e "$target/aar/main/${aar##*/}" ] && continue
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'
    done
    if [ "$2" = "$target/classes" ] && [ -d "$dir/res" ]; then
      find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
      res_dirs+=(-S "$dir/res")
      packages="$packages:$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
  done
}

unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/test-classes"

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework" -F "$target/resources.ap_" -S "$base/src/main/res" "${res_dirs[@]}" --extra-packages "$packages"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.cocos.game\n' \
  "$base/src/main/AndroidManifest.xml" "$target/resources.ap_" > "$config/test_config.properties"
