#!/bin/sh
# Lays the one source set out in sdk/target/src: every file of NNN_*/src/main/java and of stubs/,
# less the files named in the README's section "Files left out of the build" (each line
# "- `NNN_...`" gives the path between its first pair of backticks). Fails when two included
# files would land on one path.
set -e
out=sdk/target/src
rm -rf "$out"
mkdir -p "$out"
skip=$(mktemp)
awk -F'`' '/^## /{s = ($0 == "## Files left out of the build")} s && /^- `[0-9][0-9][0-9]_/ {print $2}' README.md | sort -u > "$skip"
find [0-9][0-9][0-9]_*/src/main/java stubs -type f \( -name '*.java' -o -name '*.kt' \) | sort | while read -r f; do
  if grep -qxF "$f" "$skip"; then continue; fi
  case "$f" in
    stubs/*) rel=${f#stubs/} ;;
    *) rel=${f#*/src/main/java/} ;;
  esac
  base=${rel%.*}
  if [ -e "$out/$base.kt" ] || [ -e "$out/$base.java" ]; then
    echo "sources.sh: $f lands on $rel, which another included file holds: decide it in the README's list of files left out of the build" >&2
    exit 1
  fi
  mkdir -p "$out/$(dirname "$rel")"
  ln -s "$PWD/$f" "$out/$rel"
done
rm -f "$skip"
