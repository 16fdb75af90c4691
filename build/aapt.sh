#!/bin/bash
# Unpacks the AARs that Maven copied to <build dir>/aars, puts their classes in <build dir>/classes and
# builds R and the resource table with Debian's aapt, then tells Robolectric where they are.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=()
packages=(it.slyce.messaging)
for aar in $T/aars/*.aar; do
    dir=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -s "$dir/R.txt" ] && [ "$package" != androidx.cardview ]; then
        packages+=("$package")
    fi
done
# Robolectric's androidx.test monitor, for the tests only
for aar in $T/test-aars/*.aar; do
    unzip -qo "$aar" classes.jar -d $T/test-aars
    unzip -qo $T/test-aars/classes.jar -d $T/test-classes -x 'META-INF/*'
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(realpath $T/resources.ap_)
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=cyriro.com.tr.vwtasatis
android_merged_assets=$(pwd)/src/main/assets
PROPS
