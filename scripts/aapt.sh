#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar/{main,test} (classes into target/classes or
# target/test-classes) and runs aapt over the app's manifest, res and assets plus every AAR's res:
# R.java for the app and each library package, and target/app-res.apk for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
X=$T/aar-x
rm -rf "$X" "$T/generated-sources/aapt"
mkdir -p "$X" "$T/classes" "$T/test-classes" "$T/generated-sources/aapt"

res_args=(-S src/main/res)
packages=()
for scope in main test; do
    out=$T/classes
    if [ "$scope" = test ]; then out=$T/test-classes; fi
    for aar in "$T"/aar/$scope/*.aar; do
        [ -e "$aar" ] || continue
        d=$X/$(basename "$aar" .aar)
        unzip -q -o "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$out"; fi
        done
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
            # aapt 1 knows neither <id name="x"/> nor android:lStar (API 31).
            find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i \
                -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
                -e '/name="android:lStar"/d' {} +
            res_args+=(-S "$d/res")
        fi
    done
done

asset_args=()
[ -d src/main/assets ] && asset_args=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    "${res_args[@]}" "${asset_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$T/generated-sources/aapt" -F "$T/app-res.apk"
