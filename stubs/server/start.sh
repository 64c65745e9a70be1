#!/usr/bin/env bash
# Starts the stand-in servers as their own processes (not part of the app):
#   AppServer   - the app backend (https, port 443) with the push WebSocket (wss, port 2348)
#   MakerCloud  - the device maker's cloud (http, port 808)
# Makes a self-signed certificate whose SAN lists every host in stubs/server/hosts, and a trust store holding it,
# under /tmp/heartbeat-standins (the test JVM reads them there, see pom.xml's surefire argLine). Logs, including
# the "SMS" codes, go to /tmp/heartbeat-standins/app.log and cloud.log; pids to app.pid and cloud.pid.
# Ports 443 and 808 need root. Stop with stubs/server/stop.sh.
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
ROOT=$(cd "$HERE/../.." && pwd)
RUN=/tmp/heartbeat-standins
PASS=changeit

"$HERE/stop.sh" >/dev/null 2>&1 || true
rm -rf "$RUN/classes" "$RUN/server.p12" "$RUN/server.cer" "$RUN/truststore.p12"
mkdir -p "$RUN/lib" "$RUN/classes" "$RUN/uploads" "$RUN/files"

# the libraries the servers use, from Maven Central (offline first, when the local repository has them)
for a in com.google.code.gson:gson:2.8.5 org.java-websocket:Java-WebSocket:1.5.7 org.slf4j:slf4j-api:2.0.6; do
    f="$RUN/lib/$(echo "$a" | cut -d: -f2)-$(echo "$a" | cut -d: -f3).jar"
    [ -f "$f" ] && continue
    (cd "$ROOT" && { mvn -q -o dependency:copy -Dartifact="$a" -DoutputDirectory="$RUN/lib" >/dev/null 2>&1 \
        || mvn -q dependency:copy -Dartifact="$a" -DoutputDirectory="$RUN/lib"; })
done

# certificate for every named host, and a trust store for the clients
SAN=$(awk '!/^#/ && NF >= 2 {print "dns:" $2}' "$HERE/hosts" | paste -sd, -),ip:127.0.0.1
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=heartbeat stand-in" \
    -ext "SAN=$SAN" -keystore "$RUN/server.p12" -storetype PKCS12 -storepass "$PASS" -keypass "$PASS" >/dev/null 2>&1
keytool -exportcert -rfc -alias standin -keystore "$RUN/server.p12" -storepass "$PASS" -file "$RUN/server.cer" >/dev/null 2>&1
keytool -importcert -noprompt -alias standin -file "$RUN/server.cer" -keystore "$RUN/truststore.p12" \
    -storetype PKCS12 -storepass "$PASS" >/dev/null 2>&1
cp "$HERE/hosts" "$RUN/hosts"

javac -encoding UTF-8 -nowarn -d "$RUN/classes" -cp "$RUN/lib/*" "$HERE"/src/*.java
CP="$RUN/classes:$RUN/lib/*"

nohup java -Dfile.encoding=UTF-8 -cp "$CP" AppServer "$HERE/seed.json" "$RUN/server.p12" "$PASS" 443 2348 "$RUN/uploads" \
    >"$RUN/app.log" 2>&1 &
echo $! >"$RUN/app.pid"
nohup java -Dfile.encoding=UTF-8 -cp "$CP" MakerCloud 808 "$RUN/files" >"$RUN/cloud.log" 2>&1 &
echo $! >"$RUN/cloud.pid"

for port in 443 2348 808; do
    for i in $(seq 1 100); do
        (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break
        [ "$i" = 100 ] && { echo "stand-in on port $port did not start; see $RUN/*.log" >&2; exit 1; }
        sleep 0.2
    done
done
echo "stand-ins running: app backend https://:443 + wss://:2348 (pid $(cat "$RUN/app.pid")), maker cloud http://:808 (pid $(cat "$RUN/cloud.pid"))"
echo "JVM settings: -Djdk.net.hosts.file=$HERE/hosts -Djavax.net.ssl.trustStore=$RUN/truststore.p12 -Djavax.net.ssl.trustStorePassword=$PASS"
