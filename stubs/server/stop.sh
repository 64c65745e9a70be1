#!/usr/bin/env bash
# Stops the stand-in servers that stubs/server/start.sh started, each by the pid it wrote.
RUN=/tmp/heartbeat-standins
for name in app cloud; do
    f="$RUN/$name.pid"
    [ -f "$f" ] || continue
    pid=$(cat "$f")
    if kill "$pid" 2>/dev/null; then
        for i in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
        echo "stopped $name (pid $pid)"
    fi
    rm -f "$f"
done
