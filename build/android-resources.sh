#!/bin/bash
# Unzips each AAR that copy-dependencies put in $1/aars (classes into $1/classes, res for aapt),
# then has Debian's aapt build the resource table and R classes for the app and every library.
set -e
out="$1"; framework="$2"; root="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$out/classes" "$out/exploded" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res=(); packages="com.zopim.android.sdk"
for aar in "$out"/aars/*.aar; do
    name="$(basename "$aar" .aar)"; dir="$out/exploded/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$out/classes"
        done
    fi
    package="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    [ -n "$package" ] && packages="$packages:$package"
    # ultimaterecyclerview's attrs clash with swipelayout's
    case "$name" in *ultimaterecyclerview*) continue ;; esac
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" -A "$root/src/main/assets" \
    -I "$framework" --extra-packages "$packages"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.quamerix.lockapp.aos.aos
PROPS
excluded="$(grep -c '<exclude>' "$root/pom.xml" || true)"
echo "Compile exclusions still carried: $excluded"
grep '<exclude>' "$root/pom.xml" | sed 's/ *<\/*exclude>//g; s/^/  /' || true
