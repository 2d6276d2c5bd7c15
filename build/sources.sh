#!/bin/sh
# Lays the one source set out in sdk/target/src: every file of NNN_*/src/main/java and of stubs/,
# less the paths in build/left-out.txt. Fails when two included files would land on one path.
set -e
out=sdk/target/src
rm -rf "$out"
mkdir -p "$out"
skip=$(mktemp)
sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' build/left-out.txt | sort -u > "$skip"
find [0-9][0-9][0-9]_*/src/main/java stubs -type f \( -name '*.java' -o -name '*.kt' \) | sort | while read -r f; do
  if grep -qxF "$f" "$skip"; then continue; fi
  case "$f" in
    stubs/*) rel=${f#stubs/} ;;
    *) rel=${f#*/src/main/java/} ;;
  esac
  base=${rel%.*}
  if [ -e "$out/$base.kt" ] || [ -e "$out/$base.java" ]; then
    echo "sources.sh: $f lands on $rel, which another included file holds: decide it in build/left-out.txt" >&2
    exit 1
  fi
  mkdir -p "$out/$(dirname "$rel")"
  ln -s "$PWD/$f" "$out/$rel"
done
rm -f "$skip"
