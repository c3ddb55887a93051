#!/bin/bash
# Unpacks the support library AARs onto the class path and runs Debian's aapt to make the R classes
# and the resource apk that Robolectric reads (com/android/tools/test_config.properties).
set -e
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r
RES=(-S src/main/res)
PKGS=com.jalvovik.hdfc:com.pritafen.hdfc
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar)
  d=$T/aar/$n
  if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -qo "$a" -d "$d"; fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -d "$d/res" ] && PKGS="$PKGS:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" \
  -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$PKGS" -F $T/classes/resources.ap_
mkdir -p $T/classes/com/android/tools
printf "android_resource_apk=%s\nandroid_merged_manifest=%s\n" "$(pwd)/$T/classes/resources.ap_" "$(pwd)/src/main/AndroidManifest.xml" > $T/classes/com/android/tools/test_config.properties
