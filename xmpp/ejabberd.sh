#!/bin/bash
# Throw-away ejabberd for tests and the start: 127.0.0.1:5222, domain im.example, no users
# (accounts are created in-band). Usage: xmpp/ejabberd.sh start|stop   (needs ejabberd; run as root)
set -euo pipefail
SRC="$(cd "$(dirname "$0")" && pwd)"
D=/tmp/ejabberd-garage        # ejabberdctl switches from root to user 'ejabberd': its files live here
CTL=(ejabberdctl --config "$D/ejabberd.yml" --ctl-config "$D/ejabberdctl.cfg" --spool "$D/db" --logs "$D/log")
case "${1:-}" in
  start)
    rm -rf "$D"; mkdir -p "$D/db" "$D/log"
    cp "$SRC/ejabberd.yml" "$SRC/ejabberdctl.cfg" "$D/"
    chown -R ejabberd:ejabberd "$D"
    "${CTL[@]}" start
    "${CTL[@]}" started ;;               # waits until the node is up (~3 s)
  stop)
    [ -d "$D" ] || exit 0
    "${CTL[@]}" stop >/dev/null 2>&1 || true          # quiet when it was not running
    "${CTL[@]}" stopped >/dev/null 2>&1 || true ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
