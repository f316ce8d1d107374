#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, SmartRefreshLayout's remapped from the
# old support library to AndroidX), then compiles the app's and the AARs' resources with aapt into
# R.java and the resources package that Robolectric loads (test_config.properties).
set -euo pipefail
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=(-S src/main/res)
pkgs=com.aldaza.teacheredition.teacher
for f in "$T"/aars/*.aar; do
  n=$(basename "$f" .aar); d="$T/aar/$n"
  unzip -qo "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then
    case "$n" in
      refresh-*) java -jar "$T/tools/jarjar.jar" process build/jarjar-rules.txt "$d/classes.jar" "$d/androidx.jar"
                 unzip -qo "$d/androidx.jar" -d "$T/classes" ;;
      *) unzip -qo "$d/classes.jar" -d "$T/classes" ;;
    esac
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --custom-package com.aldaza.teacheredition --extra-packages "$pkgs" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
# The key and certificate of the version-file stand-in (standin.VersionServer), which the tests' JVM
# trusts (javax.net.ssl.trustStore in pom.xml).
if [ ! -f "$T/standin.jks" ]; then
  keytool -genkeypair -keystore "$T/standin.jks" -storetype JKS -storepass standin -keypass standin -alias dl \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=dl.appvendor.example -ext san=dns:dl.appvendor.example
fi
