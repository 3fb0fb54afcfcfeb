#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars (JDK `jar` only): merges each
# classes.jar and libs/*.jar into target/classes (this module's jar), rewrites the aapt2-only
# <id name="x"/> in values to <item type="id" name="x"/> for Debian's aapt, and lists each AAR's
# manifest package and res folder in target/aars.txt for ../aapt.sh.
set -e
cd "$1"   # the module's target folder
[ aars.txt -nt ../pom.xml ] && exit 0
rm -rf unpacked && mkdir -p unpacked classes
: > aars.tmp
for aar in aars/*.aar; do
  [ -e "$aar" ] || continue
  dir=unpacked/$(basename "$aar" .aar)
  mkdir -p "$dir" && (cd "$dir" && jar xf "../../$aar")
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd classes && jar xf "../$j" && rm -rf META-INF/MANIFEST.MF)
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    echo "$pkg $PWD/$dir/res" >> aars.tmp
  fi
done
mv aars.tmp aars.txt
