#!/usr/bin/env bash
# Called by Maven in generate-sources: unpacks the AARs that the dependency plugin copied,
# puts their classes on the class paths, makes R with Debian's aapt from the app's and the
# libraries' resources, and tells Robolectric where the manifest and the resources are.
# Usage: build-android.sh <project dir> <target dir> <framework-res.apk>
set -euo pipefail
base=$1 target=$2 framework=$3
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework is missing: apt-get install -y android-framework-res" >&2; exit 1; }

unpack() { # <aar folder> <classes folder>
    local from=$1 classes=$2
    mkdir -p "$classes"
    for aar in "$from"/*.aar; do
        [ -e "$aar" ] || continue
        local dir="$target/aar-unpacked/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
        done
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
        fi
        local pkg
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && packages+=("$pkg")
    done
}

res_args=() packages=()
unpack "$target/aar" "$target/classes"
res_args_main=("${res_args[@]}") packages_main=("${packages[@]}")
unpack "$target/aar-test" "$target/test-classes"

stub_res=()
# The form stand-in (stubs/) has resources of its own under its own package.
[ -d "$base/stubs/res" ] && stub_res=(-S "$base/stubs/res") && packages_main+=(com.github.dkharrat.nexusdialog)
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages_main[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${stub_res[@]}" "${res_args_main[@]}" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.zendatro.wamachinga
EOF
