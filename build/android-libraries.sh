#!/usr/bin/env bash
# Readies the Android side of the Maven build (called by pom.xml with the target folder):
# each unpacked AAR's classes go onto the class path (target/classes, and target/android-classes
# for Kotlin), and Debian's aapt makes R.java for the app and every library from src/main/res and
# the AARs' res/, and packs the resources that Robolectric loads.
set -euo pipefail
target=$1
framework=/usr/share/android-framework-res/framework-res.apk
classes=$target/classes
mkdir -p "$classes/com/android/tools" "$target/generated-sources/r"

resources=(-S src/main/res)
packages=()
rm -rf "$target/aars"
for file in "$target"/aar-files/*.aar; do
  aar=$target/aars/$(basename "$file" .aar)/
  mkdir -p "$aar" && unzip -qo "$file" -d "$aar"
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" && unzip -qo "$jar" -d "$target/android-classes"
  done
  if [ -d "$aar"res ]; then
    # aapt v1 reads no <id name="x"/> in values
    find "$aar"res -path '*/values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    resources+=(-S "$aar"res)
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -n 1)")
done

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${resources[@]}" -I "$framework" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$target/resources.ap_")
android_custom_package=com.innovate.SingaporeSocial
PROPS
