#!/usr/bin/env bash
# The stand-in server's TLS certificate (target/tls/): server.p12 holds its key and a certificate
# for mbank.example and resource.example, the hosts the code names; bankserver.pem is that
# certificate (for curl --cacert) and trust.p12 a trust store holding it (the test JVM's).
set -euo pipefail
dir="$1/tls"
[ -f "$dir/trust.p12" ] && exit 0
mkdir -p "$dir"
pass=bankserver
keytool -genkeypair -alias bankserver -keyalg RSA -keysize 2048 -validity 3650 -dname CN=mbank.example \
    -ext SAN=dns:mbank.example,dns:resource.example -storetype PKCS12 -keystore "$dir/server.p12" \
    -storepass "$pass" -keypass "$pass" >/dev/null 2>&1
keytool -exportcert -rfc -alias bankserver -keystore "$dir/server.p12" -storepass "$pass" -file "$dir/bankserver.pem" >/dev/null 2>&1
keytool -importcert -noprompt -alias bankserver -file "$dir/bankserver.pem" -storetype PKCS12 \
    -keystore "$dir/trust.p12" -storepass "$pass" >/dev/null 2>&1
