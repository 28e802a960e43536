#!/usr/bin/env bash
# Run by pom.xml at generate-sources, in the project's root, after the aar libraries were copied into
# TARGET/aar/<artifact>.aar. Does what the Android Gradle plugin would do for a plain Maven build:
#   1. unpacks each aar and puts its classes.jar on the classpath (TARGET/classes),
#   2. pins the app's view ids to the values of R$id.java (values/ids made from it),
#   3. runs Debian's aapt over the app's and the libraries' res/: R.java for the app and every library
#      package into SRC, and the resource apk that Robolectric loads,
#   4. writes com/android/tools/test_config.properties, which tells Robolectric where that apk is.
# usage: build-resources.sh TARGET SRC
set -euo pipefail
target=$1
src=$2
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt > /dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }

for aar in "$target"/aar/*.aar; do
  rm -rf "${aar%.aar}"
  unzip -qo "$aar" -d "${aar%.aar}"
done
for jar in "$target"/aar/*/classes.jar "$target"/aar/*/libs/*.jar; do
  [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
done

res="$target/res"
rm -rf "$res"
cp -r src/main/res "$res"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<!-- made by build-resources.sh from src/main/java/software/pelterel/kindersicherung/R$id.java -->'
  echo '<resources>'
  sed -n 's/^ *public static final int \([A-Za-z0-9_]*\) = \(0x7f[0-9a-f]*\);.*/  <item type="id" name="\1"\/>\n  <public type="id" name="\1" id="\2"\/>/p' \
    'src/main/java/software/pelterel/kindersicherung/R$id.java'
  echo '</resources>'
} > "$res/values/ids_r.xml"

libraries=()
packages=()
for dir in "$target"/aar/*/; do
  [ -d "$dir/res" ] && libraries+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")

mkdir -p "$src"
aapt package -f -m --auto-add-overlay --min-sdk-version 21 --target-sdk-version 33 \
  -M src/main/AndroidManifest.xml -I "$framework" -S "$res" "${libraries[@]}" \
  --extra-packages "$extra" -J "$src" -F "$target/resources.apk"

mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=software.pelterel.kindersicherung
PROPERTIES
