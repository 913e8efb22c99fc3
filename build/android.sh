#!/usr/bin/env bash
# Android build steps that plain Maven lacks, run by exec-maven-plugin in generate-sources:
# unzip the AARs' classes into target/classes (test-scoped ones into target/test-classes),
# make R for the app and every AAR with Debian's aapt, and point Robolectric at the result.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/aar $t/gen
res_args=() packages=()
for aar in $t/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  out=$t/test-classes; [ -f "$t/aars/main/$name.aar" ] && out=$t/classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
  done
  if [ -d "$dir/res" ]; then
    # Android 10's aapt takes neither the <id name=".."/> shorthand nor android:lStar (API 31).
    { grep -rlE '<id name=|android:lStar' "$dir/res" || true; } | xargs -r sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' -e '/android:lStar/d'
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf $t/gen; mkdir -p $t/gen
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $t/gen -F $t/resources.ap_
# androidx.core reads ColorStateListItem_android_lStar on SDK 35: alias it to the lStar index.
sed -i -E 's#(public static (final )?int ColorStateListItem_lStar\s*=\s*([^;]+);)#\1 public static final int ColorStateListItem_android_lStar = \3;#' \
  $t/gen/androidx/core/R.java
javac -nowarn -d $t/classes $(find $t/gen -name '*.java')
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
EOF
