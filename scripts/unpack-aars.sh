#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): Maven can't put an AAR on a classpath, so this unpacks
# each AAR's classes.jar into target/classes and makes the R classes of the app and its libraries with
# Debian's aapt, which WorkManager and the activity read at run time.
# Usage: unpack-aars.sh <target dir> <AndroidManifest.xml>
set -euo pipefail
target=$1
manifest=$2
rm -rf "$target/classes" "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/classes" "$target/generated-sources/r"
res=()
packages=()
for aar in "$target"/aars/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$target/classes"
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ]; then
        # Debian's aapt (API 29) knows neither <id name="x"/> nor android:lStar.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
            -e '/android:lStar/d' -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        res+=(-S "$dir/res")
    fi
done
aapt package -f -m --auto-add-overlay --non-constant-id -M "$manifest" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" "${res[@]}" \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)"
