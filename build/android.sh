#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}, puts their classes
# on the class paths, links the resources with aapt into R.java and an .ap_, and writes Robolectric's
# test_config.properties. Called by the pom in generate-sources; $1 is the target folder.
set -euo pipefail
target=$1
top=$(cd "$(dirname "$0")/.." && pwd)
res_args=()
packages=()
for scope in main test; do
  out=$target/classes
  [ "$scope" = test ] && out=$target/test-classes
  mkdir -p "$out"
  while IFS= read -r aar; do
    rel=${aar#"$target/aar/$scope/"}
    [ "$scope" = test ] && [ -f "$target/aar/main/$rel" ] && continue
    dir=$target/aar-unpacked/$scope/$rel
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
    done
    if [ "$scope" = main ]; then
      [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done < <(find "$target/aar/$scope" -name '*.aar' 2>/dev/null | sort)
done

gen=$target/generated-sources/r
mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res_args[@]}" \
  -A "$top/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.briletro.wifianalyzer
EOF
