# Makes com.mirivia.android.R from src/main/res and the AARs' resources (Debian's aapt), and the
# resource table Robolectric reads; unpacks each AAR's classes into target/classes.
set -e
T=target; mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools $T/classes
S="-S src/main/res"; P=""
for a in $T/aar/*.aar; do
  d=${a%.aar}; mkdir -p $d; (cd $d && jar xf ../$(basename $a))
  (cd $T/classes && jar xf ../../$d/classes.jar)
  [ -d $d/res ] && [ "${d##*/}" != support-compat-26.1.0 ] && S="$S -S $d/res"
  P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay --extra-packages ${P#:} -M src/main/AndroidManifest.xml $S -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.mirivia.android
EOT
