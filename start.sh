#!/usr/bin/env bash
# The start: serves stubs/files (the stand-in list server) on 127.0.0.1:8765, runs the app
# under Robolectric against it and stops the server. ./start.sh ROW also taps row ROW.
set -eu
cd "$(dirname "$0")"
site=$(mktemp -d)
cp -r stubs/files "$site"
sed -i "s/TODAY/$(date +%Y%m%d)/" "$site"/files/*.txt
python3 -m http.server --bind 127.0.0.1 8765 --directory "$site" >/dev/null 2>&1 &
server=$!
trap 'kill $server; rm -rf "$site"' EXIT
mvn -q -B test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false -Dproxylist.url=http://127.0.0.1:8765 ${1:+-Drow=$1}
