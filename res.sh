#!/bin/bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and links all resources
# (the app's and each library's) with Debian's aapt into R classes and target/resources.ap_.
# With R_ONLY=DIR it only writes the R classes into DIR (the AARs already unpacked).
set -euo pipefail
cd "$(dirname "$0")"
t=target; S=(-S src/main/res); pk=(com.brivibex.elstat)
[ -n "${R_ONLY:-}" ] || { rm -rf $t/aar-x; mkdir -p $t/aar-x $t/classes $t/generated-sources/r $t/test-classes/com/android/tools; }
for a in $t/aar/*.aar; do
  d=$t/aar-x/$(basename $a .aar)
  if [ -z "${R_ONLY:-}" ]; then
    mkdir -p $d; unzip -qo $a -d $d
    [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $t/classes -x 'META-INF/*' || true
  fi
  [ -d $d/res ] && [ -n "$(ls -A $d/res)" ] && S+=(-S $d/res)
  pk+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
extra=$(IFS=:; echo "${pk[*]}")
fw=/usr/share/android-framework-res/framework-res.apk
if [ -n "${R_ONLY:-}" ]; then
  exec aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" -I $fw -J "$R_ONLY" --extra-packages "$extra"
fi
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" "${A[@]}" \
  -I $fw -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.brivibex.elstat.live.oem
P
