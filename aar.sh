#!/bin/sh
# Run by Maven (exec-maven-plugin, generate-sources) after copy-dependencies put the AARs in
# target/aar/<scope>/: unzip them, put their classes on the class path, run aapt over the
# app's and the libraries' res/, and point Robolectric at the result.
set -eu
T=target; X=$T/aar/x
rm -rf "$X" "$T/generated-sources/r"; mkdir -p "$X" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
RES="-S src/main/res"; PKGS="de.blinkt.openvpn"   # first -S wins: the app's res/ comes first
for aar in "$T"/aar/*/*.aar; do
  d=$X/$(basename "$aar" .aar); out=$T/classes
  case $aar in "$T"/aar/test/*) out=$T/test-classes ;; esac   # e.g. androidx.test:monitor
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  [ "$out" = "$T/classes" ] || continue
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  PKGS="$PKGS $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml $RES -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$(echo $PKGS | tr ' ' '\n' | sort -u | paste -sd: -)"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.snipervpn.pro
P
