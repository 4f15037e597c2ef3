#!/usr/bin/env bash
# Run by Maven in generate-sources. Does what the Android build would: puts the AARs' classes on the
# classpath, compiles the resources with Debian's aapt (target/resources.ap_, which Robolectric loads)
# and the libraries' R classes, and builds the VM stand-in stubs/libRuntime.c into target/native.
set -euo pipefail
cd "$(dirname "$0")"
t=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar-x" "$t/gen" && mkdir -p "$t/aar-x" "$t/gen" "$t/classes" "$t/test-classes" "$t/native"

res=(-S src/main/res) packages=()
for scope in compile runtime test; do
  [ -d "$t/aar/$scope" ] || continue
  out=$t/classes; [ "$scope" = test ] && out=$t/test-classes
  for aar in "$t/aar/$scope"/*.aar; do
    x=$t/aar-x/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    [ "$scope" = test ] && continue
    [ -n "$(ls -A "$x/res" 2>/dev/null)" ] && res+=(-S "$x/res")
    [ -s "$x/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
  done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
  -F "$t/resources.ap_" -J "$t/gen" --extra-packages "$extra"
# The app's own R is R.java in src/main, with its numbers pinned by res/values/public.xml.
rm -f "$t/gen/com/NormeDex/Runtime/R.java"
find "$t/gen" -name R.java -print0 | xargs -0 javac -nowarn -d "$t/classes"

jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -I "$jdk/include" -I "$jdk/include/linux" -o "$t/native/libRuntime.so" stubs/libRuntime.c
