#!/bin/sh
# Run by Maven at generate-sources: unpacks each AAR, puts its classes into target/classes
# (on the compile and test class paths) and runs aapt over the app's and the AARs' resources,
# making R for the app and for each library package, and target/resources.ap_ for Robolectric.
set -e
mkdir -p target/aars target/classes target/generated-sources/r
res=''; pkgs=''
for a in target/aar-deps/*.aar; do
  d=target/aars/$(basename "$a" .aar)
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$a" -d "$d"; }
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qqo "$j" -d target/classes -x 'META-INF/*' || [ $? -eq 11 ]; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([a-zA-Z0-9_.]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
assets=''; [ -d src/main/assets ] && assets='-A src/main/assets'
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  $assets -I "$1" -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages "${pkgs#:}"
