#!/bin/bash
# Recomputes build/excluded-sources.txt: compiles, adds every file named in a compile error to the list, and repeats
# until the build compiles. Start from a short list (e.g. only the duplicates) to let every file that compiles back in.
# Usage: build/shrink-excluded.sh [max-rounds] [list]; the build goes to target/shrink (its classes are deleted each
# round, so class files of excluded sources can't stand in for them).
cd "$(dirname "$0")/.."
EX=$(readlink -f "${2:-build/excluded-sources.txt}")
B=$PWD/target/shrink
for i in $(seq 1 "${1:-40}"); do
  rm -rf "$B/classes" "$B/test-classes" "$B/android-res.stamp"
  mvn -B -o -q compile -Dbuild.dir="$B" -Dexcludes.file="$EX" > "$B.log" 2>&1 && { echo "round $i: compiles"; exit 0; }
  new=$(grep -oE '^\[ERROR\] /[^ ]*/src-main/[^: ]+\.(kt|java)' "$B.log" | sed -E 's|^\[ERROR\] /[^ ]*/src-main/||' | sort -u | grep -vxFf "$EX")
  [ -z "$new" ] && { echo "round $i: errors name no new file"; grep -m20 ERROR "$B.log"; exit 1; }
  echo "round $i: excluding $(echo "$new" | wc -l) more"
  echo "$new" >> "$EX"; sort -u -o "$EX" "$EX"
done
