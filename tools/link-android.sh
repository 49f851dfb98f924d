#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the AARs' classes on the class paths, links src/main/res with
# every library's res through Debian's aapt v1 into target/resources.ap_, generates the library R
# classes, and writes the config that Robolectric reads. Usage: link-android.sh <project dir>
set -euo pipefail
cd "$1"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/aar-res" "$T/generated-sources/r" "$T/link"
mkdir -p "$T/aar" "$T/aar-res" "$T/generated-sources/r" "$T/link" "$T/classes" \
  "$T/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$T"/aars-test/*.aar; do
  name=$(basename "$aar" .aar)
  # Main-scope AARs go to the main output folder, test-only ones to the test output folder.
  if [ -e "$T/aars-main/$name.aar" ]; then out="$T/classes"; else out="$T/test-classes"; fi
  dir="$T/aar/$name"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    cp -r "$dir/res" "$T/aar-res/$name"
    # aapt v1 rejects <id name="x"/> and the API 31 attribute android:lStar.
    find "$T/aar-res/$name" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
      -e '/<attr name="android:lStar"/d' {} +
    res_args+=(-S "$T/aar-res/$name")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

# The test manifest also declares ComponentActivity, which ui-test-manifest adds for createComposeRule.
# The API 29 framework that aapt v1 links against lacks android:dataExtractionRules (API 31).
sed -e '/android:dataExtractionRules=/d' -e 's|</application>|    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>|' \
  src/main/AndroidManifest.xml > "$T/link/AndroidManifest.xml"

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$T/link/AndroidManifest.xml" -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
# The committed src/main/java/com/example/R.java stays the app's R (ids pinned by res/values/public.xml).
rm -f "$T/generated-sources/r/com/example/R.java"

root=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/$T/link/AndroidManifest.xml
android_resource_apk=$root/$T/resources.ap_
android_custom_package=com.example
PROPS
