#!/usr/bin/env bash
# Builds and runs the app under Robolectric (the host) with Maven.
#   ./app.sh test    builds and runs the tests
#   ./app.sh start   starts the app (launcher screen) against stubs/server, prints its texts and
#                    writes target/start.png
set -euo pipefail
cd "$(dirname "$0")"
# Robolectric on SDK 35 needs Java 21 or newer.
for jdk in "${JAVA_HOME:-}" /usr/lib/jvm/*; do
  if [ -x "$jdk/bin/java" ] && "$jdk/bin/java" -version 2>&1 | grep -qE 'version "(2[1-9]|[3-9][0-9])'; then
    export JAVA_HOME="$jdk"; break
  fi
done
case "${1:-test}" in
  test) shift; mvn -B test "$@" ;;
  start) shift; mvn -B -q test "$@" -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false ;;
  *) echo "usage: $0 test|start" >&2; exit 2 ;;
esac
