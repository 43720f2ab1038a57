#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R and target/resources.ap_ with Debian's aapt.
# Run by the pom (exec-maven-plugin, phase generate-sources) from the project's root.
set -euo pipefail
root=$(pwd)
target="$root/target"
mkdir -p "$target/classes" "$target/aar-x" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=()
# unzip exits 11 when the META-INF exclusion matches nothing
unzip_classes() { unzip -q -o "$1" -d "$target/classes" -x 'META-INF/*' || [ $? -eq 11 ]; }
packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-x/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip_classes "$dir/classes.jar"; fi
    for jar in "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip_classes "$jar"; fi
    done
    touch "$dir"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
  "${res_args[@]}" --extra-packages "$extra" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
# The stand-in servers (stubs/standins/Loopback): the code's host names at this machine's address,
# and a certificate for them that is also the test JVM's trust store.
address="${1:-127.0.0.1}"
{
  echo "127.0.0.1 localhost"
  sed "s/^/$address /" "$root/scripts/stub-hosts.txt"
} > "$target/hosts"
if [ ! -f "$target/stubs.p12" ] || [ "$root/scripts/stub-hosts.txt" -nt "$target/stubs.p12" ]; then
  rm -f "$target/stubs.p12"
  san=$(sed 's/^/dns:/' "$root/scripts/stub-hosts.txt" | paste -sd, -)
  keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubs \
    -ext "san=$san" -keystore "$target/stubs.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null
fi
{
  echo "android_merged_manifest=$root/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$target/resources.ap_"
  echo "android_custom_package=com.telnetro.ecal"
  if [ -d "$root/src/main/assets" ]; then echo "android_merged_assets=$root/src/main/assets"; fi
} > "$target/test-classes/com/android/tools/test_config.properties"
