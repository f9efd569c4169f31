#!/usr/bin/env bash
# Android part of the Maven build (generate-sources): unpacks the AARs that maven-dependency-plugin
# copied, zips the bundled micro-app into the assets, and runs aapt once to make R for the app and the
# libraries (same ids) and the resource package Robolectric loads.
# Arguments: project dir, build dir, framework-res.apk.
set -euo pipefail
base=$1
out=$2
framework=$3

ex=$out/aar-unpacked
rm -rf "$ex" "$out/generated-sources/r" "$out/merged-assets"
mkdir -p "$ex" "$out/classes" "$out/test-classes" "$out/generated-sources/r" "$out/android" \
    "$out/merged-assets" "$out/native"

res_args=()
packages=com.baidu.ocrcollection.lib
for aar in "$out"/aars/main/*.aar; do
    dir=$ex/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$out/classes" -x 'META-INF/*' 2> >(grep -v '^caution' >&2)
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 does not read two aapt2-era forms: <id name=".."/> and format on android: attrs.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
            -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
            -e 's/<attr name="android:\([^"]*\)" format="[^"]*"/<attr name="android:\1"/g' {} +
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
done
for aar in "$out"/aars/test/*.aar; do
    [ -f "$aar" ] || continue
    dir=$ex/test-$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$out/test-classes" -x 'META-INF/*' 2> >(grep -v '^caution' >&2)
done

cp -r "$base"/src/main/assets/. "$out/merged-assets/" 2>/dev/null || true
if [ -d "$base/src/main/widget" ]; then
    (cd "$base/src/main" && jar --create --no-manifest --file "$out/merged-assets/widget.zip" widget)
fi

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res_args[@]}" -A "$out/merged-assets" \
    --extra-packages "$packages" -J "$out/generated-sources/r" \
    --output-text-symbols "$out/android" -F "$out/android/resources.ap_"
