#!/usr/bin/env bash
# Developer check: compiles every main source (app, stubs, generated R) into a private folder and
# prints javac's errors, optionally only those of the files matching $1 (a grep pattern).
# Needs one earlier `mvn -q -o generate-sources dependency:build-classpath -Dmdep.outputFile=target/cp.txt`.
cd "$(dirname "$0")/.."
out=$(mktemp -d)
find src/main/java stubs/java target/generated-sources/r -name '*.java' 2>/dev/null > "$out/files"
javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 -proc:none -d "$out" \
  -cp "target/classes:$(cat target/cp.txt)" @"$out/files" > "$out/log" 2>&1
if [ -n "$1" ]; then grep -A3 -E "$1" "$out/log" | grep -E -A3 '^[^ ].*\.java:[0-9]+: error' ; else cat "$out/log"; fi
grep -E '^[0-9]+ errors?$' "$out/log"
rm -rf "$out"
