#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the Android libraries (aar) for javac and Robolectric,
# makes R and target/resources.ap_ with Debian's aapt, and sets up the ffmpeg program.
set -euo pipefail
target=$1
classes=$target/classes test_classes=$target/test-classes gen=$target/generated-sources/r
mkdir -p "$classes" "$test_classes" "$gen"

unpack() {  # unpack <aar dir> <classes dir>
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        fi
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/*'
    done
}
unpack "$target/aars" "$classes"
unpack "$target/test-aars" "$test_classes"

res_args=() packages=()
for dir in "$target"/aars/*/; do
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")

rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/resources.ap_" \
    --extra-packages "$extra"

# ffmpeg 4.2.2 and ffprobe with their libraries, from the org.bytedeco jar (RPATH $ORIGIN).
bin=$(find "$target/ffmpeg-jar" -type f -name ffmpeg | head -n 1)
if [ -n "$bin" ] && [ ! -x "$target/ffmpeg/ffmpeg" ]; then
    mkdir -p "$target/ffmpeg"
    cp -a "$(dirname "$bin")"/. "$target/ffmpeg/"
    chmod +x "$target/ffmpeg/ffmpeg" "$target/ffmpeg/ffprobe"
fi
