#!/bin/bash
# Generates the app's sources and test config (app module, generate-sources), given the app module's folder:
# - Debian's aapt (v1) on the app's resources, app res first, then each AAR's (../build/android-libs/target/aars.txt):
#   R classes of the app and of every AAR package into target/generated-sources/r, resources and assets into
#   target/resources.ap_;
# - androidx.databinding.DataBindingComponent, which the data-binding compiler generates in each app (empty: the app
#   has no binding layouts);
# - Robolectric's com/android/tools/test_config.properties.
set -e
root=$(cd "$1/.." && pwd); t=$1/target; main=$root/src/main
res=(); pkgs=
while read -r pkg dir; do res+=(-S "$dir"); pkgs=$pkgs${pkgs:+:}$pkg; done < "$root/build/android-libs/target/aars.txt"
mkdir -p "$t/generated-sources/r/androidx/databinding" "$t/generated-test-resources/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  -S "$main/res" "${res[@]}" -A "$main/assets" -J "$t/generated-sources/r" --extra-packages "$pkgs" \
  --output-text-symbols "$t" -F "$t/resources.ap_"
printf 'package androidx.databinding;\n\npublic interface DataBindingComponent {\n}\n' \
  > "$t/generated-sources/r/androidx/databinding/DataBindingComponent.java"
printf '%s\n' "android_merged_manifest=$main/AndroidManifest.xml" "android_resource_apk=$t/resources.ap_" \
  "android_custom_package=cn.selmedor.eyefocus" > "$t/generated-test-resources/com/android/tools/test_config.properties"
