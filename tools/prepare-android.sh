#!/bin/bash
# Usage: prepare-android.sh <basedir> <framework-res.apk>
# 0) copy src/main/java to target/main-src, leaving out the files named in build-exclude.txt (or $BUILD_EXCLUDE)
# 1) put every unpacked aar's classes.jar (+ libs/*.jar) into target/classes (compile/test classpath)
# 2) aapt: R.java for app + all library packages, and target/resources.ap_ for Robolectric
set -euo pipefail
BASE=$1; FW=$2
EXCLUDE=${BUILD_EXCLUDE:-$BASE/build-exclude.txt}
T=$BASE/target; AARS=$T/aars; OUT=$T/classes; RGEN=$T/generated-sources/r; SRC=$T/main-src
mkdir -p "$OUT" "$RGEN" "$AARS"
rm -rf "$SRC"; cp -r "$BASE/src/main/java" "$SRC"
{ grep -v '^\s*\(#\|$\)' "$EXCLUDE" || true; } | while read -r f; do rm -f "$SRC/$f"; done
for a in "$T"/aar-files/*.aar; do n=$(basename "$a" .aar); [ -d "$AARS/$n" ] && continue
  unzip -qo "$a" -d "$AARS/$n"
  # aapt (v1) compatibility rewrites of aapt2-era value resources:
  #  <id name="x"/>  -> <item type="id" name="x"/>          (lifecycle 2.3+, savedstate 1.1+)
  #  <attr format="f" name="android:x"/> -> <attr name="android:x"/>  (constraintlayout 2.x styleables)
  find "$AARS/$n/res" -path '*/values*/*.xml' -exec sed -i -E \
     -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
     -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} + 2>/dev/null || true
  #  forward @id/x references inside one layout (aapt2 allows, aapt1 not) -> @+id/x   (material 1.4 timepicker)
  find "$AARS/$n/res" -path '*/layout*/*.xml' -exec sed -i -e 's#="@id/#="@+id/#g' {} + 2>/dev/null || true
done
resdirs=(); pkgs=()
for d in "$AARS"/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/MANIFEST.MF' -d "$OUT"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/MANIFEST.MF' -d "$OUT"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    resdirs+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
# R classes of the app's own library packages (naonpasslib, framework) + every aar with resources
pkgs+=(com.cyvotec.naonpasslib com.cyvotec.framework)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  --min-sdk-version 21 --target-sdk-version 29 \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${resdirs[@]}" "${ASSETS[@]}" \
  -I "$FW" \
  --extra-packages "$extra" \
  -J "$RGEN" -F "$T/resources.ap_"
