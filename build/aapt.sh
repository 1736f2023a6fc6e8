#!/bin/bash
# Links the app's resources with those of the AARs (Debian's aapt v1), writes R.java for the app and
# every AAR package, unzips each AAR's classes into target/classes and tells Robolectric where the
# resource APK and manifest are.
set -e
T=target
mkdir -p $T/aar-res $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
extra=com.lannera.point
resargs=""
for a in $T/aars/*.aar; do
  d=$T/aar-res/$(basename "$a" .aar)
  rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$a" -d "$d" classes.jar 'res/*' AndroidManifest.xml 2>/dev/null || true
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  if [ -d "$d/res" ]; then
    # aapt v1 reads no <id name=".."/> tags in values
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"[^>]*/>#<item type="id" name="\1"/>#g' {} +
    resargs="$resargs -S $d/res"
    extra="$extra:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $resargs \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.apk
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=com.pro.fitness.point
PROPS
