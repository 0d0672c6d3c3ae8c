#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class paths (target/classes for
# the app's AARs, target/test-classes for the tests'), makes R with Debian's aapt from src/main/res
# and the AARs' res, and writes the config through which Robolectric finds the resources.
# Arguments: the build directory and the framework-res.apk that aapt compiles against.
set -euo pipefail
T="$1"
rm -rf "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
RES=()
PKG=com.teltenix.joiselfcare.framework
unpack() {
  for a in "$T/aar-files/$1"/*.aar; do
    d="$T/aars/$(basename "$a" .aar)"
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      # unzip exits 1 on a warning only, such as an empty classes.jar
      [ -f "$j" ] && { unzip -qo "$j" -x META-INF/MANIFEST.MF -d "$2" || [ $? = 1 ]; }
    done
    if [ "$1" = main ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
      RES+=(-S "$d/res")
      PKG="$PKG:$(grep -v '^ *<!--' "$d/AndroidManifest.xml" | grep -o 'package="[^"]*"' | head -1 | cut -d'"' -f2)"
    fi
  done
}
unpack main "$T/classes"
unpack test "$T/test-classes"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$2" -S src/main/res "${RES[@]}" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$PKG"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.teltenix.joiselfcare\n' \
  "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$T/test-classes/com/android/tools/test_config.properties"
