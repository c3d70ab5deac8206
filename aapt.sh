#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes (androidx.test's to
# target/test-classes), and aapt makes R for the app and every AAR from src/main/res and the AARs' res,
# packing target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
res=(-S src/main/res)
pkgs=com.aldadex.general
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-unpacked/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    fi
    out=$T/classes
    case "$name" in androidx.test*) out=$T/test-classes ;; esac
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    $( [ -n "$(ls -A src/main/assets 2>/dev/null)" ] && echo -A src/main/assets ) \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$pkgs" -J $T/generated-sources/r -F $T/resources.ap_
# the project keeps its own com.drarerio.nfog2016.Manifest
rm -f $T/generated-sources/r/com/drarerio/nfog2016/Manifest.java
