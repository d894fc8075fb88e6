#!/bin/bash
# Run by Maven (antrun, generate-sources): unpacks the AARs, compiles and links every resource with
# Debian's aapt2 into target/resources.apk and R, and writes Robolectric's test config.
# Arguments: the app's AARs and the tests' AARs, each a ':'-separated list.
set -e
T=target
rm -rf $T/aar $T/flat
mkdir -p $T/aar $T/flat $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

# unpack AARS CLASSES_DIR: classes.jar into CLASSES_DIR, res/ compiled into target/flat.
unpack() {
  for a in $(echo "$1" | tr : ' '); do
    n=$(basename "$a" .aar)
    mkdir -p $T/aar/$n
    unzip -qo "$a" -d $T/aar/$n
    if [ -f $T/aar/$n/classes.jar ]; then unzip -qo $T/aar/$n/classes.jar -d "$2" -x 'META-INF/*'; fi
    if [ -d $T/aar/$n/res ]; then aapt2 compile --dir $T/aar/$n/res -o $T/flat/lib-$n.zip; fi
  done
}
unpack "$1" $T/classes
unpack "$2" $T/test-classes

# androidx.core's resources keep the numbers that src/main/java/androidx/core/R.java holds.
awk '/static final class/ {t=$5} /public static final int [A-Za-z_0-9]+ = [0-9]+;/ {n=$5; v=$7; sub(";","",v); if (t=="style") gsub("_",".",n); if (t!="styleable") printf "com.syrolia.gnsstool:%s/%s = 0x%08x\n", t, n, v}' \
  src/main/java/androidx/core/R.java > $T/stable-ids.txt

aapt2 compile --dir src/main/res -o $T/flat/app.zip
libs=""
for z in $T/flat/lib-*.zip; do libs="$libs -R $z"; done
# The app's resources go last, so they win over the libraries'.
aapt2 link -o $T/resources.apk -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --auto-add-overlay --stable-ids $T/stable-ids.txt $libs -R $T/flat/app.zip \
  --extra-packages androidx.appcompat:com.google.android.material:androidx.cardview:androidx.coordinatorlayout:androidx.recyclerview:androidx.transition \
  --java $T/generated-sources/r

printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.syrolia.gnsstool\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.apk" > $T/test-classes/com/android/tools/test_config.properties
