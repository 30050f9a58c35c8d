#!/usr/bin/env bash
# Makes the R classes (and target/app.ap_ for Robolectric) from src/main/res and the AARs' resources with Debian's aapt.
# Args: <target dir> <the code's other R packages, ':'-joined> <framework-res.apk> <app package>
set -euo pipefail
target=$1 extra=$2 framework=$3 app=$4
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
    sudo=""; [ "$(id -u)" = 0 ] || sudo=sudo
    $sudo apt-get update -qq && $sudo env DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
fi
res=(-S src/main/res)
for dir in "$target"/aars/*/res; do
    [ -d "$dir" ] && res+=(-S "$dir")
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$framework" \
    "${res[@]}" "${assets[@]}" --extra-packages "$extra:$(cat "$target/aars/packages.txt")" \
    -J "$target/generated-sources/r" -F "$target/app.ap_"
# Robolectric's resources: the app's binary resources, manifest and assets
config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$target/app.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_merged_assets=$(realpath -m src/main/assets)
android_custom_package=$app
PROPS
