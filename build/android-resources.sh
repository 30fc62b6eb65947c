#!/bin/sh
# Unpacks the AARs that Maven copied (it puts none on a class path), adds their classes to the
# class paths, and builds R and the resources apk with Debian's aapt.
# Usage: android-resources.sh AAR_DIR CLASSES TEST_CLASSES GEN_DIR MANIFEST RES FRAMEWORK_APK OUT_APK
set -e
aars=$1 classes=$2 test_classes=$3 gen=$4 manifest=$5 res=$6 framework=$7 apk=$8
mkdir -p "$classes" "$test_classes" "$gen"
for aar in "$aars"/main/*.aar "$aars"/test/*.aar; do
    dir=${aar%.aar}
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    case "$aar" in "$aars"/main/*) out=$classes ;; *) out=$test_classes ;; esac
    if [ -f "$dir/classes.jar" ]; then (cd "$out" && jar xf "$dir/classes.jar"); fi
done
sources="-S $res"
packages=""
for dir in "$aars"/main/*/; do
    [ -d "$dir/res" ] && sources="$sources -S $dir/res"
    # Each library whose R.txt lists resources reads its own R class.
    if [ -s "$dir/R.txt" ]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="$packages${packages:+:}$package"
    fi
done
aapt package -f -m -J "$gen" -M "$manifest" $sources --auto-add-overlay \
    --extra-packages "$packages" -I "$framework" -F "$apk"
