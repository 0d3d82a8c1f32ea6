#!/usr/bin/env bash
# Build step, run by Maven: unpacks each AAR's classes into target/classes (Maven can't put an AAR on a
# classpath) and makes the app's and libraries' R classes with Debian's aapt.
# Usage: unpack-aars.sh <target dir> <AndroidManifest.xml>
set -euo pipefail
target=$1
rm -rf "$target/classes" "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/classes" "$target/generated-sources/r"
res=()
packages=()
for aar in "$target"/aars/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d "$target/classes"
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ]; then
        # Debian's aapt (API 29) knows neither <id name="x"/> nor android:lStar.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
            -e '/android:lStar/d' -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        res+=(-S "$dir/res")
    fi
done
aapt package -f -m --auto-add-overlay --non-constant-id -M "$2" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" "${res[@]}" \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)"
