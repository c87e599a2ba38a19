#!/usr/bin/env bash
# Unpacks each AAR: its classes (and bundled jars) into target/classes, its res for aapt.
set -eu
cd target
# SmartRefreshLayout's AARs still name the support library: Jetifier turns them to AndroidX.
java -cp "$(cat jetifier.cp)" ../Jetify.java aar/refresh-*.aar
for a in aar/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d classes
  for j in $d/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d classes; done
  # Debian's aapt takes <item type="id"/>, not the <id/> form
  sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' $d/res/values*/*.xml 2>/dev/null || true
  # nor a format on the framework's own attributes, nor a forward "@id/" reference in a layout
  sed -i 's#<attr format="[^"]*" name="android:\([^"]*\)"/>#<attr name="android:\1"/>#g' $d/res/values*/*.xml 2>/dev/null || true
  sed -i 's#"@id/#"@+id/#g' $d/res/layout*/*.xml 2>/dev/null || true
done
# Kotlin finds top-level functions through the .kotlin_module files, so those stay
find classes/META-INF -type f ! -name "*.kotlin_module" -delete
