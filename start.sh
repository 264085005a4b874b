#!/bin/bash
# Starts the app: ejabberd, then the manifest's launcher activity in Robolectric with the backend replacement
# (src/test/java/com/la/garage/StartApp.java); prints the first screen and writes target/start.png.
# GARAGE_SKIP_EJABBERD=1 leaves ejabberd alone (when one is already running).
set -euo pipefail
cd "$(dirname "$0")"
if [ -z "${GARAGE_SKIP_EJABBERD:-}" ]; then
  xmpp/ejabberd.sh start
  trap 'xmpp/ejabberd.sh stop' EXIT
fi
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
