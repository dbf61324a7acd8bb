#!/bin/sh
# Unpacks the AARs that Maven copied into target/aars (classes into target/classes, assets into
# target/merged-assets), runs aapt once over the app's and the libraries' resources to make R and
# target/app.ap_, and writes the Robolectric properties file that points at them.
set -e
base=$1
target=$2
aars=$target/aars
work=$target/aar
classes=$target/classes
assets=$target/merged-assets
gen=$target/generated-sources/r
mkdir -p "$work" "$classes" "$assets" "$gen" "$target/test-classes/com/android/tools"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$assets/"
res_args=""
packages=""
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$work/$name
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' 2>/dev/null
    done
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$assets/"
    if [ -n "$(find "$dir/res" -type f 2>/dev/null | head -n 1)" ]; then
        for values in "$dir"/res/values*/*.xml; do
            [ -f "$values" ] && sed -i 's|<id name="\([^"]*\)"[^/>]*/>|<item type="id" name="\1"/>|g' "$values"
        done
        res_args="$res_args -S $dir/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="$packages${packages:+:}$pkg"
    fi
done
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" $res_args \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F "$target/app.ap_" \
    --extra-packages "$packages"
# The project keeps its own Manifest.java.
rm -f "$gen/com/ci123/shop/mamidian/merchant/Manifest.java"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/app.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$assets
android_custom_package=com.ci123.shop.mamidian.merchant
EOF
