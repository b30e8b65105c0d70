#!/bin/sh
# Run by Maven (generate-sources): unpacks the AARs that copy-dependencies put in target/aar,
# puts their classes on the class path (target/classes), makes R and the resource package with
# Debian's aapt, and tells Robolectric where they are (test_config.properties).
set -e
t=target
res="-S src/main/res"
pkgs=
for a in $(find $t/aar -name '*.aar'); do
  d=${a%.aar}
  rm -rf "$d"
  unzip -qo "$a" -d "$d"
  unzip -qo "$d/classes.jar" -d $t/classes -x '*/R.class' '*/R$*.class'
  [ -d "$d/res" ] && res="$res -S $d/res"
  if [ -s "$d/R.txt" ]; then
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk $res \
  --extra-packages "${pkgs#:}" -J $t/generated-sources/r -F $t/app.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/app.ap_
android_custom_package=com.solvator.solvator
END
