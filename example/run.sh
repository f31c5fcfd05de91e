#!/usr/bin/env bash
# Starts the stand-in servers (feedback 8765, booster API 18080, monitor 8766), runs the host
# example on example/calls.jsonl (or the file given), then stops the servers.
set -eu
cd "$(dirname "$0")/.."
mvn -q -f aars/pom.xml process-resources
mvn -q compile
mvn -q exec:java -Dexec.mainClass=feedbackserver.FeedbackServer -Dexec.args="8765 target/feedback-server fb1" &
feedback=$!
mvn -q exec:java -Dexec.mainClass=booster.server.BoosterApiServer -Dexec.args=18080 &
api=$!
mvn -q exec:java -Dexec.mainClass=monitorserver.MonitorServer -Dexec.args=8766 -Dexec.classpathScope=compile &
monitor=$!
trap 'kill $feedback $api $monitor 2>/dev/null' EXIT
for port in 8765 18080 8766; do
  for _ in $(seq 1 120); do
    (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null && break
    sleep 0.5
  done
done
mvn -q test -Dtest=HostExample -Dcalls="${1:-example/calls.jsonl}" -Dfeedback.server=http://127.0.0.1:8765
