#!/usr/bin/env bash
# Fetches the Android libraries named in aars/pom.xml, unpacks them into target/, joins their classes into
# target/libs/android-libs.jar (the main pom's system dependency), and runs Debian's aapt over the app's and the
# libraries' resources: R classes in target/generated-sources/r, the resource apk in target/res-out for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-libs $T/aars $T/libs $T/generated-sources/r $T/res-out
mkdir -p $T/aars $T/libs $T/generated-sources/r $T/res-out
mvn -B -q -f aars/pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies \
  -DoutputDirectory="$PWD/$T/aar-libs" -DexcludeGroupIds=org.jetbrains.kotlin,org.jetbrains.kotlinx,org.jetbrains
for a in $T/aar-libs/*.aar; do
  n=$(basename "$a" .aar); mkdir -p $T/aars/$n; unzip -q -o "$a" -d $T/aars/$n
done
python3 aars/fix_res.py $T/aars
# one jar of every library class
mkdir -p $T/libs/classes
for j in $T/aars/*/classes.jar $T/aars/*/libs/*.jar $T/aar-libs/*.jar; do
  [ -f "$j" ] && unzip -qq -o "$j" -d $T/libs/classes -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' >/dev/null 2>&1 || true
done
(cd $T/libs/classes && jar cf ../android-libs.jar .)
rm -rf $T/libs/classes
# R classes and the resource apk
pkgs=io.tpro.timelineview
ress=()
for d in $T/aars/*/; do
  if [ -d "$d/res" ]; then ress+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${ress[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
  -J $T/generated-sources/r -F $T/res-out/resources.ap_ --output-text-symbols $T/res-out
python3 aars/fix_res.py --lstar $T/generated-sources/r
