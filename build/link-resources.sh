#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars and links the app's resources with theirs:
# writes R.java for the app and for every library package, the resource apk that Robolectric
# reads, Robolectric's test_config.properties, and puts each AAR's classes on the class path
# (target/classes), since Maven puts no AAR there. Run by the pom in generate-sources.
set -eu
cd "$(dirname "$0")/.."
target=$PWD/target
gen=$target/generated-sources/aapt
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for file in "$target"/aars/*.aar; do
  aar=${file%.aar}
  [ -d "$aar" ] || (mkdir "$aar" && cd "$aar" && jar xf "$file")
  [ -d "$aar/res" ] && res_args+=(-S "$aar/res")
  [ -f "$aar/classes.jar" ] && (cd "$target/classes" && jar xf "$aar/classes.jar")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" --extra-packages "$extra" -F "$target/resources.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=www.livewireindia.com.livewire
PROPS
