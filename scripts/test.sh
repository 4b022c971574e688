#!/bin/sh
# Builds the plug-in and runs every test inside a running workbench, under Xvfb when there is no
# display. Passes when the run ends with "N passed, 0 failed".
set -e
cd "$(dirname "$0")/.."
mvn -q -B package
rm -rf target/test-workspace target/test.log
run="env BEAVER_TESTS=1 NO_AT_BRIDGE=1 timeout 900 scripts/ide.sh target/test-workspace -runTests"
[ -n "$DISPLAY" ] || run="xvfb-run -a $run"
$run 2>&1 | tee target/test.log || true
grep -qE '^[0-9]+ passed, 0 failed$' target/test.log
