#!/usr/bin/env bash
# Team helper: compiles main + tests into a private temp dir and runs the given JUnit classes
# (fully-qualified names) under Robolectric, without Maven (so several can run at once).
# Needs one earlier `mvn test-compile` (target/classpath.txt, target/resources.ap_, target/test-classes).
cd "$(dirname "$0")/.."
bash build/prepare.sh >/dev/null || exit 1
out=$(mktemp -d /tmp/qt.XXXXXX)
cp="target/classes:$(cat target/classpath.txt)"
javac -nowarn -proc:none -encoding UTF-8 -Xmaxerrs 200 -d "$out/main" -cp "$cp" \
  $(find src/main/java stubs/src/main/java target/generated-sources/r -name '*.java') 2>&1 | grep -E 'error' && { rm -rf "$out"; exit 1; }
javac -nowarn -proc:none -encoding UTF-8 -d "$out/test" -cp "$out/main:target/test-classes:$cp" \
  $(find src/test/java -name '*.java') 2>&1 | grep -E 'error' && { rm -rf "$out"; exit 1; }
cp -r src/test/resources/. "$out/test/"
java -Xmx2g -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED -cp "$out/test:$out/main:target/test-classes:$cp" \
  org.junit.runner.JUnitCore "$@"
rc=$?; rm -rf "$out"; exit $rc
