#!/bin/bash
# Build step run by the pom (maven-antrun-plugin): unpacks the AARs that Maven copied, makes the
# resource table and the R classes with Debian's aapt, and puts the AAR classes on the class path.
#   resources.sh main   target/aar      -> target/classes, target/resources.ap_, generated R
#   resources.sh test   target/aar-test -> target/test-classes (classes only)
set -e
mode=$1
cd "$(dirname "$0")/.."
src=target/aar; dest=target/classes
[ "$mode" = test ] && { src=target/aar-test; dest=target/test-classes; }
mkdir -p "$dest"
res=(); pkgs=()
for aar in "$src"/*.aar; do
  name=$(basename "$aar" .aar)
  # Test AARs that the main build already unpacked are skipped.
  [ "$mode" = test ] && [ -e "target/aar/$name.aar" ] && continue
  dir=target/unpacked/$name
  mkdir -p "$dir"
  unzip -o -q "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$dir" || [ $? -eq 11 ]
  [ -f "$dir/classes.jar" ] && unzip -o -q "$dir/classes.jar" -d "$dest"
  if [ "$mode" = main ] && [ -d "$dir/res" ]; then
    # Debian's aapt is aapt 1 and its framework is API 29: rewrite what only aapt2 reads.
    find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"/>##g' -e 's#android:lStar="[^"]*"##g' {} +
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
[ "$mode" = main ] || exit 0
mkdir -p target/generated-sources/r
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
  -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$extra"
# The app's own R.java is first-commit code with fixed ids (pinned in res/values/public.xml).
rm -f target/generated-sources/r/com/syveria/R.java
