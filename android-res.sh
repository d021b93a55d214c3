#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the classes of each AAR dependency on the class path and
# makes R and target/resources.ap_ from src/main/res and the AARs' res/ with Debian's aapt.
set -e
out=target/aar-x
rm -rf "$out" target/generated-sources/r
mkdir -p "$out" target/classes target/test-classes target/generated-sources/r
res=() packages=()

# unpack AAR DEST: its classes go to DEST without overwriting, as androidx comes before support-compat.
unpack() {
    local dir="$out/$(basename "$1" .aar)"
    unzip -q -o "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -n "$jar" -d "$2"
    done
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    # support-compat's attrs clash with androidx core's; its R comes from core's same-named resources.
    if [ -d "$dir/res" ] && [[ "$1" != *support-compat* ]]; then res+=(-S "$dir/res"); fi
}

for aar in $(ls target/aar/main/*.aar | grep -v support-compat) target/aar/main/support-compat-*.aar; do
    unpack "$aar" target/classes
done
for aar in target/aar/test/*.aar; do
    [ -f "target/aar/main/$(basename "$aar")" ] || unpack "$aar" target/test-classes
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J target/generated-sources/r -F target/resources.ap_
