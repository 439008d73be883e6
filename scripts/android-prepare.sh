#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): unpacks the AARs that
# maven-dependency-plugin copied to target/aars, puts their classes on the class path
# (target/classes, test AARs in target/test-classes), and runs Debian's aapt over the app's
# resources and the AARs' resources to make R.java and the resource APK that Robolectric reads.
# Usage: android-prepare.sh <target dir> <framework-res.apk>
set -euo pipefail
T=$1
FRAMEWORK=$2
BASE=$(cd "$(dirname "$0")/.." && pwd)
UNPACKED=$T/aars/x
mkdir -p "$UNPACKED" "$T/classes" "$T/test-classes" "$T/generated-sources/aapt" "$T/gen-res/values"

# aapt 1 does not read some aapt2-era idioms: fix them in a copy of a res folder
fix_res() { # $1 = source res dir, $2 = destination
  rm -rf "$2"; cp -r "$1" "$2"
  find "$2" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]+")\s+format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*"\s+(name="android:[^"]+")#<attr \1#g'
}

# every @+id of a res folder, declared up front, so that a layout may name @id/x before @+id/x
declare_ids() { # $1 = res dir, $2 = output file
  { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
    { grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$1" || true; } | sed 's#@+id/##' | sort -u |
      sed 's#.*#    <item type="id" name="&"/>#'
    echo '</resources>'; } > "$2"
}

unpack() { # $1 = aar, $2 = classes destination
  local name dir
  name=$(basename "$1" .aar); dir=$UNPACKED/$name
  if [ ! -f "$dir/.done" ] || [ "$1" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dir/classes"; fi
    done
    if [ -d "$dir/classes" ]; then
      rm -f "$dir"/classes/META-INF/*.SF "$dir"/classes/META-INF/*.RSA "$dir"/classes/META-INF/*.DSA
      # a library still built on the support library gets AndroidX names, as jetifier does
      case "$name" in
        androidx.*) ;;
        *) if grep -rlq --include='*.class' 'android/support/v[47]/\|android/support/design/' "$dir/classes"; then
             java "$(dirname "$0")/Jetify.java" "$dir/classes"
           fi ;;
      esac
      cp -r "$dir/classes/." "$2/"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      fix_res "$dir/res" "$dir/res-fixed"
      mkdir -p "$dir/res-fixed/values"
      declare_ids "$dir/res-fixed" "$dir/res-fixed/values/zz_declared_ids.xml"
    fi
    touch "$dir/.done"
  fi
}

RES_ARGS=()
PACKAGES=()
for aar in "$T"/aars/main/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/aars/main/*.aar; do
  dir=$UNPACKED/$(basename "$aar" .aar)
  if [ -d "$dir/res-fixed" ]; then
    RES_ARGS+=(-S "$dir/res-fixed")
    pkg=$(grep -oE 'package="[^"]+"' "$dir/AndroidManifest.xml" | head -1 | sed -E 's/package="([^"]+)"/\1/')
    # an R class is needed only where some library class uses that library's R (answer kept)
    if [ ! -f "$dir/.uses-r" ]; then
      if grep -rlq --include='*.class' "${pkg//.//}/R\\$" "$T/classes" 2>/dev/null; then
        echo yes > "$dir/.uses-r"; else echo no > "$dir/.uses-r"; fi
    fi
    if [ "$(cat "$dir/.uses-r")" = yes ]; then PACKAGES+=("$pkg"); fi
  fi
done
for aar in "$T"/aars/test/*.aar; do # the test scope lists the main AARs too
  if [ ! -f "$T/aars/main/$(basename "$aar")" ]; then unpack "$aar" "$T/test-classes"; fi
done

declare_ids "$BASE/src/main/res" "$T/gen-res/values/zz_declared_ids.xml"
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")

rm -rf "$T/generated-sources/aapt"; mkdir -p "$T/generated-sources/aapt"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" -S "$T/gen-res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/aapt" \
  ${EXTRA:+--extra-packages "$EXTRA"} -F "$T/resources.ap_"
