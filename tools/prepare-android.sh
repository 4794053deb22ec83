#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path,
# makes R.java and the resource package with Debian's aapt, and links the Kotlin files
# that are not left out of the build (pom.xml's excludes) into target/kotlin-src.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

for kind in main test; do
  for aar in "$T/aar/$kind"/*.aar; do
    rm -rf "${aar%.aar}"; mkdir -p "${aar%.aar}"; unzip -qo "$aar" -d "${aar%.aar}"
  done
done
# unzip exits 11 where a jar holds nothing but META-INF (support-v4 is such an umbrella).
unjar() { unzip -qqo "$1" -x 'META-INF/*' -d "$2" >/dev/null 2>&1 || [ $? -eq 11 ]; }
for jar in "$T"/aar/main/*/classes.jar "$T"/aar/main/*/libs/*.jar; do
  if [ -f "$jar" ]; then unjar "$jar" "$T/classes"; fi
done
for jar in "$T"/aar/test/*/classes.jar; do
  if [ -f "$jar" ]; then unjar "$jar" "$T/test-classes"; fi
done

res_args=(-S src/main/res)
packages=()
for aar in "$T"/aar/main/*/; do
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
  ${extra:+--extra-packages "$extra"} -I "$FRAMEWORK" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=cn.pelderix.meetoftuhao
PROPS

rm -rf "$T/kotlin-src"; mkdir -p "$T/kotlin-src"
left_out=$(sed -n 's|.*<exclude>\(.*\.kt\)</exclude>.*|\1|p' pom.xml)
(cd src/main/java && find . -name '*.kt' | sed 's|^\./||') | while read -r kt; do
  grep -qxF "$kt" <<<"$left_out" && continue
  mkdir -p "$T/kotlin-src/$(dirname "$kt")"
  ln -sf "$PWD/src/main/java/$kt" "$T/kotlin-src/$kt"
done
