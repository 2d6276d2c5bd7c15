#!/bin/sh
# Unpacks target/aar/*.aar: merges their classes into target/aars.jar, lays their resources out
# as target/res/<aar>/res for aapt and writes the packages of those with resources to target/packages.txt.
set -e
cd target
rm -rf res classes packages.txt aars.jar work
mkdir -p res classes work
: > packages.txt
for aar in aar/*.aar; do
  name=$(basename "$aar" .aar)
  mkdir -p "work/$name"
  (cd "work/$name" && unzip -q -o "../../$aar")
  if [ -f "work/$name/classes.jar" ]; then
    (cd classes && unzip -q -o "../work/$name/classes.jar" -x 'META-INF/*')
    # Kotlin finds top-level functions (the -ktx extensions) through their module files
    (cd classes && unzip -q -o "../work/$name/classes.jar" 'META-INF/*.kotlin_module' 2>/dev/null || true)
  fi
  if [ -d "work/$name/res" ] && [ -s "work/$name/R.txt" ]; then
    mkdir -p "res/$name"
    cp -r "work/$name/res" "res/$name/res"
    # Debian's aapt reads no <id name="x"/> shorthand
    for f in res/$name/res/values*/*.xml; do
      [ -f "$f" ] && sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' "$f"
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "work/$name/AndroidManifest.xml" | head -n 1)
    printf '%s:' "$pkg" >> packages.txt
  fi
done
(cd classes && jar cf ../aars.jar .)
