#!/bin/sh
# Called by exec-maven-plugin in the generate-sources phase (see pom.xml).
#  1. unpacks every AAR that maven-dependency-plugin:copy-dependencies put in
#     target/aar-files (main) and target/test-aar-files (test-only, e.g. androidx.test:monitor),
#  2. merges each AAR's classes.jar into target/classes (main) / target/test-classes (test),
#     which is how the AAR classes get onto the compile and test classpaths,
#  3. runs Debian's aapt (v1) once: R.java for the app package and for every library
#     package (--extra-packages), plus the binary resource APK that Robolectric loads.
# Usage: android-resources.sh <project.basedir> <project.build.directory> <framework-res.apk>
set -eu
BASEDIR=$1
OUT=$2
FRAMEWORK=$3
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }

# extract <zip> <dir>: unzip if installed (fast), else the JDK's jar tool (slower, always there)
if command -v unzip >/dev/null 2>&1; then
  extract() { mkdir -p "$2" && unzip -q -o "$1" -d "$2"; }
else
  extract() { z=$(cd "$(dirname "$1")" && pwd)/$(basename "$1"); mkdir -p "$2" && (cd "$2" && jar xf "$z"); }
fi

unpack() { # <dir with *.aar> <unpack root> <classes dir>
  [ -d "$1" ] || return 0
  mkdir -p "$2" "$3"
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    rm -rf "$2/$name"
    extract "$aar" "$2/$name"
    if [ -f "$2/$name/classes.jar" ]; then
      extract "$2/$name/classes.jar" "$3"
    fi
  done
}
unpack "$OUT/aar-files" "$OUT/aar" "$OUT/classes"
unpack "$OUT/test-aar-files" "$OUT/test-aar" "$OUT/test-classes"

# AAR values.xml files are written for aapt2; two constructs in them make aapt v1 fail:
#   <id name="x"/>                        -> "Found tag id where item is expected"
#   <attr format="float" name="android:alpha"/> inside a declare-styleable
#                                          -> "Attribute "android:alpha" has already been defined"
# and one in layouts: a forward reference "@id/x" to an id declared later in the same file
#                                          -> "No resource found that matches the given name"
# (aapt v1 needs "@+id/x" there; "@+id/" is valid anywhere an "@id/" is).
grep -rlE '<id name=|<attr format="[^"]*" name="android:|"@id/' "$OUT/aar" --include='*.xml' 2>/dev/null |
  xargs -r sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
                  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
                  -e 's#"@id/#"@+id/#g'

# -S: the app's res first (highest priority), then each main AAR's res as an overlay.
# --extra-packages: every library whose R.txt is non-empty gets its own R class
# (library classes.jar files reference <lib package>.R, which AARs do not ship).
set -- -S "$BASEDIR/src/main/res"
extra=""
for dir in "$OUT"/aar/*/; do
  dir=${dir%/}
  [ -d "$dir/res" ] && set -- "$@" -S "$dir/res"
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    extra="${extra:+$extra:}$pkg"
  fi
done

rm -rf "$OUT/generated-sources/aapt"
mkdir -p "$OUT/generated-sources/aapt"
[ -d "$BASEDIR/src/main/assets" ] && set -- "$@" -A "$BASEDIR/src/main/assets"
# the older generation's classes import com.renneza.security.lite.R
extra="$extra:com.renneza.security.lite"

aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "$@" \
  --extra-packages "$extra" \
  -J "$OUT/generated-sources/aapt" \
  -F "$OUT/app-resources.apk"
