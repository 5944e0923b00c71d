#!/usr/bin/env bash
# Compile-check for the team: javac over all sources into a temp dir; prints the errors.
cd "$(dirname "$0")/.."
out=$(mktemp -d)
cp=target/classes:$(cat target/classpath.txt)
javac -nowarn -proc:none -encoding UTF-8 -Xmaxerrs 100000 -d "$out" -cp "$cp" \
  $(find src/main/java stubs/src/main/java target/generated-sources/r -name '*.java' 2>/dev/null) 2>&1 | grep -E 'error:|^[0-9]+ error' 
rm -rf "$out"
