#!/usr/bin/env bash
# Runs the backend stand-in (stubs/backend) on 127.0.0.1:443 for the tests and the start.
#   backend.sh <basedir> prepare   makes its key store, the trust store and the hosts file, compiles it
#   backend.sh <basedir> run       runs it in the foreground (the build runs this asynchronously)
#   backend.sh <basedir> wait      waits until it answers
# The app's hosts (WebService.Base's and FCM's) reach it through the JVM settings the build passes:
#   -Djdk.net.hosts.file=target/backend/hosts -Djavax.net.ssl.trustStore=target/backend/trust.p12
# BACKEND_ADDR (default 127.0.0.1) picks another loopback address, so that two checkouts can test at once.
set -euo pipefail
BASE="$1"; B="$BASE/target/backend"; ADDR="${BACKEND_ADDR:-127.0.0.1}"
HOSTS="app-backend.example fcm.googleapis.com"
GSON="${MAVEN_REPO_LOCAL:-$HOME/.m2/repository}/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar"
case "$2" in
  prepare)
    mkdir -p "$B/classes" "$B/uploads"
    if [ ! -f "$B/trust.p12" ]; then
      san=$(printf 'dns:%s,' $HOSTS); san=${san%,}
      keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
        -keystore "$B/keystore.p12" -storepass changeit -dname CN=app-backend.example -ext "SAN=$san"
      keytool -exportcert -alias backend -keystore "$B/keystore.p12" -storepass changeit -file "$B/backend.crt"
      keytool -importcert -noprompt -alias backend -file "$B/backend.crt" -storetype PKCS12 \
        -keystore "$B/trust.p12" -storepass changeit
    fi
    echo "$ADDR $HOSTS" > "$B/hosts"
    javac -d "$B/classes" -cp "$GSON" "$BASE"/stubs/backend/src/backend/*.java
    ;;
  run)
    [ -f "$B/pid" ] && kill "$(cat "$B/pid")" 2>/dev/null && sleep 1
    echo $$ > "$B/pid"
    exec java -cp "$GSON:$B/classes" backend.Main keystore="$B/keystore.p12" host="$ADDR" port=443 \
      data="$BASE/stubs/backend/data" uploads="$B/uploads"
    ;;
  wait)
    for _ in $(seq 1 120); do
      (exec 3<>/dev/tcp/$ADDR/443) 2>/dev/null && exit 0
      sleep 0.5
    done
    echo "backend stand-in did not start" >&2; exit 1
    ;;
esac
