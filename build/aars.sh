#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to $1/aars (classes into $1/classes, or $1/test-classes for
# androidx.test:monitor, which only the tests use; res into $1/aars/<name>/),
# then runs Debian's aapt: R for the app, for each AAR package and for com.torvovik.blecore,
# plus the resource apk and the test_config.properties that Robolectric reads.
set -euo pipefail
out=$1; top=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res=(); pkgs=com.torvovik.blecore
for aar in "$out"/aars/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "$aar")
  classes=$out/classes; case $aar in *.monitor-*) classes=$out/test-classes;; esac
  [ -f "$d/classes.jar" ] && (cd "$classes" && unzip -qo "$d/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$classes" && unzip -qo "$j" -x 'META-INF/*' 2>/dev/null || true); done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" -M "$top/src/main/AndroidManifest.xml" \
  -S "$top/src/main/res" "${res[@]}" $([ -d "$top/src/main/assets" ] && echo -A "$top/src/main/assets") \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" -F "$out/res.apk"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_resources=$top/src/main/res
android_merged_assets=$top/src/main/assets
android_resource_apk=$out/res.apk
android_custom_package=com.selbelor.heartbeat
EOP
