#!/bin/bash
# Starts prosody (the stand-in server's XMPP doorbell) in the background on loopback; does nothing
# when the prosody of this data dir already runs. Settings (environment): IMU_XMPP_PORT (default 5222),
# IMU_XMPP_HOST (default smack), IMU_XMPP_DIR (default /tmp/imu-xmpp-$IMU_XMPP_PORT).
set -e
export IMU_XMPP_PORT="${IMU_XMPP_PORT:-5222}"
export IMU_XMPP_HOST="${IMU_XMPP_HOST:-smack}"
export IMU_XMPP_DIR="${IMU_XMPP_DIR:-/tmp/imu-xmpp-$IMU_XMPP_PORT}"
cfg="$(cd "$(dirname "$0")" && pwd)/prosody.cfg.lua"
pidfile="$IMU_XMPP_DIR/prosody.pid"

up() { (exec 3<>"/dev/tcp/127.0.0.1/$IMU_XMPP_PORT") 2>/dev/null; }

if [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null && up; then
  exit 0
fi
mkdir -p "$IMU_XMPP_DIR"
setsid prosody --config "$cfg" -F > "$IMU_XMPP_DIR/stdout.log" 2>&1 < /dev/null &
for _ in $(seq 1 100); do
  if up; then
    echo "prosody on 127.0.0.1:$IMU_XMPP_PORT (host $IMU_XMPP_HOST, data $IMU_XMPP_DIR)"
    exit 0
  fi
  sleep 0.1
done
echo "prosody did not start; see $IMU_XMPP_DIR/prosody.log" >&2
exit 1
