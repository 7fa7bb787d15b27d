#!/usr/bin/env bash
# Starts the app under Robolectric (the host) with the stand-in status server of stubs/server on
# 127.0.0.1:80, where stubs/hosts points files.example and appstatus.example; prints its screen.
cd "$(dirname "$0")" || exit 1
python3 -m http.server 80 --bind 127.0.0.1 --directory stubs/server > /dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
sleep 1
mvn -q -B -Dstyle.color=never test -Dtest=StartApp -Dmaven.test.redirectTestOutputToFile=false "$@" 2>&1 \
  | grep -v -e '^\s*at ' -e 'Exception' -e 'Robolectric\] WARN'
