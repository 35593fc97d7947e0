#!/bin/bash
# Android part of the Maven build (generate-sources): the support library's AAR classes and resources,
# R and the resource package from Debian's aapt, the native stand-ins of stubs/native, and the classpath
# file through which Robolectric finds the manifest and the resources.
set -e
base="$(cd "$(dirname "$0")" && pwd)"
target="$1"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools" "$target/native"

# AARs: classes.jar into the class output, res/ beside them for aapt.
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
  [ -e "$aar" ] || continue
  name="$(basename "$aar" .aar)"
  dir="$target/aar/$name"
  if [ ! -f "$dir/.done" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' || [ $? = 11 ]; fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra="$(IFS=:; echo "${packages[*]}")"

aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M "$base/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" ${extra:+--extra-packages "$extra"} \
  $([ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets") -I "$framework" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.garsadex.vpn.client.awork.std
EOF

# Native stand-ins: one shared library per stubs/native/<name>.c (and lib<name> links what its first line names).
java_home="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
for src in "$base"/stubs/native/*.c; do
  [ -e "$src" ] || continue
  name="$(basename "$src" .c)"
  out="$target/native/lib$name.so"
  [ "$out" -nt "$src" ] && continue
  libs="$(sed -n '1s/.*LINK:\(.*\)\*\/.*/\1/p' "$src")"
  gcc -shared -fPIC -O1 -I"$java_home/include" -I"$java_home/include/linux" -I"$base/stubs/native" \
    -o "$out" "$src" $libs
done
