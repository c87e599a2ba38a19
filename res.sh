#!/usr/bin/env bash
# Makes R and the resource package with aapt, Robolectric's test_config.properties, and kapt's option file.
set -eu
t=target; mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=(); pkgs=()
for a in libs/target/aar/*.aar; do
  d=${a%.aar}
  [ -d $d/res ] && res+=(-S $d/res)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); [ -n "$p" ] && pkgs+=($p)
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
[ -d $t/generated-assets ] && assets+=(-A $t/generated-assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${assets[@]}" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.iot.inspection
P
# kapt's options, with the annotation processors from the local Maven repository ($1)
k=plugin:org.jetbrains.kotlin.kapt3
printf '%s\n' -P "$k:aptMode=stubsAndApt,$k:sources=$PWD/$t/generated-sources/kapt,$k:classes=$PWD/$t/classes,$k:stubs=$PWD/$t/kapt-stubs,$k:incrementalData=$PWD/$t/kapt-incremental,$k:apclasspath=$1/com/github/bumptech/glide/compiler/4.12.0/compiler-4.12.0.jar" > $t/kapt.args
