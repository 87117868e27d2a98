#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, builds the resource apk and R classes with
# Debian's aapt, and builds the empty native libraries that the Mars stand-in loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/native src/main/assets
res=(); pkgs=(com.yixia.sharelibrary)
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
    case "$name" in
        *.monitor|*.espresso-idling-resource) out=$T/test-classes ;;
        *) out=$T/classes ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
    if [ "$out" = "$T/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $T/resources.apk
# com.valvivio.statistics keeps its own R (its ids are pinned in res/values/public.xml)
rm -rf $T/generated-sources/r/com/valvivio
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.yixia.homelibrary
PROPS
if [ ! -f $T/native/libmarsxlog.so ]; then
    echo > $T/native/empty.c
    gcc -shared -fPIC -o $T/native/libstlport_shared.so $T/native/empty.c
    gcc -shared -fPIC -o $T/native/libmarsxlog.so $T/native/empty.c
fi
