#!/bin/bash
# android-res.sh BASEDIR BUILDDIR EXTRA_PACKAGES(colon-separated)
# Explodes the AARs copied by maven-dependency-plugin, puts their classes on the class path
# (main AARs -> target/classes, test AARs -> target/test-classes), links all res/ with aapt v1
# against the framework-res.apk of Debian's android-framework-res, generates R.java for the app,
# the extra app packages and every AAR package, and writes Robolectric's test_config.properties.
set -euo pipefail
base=$1 out=$2 extra=$3
aar=$out/aar
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw not found: apt-get install -y android-framework-res" >&2; exit 1; }

res=(-S "$base/src/main/res")
pkgs=()
[ -n "$extra" ] && pkgs+=("$extra")
for scope in main test; do
  dest=$out/classes; [ "$scope" = test ] && dest=$out/test-classes
  mkdir -p "$dest"
  for f in "$aar/$scope"/*.aar; do
    [ -e "$f" ] || continue
    d=${f%.aar}
    rm -rf "$d" && mkdir -p "$d" && unzip -qq -o "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      rm -rf "$d/x" && unzip -qq -o "$j" -d "$d/x" && rm -rf "$d/x/META-INF" && cp -R "$d/x/." "$dest/"
    done
    if [ "$scope" = main ]; then
      if [ -d "$d/res" ]; then
        res+=(-S "$d/res")
        # aapt2-only syntax: <id name="x"/> -> <item type="id" name="x"/> (aapt v1 knows only the latter)
        find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
      fi
      # an R class is needed for every AAR that declares resources (non-empty R.txt)
      if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
      fi
    fi
  done
done

gen=$out/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen" "$out/android"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I "$fw" -J "$gen" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$out/android/resources.ap_"

props=$out/test-classes/com/android/tools/test_config.properties
mkdir -p "$(dirname "$props")"
cat > "$props" <<EOP
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/android/resources.ap_
EOP
