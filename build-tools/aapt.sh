#!/usr/bin/env bash
# Compiles app + library (AAR) resources with aapt v1, generates R.java for the app
# and every library package, puts the AARs' classes on the class path (by unpacking
# them into target/classes), and writes Robolectric's test_config.properties.
# Called by exec-maven-plugin in generate-sources; arg 1 = ${project.basedir}.
set -euo pipefail
BASE="${1:?basedir}"
T="$BASE/target"
AARS="$T/aars"                       # AARs copied to target/aar-files by maven-dependency-plugin, unzipped here
GEN="$T/generated-sources/r"
FRAMEWORK="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
MANIFEST="$BASE/src/main/AndroidManifest.xml"
APK="$T/resources.ap_"

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$GEN" "$AARS" "$T/merged-assets" && mkdir -p "$GEN" "$AARS" "$T/classes" "$T/robolectric-config/com/android/tools" "$T/merged-assets"
for f in "$T"/aar-files/*.aar; do
  [ -f "$f" ] || continue
  n=$(basename "$f" .aar)
  mkdir -p "$AARS/$n" && unzip -qo "$f" -d "$AARS/$n"
done
# aapt v1 does not understand some aapt2-era constructs in AAR values files:
#  - <id name="x"/>                      -> <item type="id" name="x"/>
#  - <attr format="..." name="android:x"/> inside declare-styleable ("already been defined") -> drop the format
find "$AARS" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
  s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
  s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
  s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;
  s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g;
'
#  - forward references "@id/x" to ids declared later with "@+id/x" -> "@+id/x"
find "$AARS" -path '*/res/*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'

res_args=(-S "$BASE/src/main/res")
pkgs=()
# Library order matters little for us; sort for reproducibility.
for d in $(ls -d "$AARS"/*/ 2>/dev/null | sort); do
  d="${d%/}"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  if [ -f "$d/AndroidManifest.xml" ] && [ -f "$d/classes.jar" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # an R class is needed only for libraries whose code uses it (saves compiling ~40 copies of a 2 MB R.java)
    if [ -n "$p" ] && [ "$(unzip -p "$d/classes.jar" "*.class" 2>/dev/null | grep -acF "${p//.//}/R\$" || true)" != 0 ]; then
      pkgs+=("$p")
    fi
  fi
  # classes of the AAR onto the (compile and test) class path
  if [ -f "$d/classes.jar" ]; then
    (cd "$T/classes" && unzip -qo "$d/classes.jar")
  fi
  for j in "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$T/classes" && unzip -qo "$j")
  done
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$T/merged-assets/"; fi
done
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$T/merged-assets/"

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx 'com.lansavel.smartee' | paste -sd: -)

aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$MANIFEST" "${res_args[@]}" -A "$T/merged-assets" \
  -I "$FRAMEWORK" -J "$GEN" ${extra:+--extra-packages "$extra"} \
  -F "$APK"

cat > "$T/robolectric-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_merged_assets=$T/merged-assets
android_custom_package=com.lansavel.smartee
PROPS
echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs, R for com.lansavel.smartee + ${#pkgs[@]} library packages"
