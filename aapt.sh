#!/bin/bash
# Unzips the AARs' classes (main ones into target/aar-classes, test ones into target/aar-test-classes) and
# builds R.java and resources.ap_ from the app's, the stubs' and the main AARs' resources (and the AARs' assets)
# with Debian's aapt.
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/assets; mkdir -p $T/aar-classes $T/aar-test-classes $T/test-classes $T/generated-sources/r $T/assets
res=(-S src/main/res); pkgs=()
for s in stubs/*/res; do [ -d "$s" ] && res+=(-S "$s") && pkgs+=($(cat "${s%/res}/packages")); done
for a in $T/aar/main/*.aar $T/aar/test/*.aar; do
  [ -f "$a" ] || continue
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  if [[ $a == */test/* ]]; then
    # Test AARs are built with a newer Kotlin than the compiler here reads: leave out their module files.
    unzip -qo "$d/classes.jar" -d $T/aar-test-classes -x 'META-INF/*.kotlin_module'; continue
  fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/aar-classes
  [ -d "$d/assets" ] && cp -r "$d/assets/." $T/assets/
  # This aapt refuses a format on a framework attribute (constraintlayout declares android:alpha as float).
  if [ -d "$d/res" ]; then
    find "$d/res" -name 'values*.xml' -exec sed -E -i 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' {} +
    res+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && pkgs+=("$p")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -A $T/assets -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
# src/main/java/com/google/android/material/R$string.java holds that class, with the ids that res/values/public.xml pins.
python3 - $T/generated-sources/r/com/google/android/material/R.java <<'PY'
import re, sys
p = sys.argv[1]; s = open(p).read()
open(p, 'w').write(re.sub(r'\n    public static final class string \{.*?\n    \}\n', '\n', s, flags=re.S))
PY
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.mellevo.android
EOT
