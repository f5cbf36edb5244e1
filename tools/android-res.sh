#!/bin/sh
# Android resource step for the plain-Maven build (run by exec-maven-plugin at generate-sources;
# can also be run by hand: tools/android-res.sh [basedir] [builddir]).
#  1. installs Debian's aapt + android-framework-res if missing (needs root or sudo)
#  2. unzips every AAR that maven-dependency-plugin copied to target/aar/{main,test}/ and
#     extracts its classes.jar (+ libs/*.jar) into target/classes resp. target/test-classes
#  3. runs aapt once over app res + all AAR res: R.java for the app package and for every AAR
#     package (--extra-packages), and the binary resource apk that Robolectric loads
set -eu
BASE=$(cd "${1:-.}" && pwd)
TARGET=${2:-$BASE/target}
FW=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$FW" ] || ! command -v unzip >/dev/null 2>&1; then
  SUDO=; [ "$(id -u)" -eq 0 ] || SUDO=sudo
  echo "android-res: installing aapt android-framework-res unzip with apt-get"
  $SUDO env DEBIAN_FRONTEND=noninteractive apt-get update -qq
  $SUDO env DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi

AAR=$TARGET/aar
mkdir -p "$TARGET/classes" "$TARGET/test-classes" "$TARGET/android" "$TARGET/generated-sources/r"

RES_ARGS=""
PKGS="com.pelterel.sipsdk"   # the SIP module reads its own R
for scope in main test; do
  out=$TARGET/classes; [ "$scope" = test ] && out=$TARGET/test-classes
  for aar in "$AAR/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    d=${aar%.aar}/
    rm -rf "$d" && unzip -qo "$aar" -d "$d"
    # aapt2-isms that aapt (v1) rejects: <id name="x"/> (-> <item type="id" .../>) and a format on
    # an android: attr in a styleable; android:lStar (API 31) is unknown to Debian's framework-res
    # (API 29): drop it from the styleable, R.java gets an alias to the library's own lStar below
    [ -d "$d"res ] && find "$d"res -path '*/values*/*.xml' -exec sed -i \
      -e '/<attr name="android:lStar"[[:space:]]*\/>/d' \
      -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
      -e 's|<attr name="\(android:[^"]*\)" format="[^"]*"|<attr name="\1"|g' \
      -e 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
      -e 's|<id name="\([^"]*\)"[[:space:]]*>[[:space:]]*</id>|<item type="id" name="\1"/>|g' {} +
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$out"
    done
    [ -d "$d"res ] && RES_ARGS="$RES_ARGS -S ${d}res"
    if [ -s "$d"R.txt ]; then   # library code references its own R class
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -n 1)
      case ":$PKGS:" in *":$p:"*) ;; *) PKGS="${PKGS:+$PKGS:}$p" ;; esac
    fi
  done
done

ASSETS=""; [ -d "$BASE/src/main/assets" ] && ASSETS="-A $BASE/src/main/assets"
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" $RES_ARGS $ASSETS \
  -I "$FW" \
  ${PKGS:+--extra-packages "$PKGS"} \
  -J "$TARGET/generated-sources/r" \
  -F "$TARGET/android/resources.ap_"
# androidx.core reads R.styleable.ColorStateListItem_android_lStar: alias it to ..._lStar
find "$TARGET/generated-sources/r" -name R.java -exec sed -i \
  's/^\([[:space:]]*\)public static final int ColorStateListItem_lStar[[:space:]]*=[[:space:]]*\([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar=\2;/' {} +
echo "android-res: R.java for the app package${PKGS:+ and $PKGS}"
