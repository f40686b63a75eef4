#!/usr/bin/env bash
# Starts Daily Missal under Robolectric, its host here, as Android would, with the calendar API
# stand-in running on 127.0.0.1 and the app pointed at it through calendar.api.url.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8765}
[ -d stubs/calendar-api/node_modules ] || (cd stubs/calendar-api && npm ci --no-audit --no-fund)
node stubs/calendar-api/server.js "$port" &
stub=$!
trap 'kill $stub' EXIT
for _ in $(seq 100); do (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break; sleep 0.1; done
mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dcalendar.api.url="http://127.0.0.1:$port/"
