#!/bin/sh
# Run in sdk/: compiles the program's res/ and the AARs' resources with Debian's aapt into the R
# classes and target/resources.ap_, and tells Robolectric where they are.
set -e
aars=../build/aars/target
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
set -- -S src/main/res -A ../stubs/assets
for r in "$aars"/res/*/res; do set -- "$@" -S "$r"; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "$@" \
  --extra-packages "$(cat "$aars/packages.txt")com.draratix.android.sdk" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_
here=$(pwd)
{
  echo "android_resource_apk=$here/target/resources.ap_"
  echo "android_merged_manifest=$here/src/main/AndroidManifest.xml"
  echo "android_custom_package=com.draratix.android"
  # The app's assets: the stand-in core script (stubs/assets/sdk_core.min.js); packed into the apk too (-A), where
  # Robolectric's binary resources read them.
  echo "android_merged_assets=$(cd ../stubs/assets && pwd)"
} > target/test-classes/com/android/tools/test_config.properties
