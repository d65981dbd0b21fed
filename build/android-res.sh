#!/usr/bin/env bash
# Unpacks AAR dependencies (copied by maven-dependency-plugin into target/aar/{main,test})
# and runs Debian's aapt (v1) to produce R.java + a binary resource apk for Robolectric.
# Usage: android-res.sh <basedir> <app-package>
set -euo pipefail
BASE="$1"; APP_PKG="$2"
T="$BASE/target"
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
AAPT="${AAPT:-aapt}"
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

# Rewrites the aapt2-only constructs that aapt v1 rejects in newer AARs' values files.
sanitize_res() {
  # aapt2-only <macro> resources (material >= 1.7) are inlined
  if grep -rqs '<macro ' "$1"; then python3 "$(dirname "$0")/expand-macros.py" "$1"; fi
  # resources for API > 29 may name framework resources that the Android 10 framework-res.apk lacks
  find "$1" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?$' -exec rm -rf {} +
  find "$1" -path '*/values*/*.xml' -type f -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]+)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar"/>#g' \
    -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
    -e 's#<font name="([^"]+)">([^<]*)</font>#<item type="font" name="\1">\2</item>#g'
  # android:lStar (API 31, androidx.core >= 1.7) is unknown to the Android 10 framework-res.apk:
  # drop it from color state lists; R.styleable.ColorStateListItem_android_lStar is kept through the
  # app attribute "android_lStar" declared in the generated compat res (never set, so lStar is ignored)
  find "$1" -name '*.xml' -type f -not -path '*/values*' -print0 | xargs -0 -r sed -i -E 's#[[:space:]]android:lStar="[^"]*"##g'
  # aapt2 accepts @id/x before x is declared; aapt v1 needs @+id/x
  find "$1" -name '*.xml' -type f -not -path '*/values*' -print0 | xargs -0 -r sed -i -E 's#="@id/#="@+id/#g'
}

# AARs built against the old support library (android.support.*) are rewritten to androidx with
# Jetifier (com.android.tools.build.jetifier:jetifier-processor, run from build/jetifier).
jetify_if_needed() { # $1 = aar; prints the AAR to use
  local aar="$1" tmp out
  if [ "${JETIFY:-1}" = 0 ]; then echo "$aar"; return; fi
  tmp="$(mktemp -d)"
  unzip -q -o "$aar" classes.jar -d "$tmp" 2>/dev/null || true
  # (no grep -q in these pipes: under pipefail an early grep exit fails the pipe with SIGPIPE)
  if { [ -f "$tmp/classes.jar" ] && unzip -p "$tmp/classes.jar" | grep -a 'android/support/' >/dev/null; } \
     || unzip -p "$aar" 'res/*' 2>/dev/null | grep -a '<android\.support\.' >/dev/null; then
    out="$T/aar-jetified/$(basename "$aar")"
    if [ ! -f "$out" ] || [ "$aar" -nt "$out" ]; then
      mkdir -p "$T/aar-jetified"
      [ -s "$T/jetifier.cp" ] || mvn -B -q ${MAVEN_REPO_LOCAL:+-Dmaven.repo.local="$MAVEN_REPO_LOCAL"} -f "$BASE/build/jetifier/pom.xml" dependency:build-classpath \
          -Dmdep.outputFile="$T/jetifier.cp" >&2
      echo "jetifying $(basename "$aar")" >&2
      java -cp "$(cat "$T/jetifier.cp")" "$BASE/build/jetifier/Jetify.java" "$aar" "$out" >&2
    fi
    aar="$out"
  fi
  rm -rf "$tmp"
  echo "$aar"
}

unpack() { # $1 = main|test, $2 = classes output dir
  local kind="$1" out="$2" aar name dir
  mkdir -p "$out"
  for aar in "$T/aar/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    name="$(basename "$aar" .aar)"
    # test scope: only the AARs that are not already main dependencies
    [ "$kind" = test ] && [ -e "$T/aar/main/$name.aar" ] && continue
    dir="$T/aars/$kind/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -q -o "$(jetify_if_needed "$aar")" -d "$dir"
      [ "$kind" = main ] && [ -d "$dir/res" ] && sanitize_res "$dir/res"
    fi
    # library classes (and any jars bundled under libs/) go straight onto the class path dir
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$out"; fi
    done
  done
}
unpack main "$T/classes"
unpack test "$T/test-classes"

# resource dirs and packages of every (main) library
RES_ARGS=(); PKGS=()
for dir in "$T/aars/main"/*/; do
  dir="${dir%/}"
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && PKGS+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
done
EXTRA=""
if [ ${#PKGS[@]} -gt 0 ]; then EXTRA="$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)"; fi

GEN="$T/generated-sources/r"
rm -rf "$GEN"; mkdir -p "$GEN"
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
APPRES=(); [ -d "$BASE/src/main/res" ] && APPRES=(-S "$BASE/src/main/res")
COMPAT="$T/generated-res/compat"
mkdir -p "$COMPAT/values"
cat > "$COMPAT/values/aapt1_compat_attrs.xml" <<XML
<?xml version="1.0" encoding="utf-8"?>
<resources>
    <attr name="android_lStar" format="float"/>
</resources>
XML
set -x
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${APPRES[@]}" "${RES_ARGS[@]}" -S "$COMPAT" "${ASSETS[@]}" \
  -I "$FRAMEWORK_RES" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -J "$GEN" -F "$T/resources.ap_"
set +x

# Robolectric (4.x) reads com/android/tools/test_config.properties from the test class path
CFG="$T/generated-test-resources/com/android/tools"
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
