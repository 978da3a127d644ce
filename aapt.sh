#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin): unpacks the AARs that maven-dependency-plugin copied
# (classes into the class folders, resources for aapt), runs aapt for R.java and the resource APK,
# and tells Robolectric where the manifest and that APK are.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
res=()
packages=com.obbenia.common
declare -A seen
for scope in main test; do
    classes=$target/classes
    [ "$scope" = test ] && classes=$target/test-classes
    mkdir -p "$classes"
    for aar in "$target/aars/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        # The test scope copies the main AARs as well.
        [ -n "${seen[$name]:-}" ] && continue
        seen[$name]=1
        dir=$target/aars/unpacked/$name
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
        done
        if [ "$scope" = main ] && [ -d "$dir/res" ]; then
            # aapt v1 does not know aapt2's <id name="x"/> shorthand.
            { grep -rlE '<id name=' "$dir/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"[^/>]*/>#<item type="id" name="\1"/>#g'
            res+=(-S "$dir/res")
            packages+=:$(grep -oE 'package="[^"]+"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        fi
    done
done
mkdir -p "$target/generated-sources/aapt" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
    -J "$target/generated-sources/aapt" -F "$target/resources.ap_"
# aapt v1 refuses the assets' Chinese file names: jar adds them, stored uncompressed so openFd works.
jar --update --no-compress --file "$target/resources.ap_" -C "$base/src/main" assets
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_custom_package=com.obbenia.catdog
EOF
