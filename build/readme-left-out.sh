#!/bin/sh
# Rewrites the README's last section from build/left-out.txt, so that the two name the same files.
set -e
cd "$(dirname "$0")/.."
sed -n '1,/^## Files left out of the build$/p' README.md > README.md.new
{
  echo '`build/left-out.txt` is the list the build reads; it is copied here by group.'
  sed -n '/^## /,$p' build/left-out.txt | sed -e 's/^## \(.*\)/\n### \1\n/' -e 's/^\([0-9][0-9][0-9]_[^ ]*\)\(  # \(.*\)\)\{0,1\}$/- `\1`\2/' -e 's/`  # \(.*\)$/`: \1/'
} >> README.md.new
mv README.md.new README.md
