#!/usr/bin/env bash
# Called by Maven (generate-sources) with the framework-res.apk to link against.
# Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes.jar (and
# libs/*.jar) into target/classes, their res into aapt2's compiled form. Then links the app's and the
# AARs' resources into target/resources.ap_ (read by Robolectric) and writes the library packages'
# R classes to target/generated-sources/r. The app's own R.java is the committed one:
# src/main/res/values/public.xml pins its ids.
set -euo pipefail
framework=$1
t=target
rm -rf $t/aar $t/res-compiled $t/generated-sources/r
mkdir -p $t/aar $t/res-compiled $t/classes $t/generated-sources/r
packages=()
overlays=()
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d $t/classes
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o $t/res-compiled/$name.zip
    overlays+=(-R $t/res-compiled/$name.zip)
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
aapt2 compile --dir src/main/res -o $t/res-compiled/app.zip
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o $t/resources.ap_ -I "$framework" --manifest src/main/AndroidManifest.xml \
  --java $t/generated-sources/r --extra-packages "$extra" --auto-add-overlay \
  "${overlays[@]}" -R $t/res-compiled/app.zip
rm $t/generated-sources/r/com/melvotix/bbaodandroid/R.java
