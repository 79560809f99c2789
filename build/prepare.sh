#!/bin/bash
# Runs in Maven's generate-sources phase with the build class path (jetifier included) as $1.
# Puts the classes of the AARs in target/aars on the class path (target/classes, test-only ones in
# target/test-classes), links all their res/ folders with the app's into one resource APK, and
# writes R for the app and for every library package, plus Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
W=$T/android
rm -rf "$W" "$T/generated-sources/r"
mkdir -p "$W/aar" "$W/jetified" "$W/res" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

packages=()
overlays=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    x=$W/aar/$name
    unzip -qq "$aar" -d "$x"
    # material-dialogs and materialprogressbar are built on the old support library: rewrite them to AndroidX first.
    if [[ $name == com.afollestad.* || $name == me.zhanghai.* ]]; then
        java -cp "$1" build/Jetify.java "$aar" "$W/jetified/$name.aar"
        rm -rf "$x"
        unzip -qq "$W/jetified/$name.aar" -d "$x"
    fi
    out=$T/classes
    [[ $name == androidx.test.* ]] && out=$T/test-classes
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
        # Exit code 11: the jar has no META-INF to leave out.
        [ ! -f "$jar" ] || unzip -qq -o "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]
    done
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    if [ -d "$x/res" ]; then
        # The framework here is API 29: drop folders for API 30 and above, the android:lStar
        # attribute, and resource macros (each @macro/ reference takes the macro's value).
        rm -rf "$x"/res/*-v3[0-9]*
        sed -i '/<attr name="android:lStar"\/>/d' "$x"/res/values/values.xml 2>/dev/null || true
        if grep -q '<macro ' "$x/res/values/values.xml" 2>/dev/null; then
            sed -n 's/.*<macro name="\([^"]*\)">\([^<]*\)<\/macro>.*/s|@macro\/\1"|\2"|g;s|@macro\/\1<|\2<|g/p' \
                "$x/res/values/values.xml" > "$W/macros.sed"
            sed -i '/<macro /d' "$x/res/values/values.xml"
            grep -rl '@macro/' "$x/res" | xargs -r sed -i -f "$W/macros.sed"
        fi
        aapt2 compile --dir "$x/res" -o "$W/res/$name.zip"
        overlays+=(-R "$W/res/$name.zip")
    fi
done

aapt2 compile --dir src/main/res -o "$W/res/app.zip"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx 'apps.syrupy.vibration' | paste -sd:)
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
    --java "$T/generated-sources/r" --extra-packages "$extra" \
    "${overlays[@]}" -R "$W/res/app.zip" -o "$W/resources.apk"

# AppCompat reads the lStar index under the framework attribute's name too.
find "$T/generated-sources/r" -name R.java -exec \
    sed -i 's/^\( *public static \(final \)\?int ColorStateListItem_\)lStar=\([0-9]*\);/&\n\1android_lStar=\3;/' {} +

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$W/resources.apk
android_custom_package=apps.syrupy.vibration
EOF
