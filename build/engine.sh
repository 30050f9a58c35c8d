#!/usr/bin/env bash
# Builds the engine stand-in (stubs/engine/engine.c) into <target dir>/engine/libengine.so with gcc and the
# JDK's JNI headers; surefire puts that folder on java.library.path.
# Args: <target dir> <java home>
set -euo pipefail
target=$1 jdk=$2
if ! command -v gcc >/dev/null; then
    sudo=""; [ "$(id -u)" = 0 ] || sudo=sudo
    $sudo apt-get update -qq && $sudo env DEBIAN_FRONTEND=noninteractive apt-get install -y -qq gcc libc6-dev >/dev/null
fi
mkdir -p "$target/engine"
gcc -shared -fPIC -O1 -I"$jdk/include" -I"$jdk/include/linux" stubs/engine/engine.c -o "$target/engine/libengine.so" -lpthread
