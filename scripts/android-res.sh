#!/usr/bin/env bash
# Links the app's Android resources with Debian's aapt2 (run by Maven at generate-sources).
#  - unpacks each AAR from target/aar: its classes.jar into target/classes, its res/ compiled for the link;
#  - pins the ids of the first commit's R.java files with --stable-ids;
#  - writes R for the app package, every package whose code says R. and each AAR package;
#  - writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
APP=com.wellebex.template
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/res-compiled" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/res-compiled" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

packages=()
res_args=()
for aar in "$T"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar-x/$name"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then   # exit 11: a jar with nothing but META-INF
        unzip -qq -o "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o "$T/res-compiled/$name.zip"
        res_args+=(-R "$T/res-compiled/$name.zip")
    fi
done

# Ids fixed by the first commit's R.java files.
own_r=$(find src/main/java -name R.java | sort)
stable="$T/stable-ids.txt"
: > "$stable"
for f in $own_r; do
    type=""
    while read -r line; do
        if [[ $line =~ class\ ([a-z]+)\ *\{ ]]; then
            type=${BASH_REMATCH[1]}
        elif [[ $line =~ int\ ([A-Za-z0-9_]+)\ *=\ *([0-9a-fA-Fx]+)\ *\; ]]; then
            printf '%s:%s/%s = 0x%08x\n' "$APP" "$type" "${BASH_REMATCH[1]}" "${BASH_REMATCH[2]}" >> "$stable"
        fi
    done < "$f"
done
sort -u -o "$stable" "$stable"

srcs=$(ls -d src/main/java stubs 2>/dev/null || true)
# Packages whose code uses an R that the link must write: imported, fully named or the file's own package.
own_pkgs=$(for f in $own_r; do dirname "${f#src/main/java/}" | tr / .; done)
code_pkgs=$( {
    grep -rhoE 'import com\.wellebex\.[a-z0-9_.]+\.R;' $srcs | sed 's/import //; s/\.R;//'
    grep -rhoE 'com\.wellebex\.[a-z0-9_.]+\.R\.[a-z]+\.' $srcs | sed -E 's/\.R\.[a-z]+\.$//'
    grep -rlE '(^|[^.A-Za-z0-9_])R\.[a-z]+\.[A-Za-z_]' $srcs | xargs -r grep -LE '^import .*\.R;' \
        | xargs -r -n1 dirname | sed -E 's#^(src/main/java|stubs)/##' | tr / .
} | sort -u)
for p in $code_pkgs; do
    if [ "$p" != "$APP" ] && ! grep -qx "$p" <<< "$own_pkgs"; then packages+=("$p"); fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)

aapt2 compile --dir src/main/res -o "$T/res-compiled/app.zip"
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
    "${res_args[@]}" -R "$T/res-compiled/app.zip" --auto-add-overlay \
    --java "$T/generated-sources/r" --extra-packages "$extra" \
    --stable-ids "$stable" --non-final-ids $([ -d src/main/assets ] && echo -A src/main/assets) \
    -o "$T/resources.ap_"

root=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$T/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=$APP
EOF
