#!/usr/bin/env bash
# Build step (Maven generate-sources): unpacks the AARs, copies src/main/java less the files on
# build/left-out.txt (or the list given) into <build dir>/java-src (both compilers read it), makes R and the resource table
# with Debian's aapt, writes BuildConfig and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=${1:-$base/target}
leftout=${2:-build/left-out.txt}
rm -rf $t/aar-unpacked $t/java-src $t/generated-sources/r
mkdir -p $t/aar-unpacked $t/java-src $t/generated-sources/r $t/classes $t/test-classes/com/android/tools

# Sources less the left-out list
comm -23 <(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort) \
         <(sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' "$leftout" | sort) \
  | (cd src/main/java && xargs -r cp --parents -t "$t/java-src")

# AARs: classes into target/classes (test-only ones into target/test-classes), res and packages for aapt
res_args=()
pkgs=()
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar-unpacked/$name
  unzip -q -o "$aar" -d "$dir"
  out=$t/classes
  [ -e "$t/aars-main/$name.aar" ] || out=$t/test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d "$out" -x 'META-INF/*' >/dev/null 2>&1 || true
  done
  if [ "$out" = "$t/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)

# Assets: the app's and the AARs' in one folder
rm -rf $t/assets && mkdir -p $t/assets
[ -d src/main/assets ] && cp -r src/main/assets/. $t/assets/
for dir in $t/aar-unpacked/*/assets; do
  [ -d "$dir" ] && cp -rn "$dir"/. $t/assets/
done
assets=(-A $t/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra"

# BuildConfig, as the Android build writes it
code=$(grep -o 'android:versionCode="[^"]*"' src/main/AndroidManifest.xml | cut -d'"' -f2)
vname=$(grep -o 'android:versionName="[^"]*"' src/main/AndroidManifest.xml | cut -d'"' -f2)
cat > $t/generated-sources/r/com/mivelor/zodiac/BuildConfig.java <<JAVA
package com.mivelor.zodiac;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mivelor.zodiac";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = $code;
  public static final String VERSION_NAME = "$vname";
}
JAVA

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.mivelor.zodiac
PROPS
