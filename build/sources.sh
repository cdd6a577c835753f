#!/usr/bin/env bash
# Copies src/main/java into target/build-src, the tree that kotlinc and javac compile, leaving out
# each file that build/out-of-build.txt names (one path under src/main/java a line; README.md's
# "Files left out of the build" gives each one's reason), and adds the stand-ins under stubs/java.
set -euo pipefail
cd "$(dirname "${BASH_SOURCE[0]}")/.."
rm -rf target/build-src
mkdir -p target
cp -r src/main/java target/build-src
{ grep -v '^\s*\(#\|$\)' build/out-of-build.txt || true; } | awk '{print $1}' | (cd target/build-src && xargs -r rm -f --)
# Stand-ins for outside code that no registry serves (see README): compiled with the app.
if [ -d stubs/java ]; then cp -r stubs/java/. target/build-src/; fi
