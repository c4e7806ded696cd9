#!/bin/sh
# Unpacks the AARs that Maven copied, puts their classes on the class path and makes R with aapt.
# $1: target folder, $2: classes folder
set -e
target=$1; classes=$2
mkdir -p "$target/aars" "$classes" "$target/generated-sources/r"
packages=""
for aar in "$target"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aars/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$package" ] && packages="$packages:$package"
done
res=""
for d in "$target"/aars/*/res; do
    [ -d "$d" ] && res="$res -S $d"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    $( [ -d src/main/assets ] && echo "-A src/main/assets" ) \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/app.ap_" \
    --extra-packages "${packages#:}:com.belrazo.binder"
