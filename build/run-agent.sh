#!/bin/sh
# Starts the agent (org.garsario.WebRTCService) under Robolectric against Debian's nats-server on
# loopback port $1 (default 4222), with a push-stream configuration in target/agent/ in place of
# the phone's /vendor/mp/push_stream_config. SN=... sets the phone's serial number (default SN1):
# the agent then answers viewers on SN.media.*. Runs until stopped (or AGENT_SECONDS).
set -e
cd "$(dirname "$0")/.."
PORT=${1:-4222}
mkdir -p target/agent
printf '{"signalAddress":"nats://127.0.0.1:%s","sn":"%s","mediaReportApi":"","mediaAuthApi":"","turnIps":[]}\n' \
    "$PORT" "${SN:-SN1}" > target/agent/push_stream_config
"$(command -v nats-server || echo /usr/sbin/nats-server)" -a 127.0.0.1 -p "$PORT" &
NATS=$!
trap 'kill $NATS' EXIT INT TERM
mvn -o -B -q test -Dtest=WebRTCServiceRun -Dsurefire.failIfNoSpecifiedTests=false \
    -Dorg.garsario.push_stream_config="$PWD/target/agent/push_stream_config" ${AGENT_SECONDS:+-Dagent.seconds=$AGENT_SECONDS}
