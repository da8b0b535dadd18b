#!/usr/bin/env bash
# The game host (see README): builds, then runs MainActivity under Robolectric with the publisher
# stand-in beside it; reads "<Method> [json]" lines on standard input, prints UnitySendMessage lines.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test </dev/null >&2
exec java -cp "target/test-classes:target/classes:target/androidx-monitor/classes.jar:$(cat target/cp.txt)" \
    -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/hosts \
    -Djavax.net.ssl.trustStore=target/publisher-tls/publisher.p12 \
    -Djavax.net.ssl.trustStorePassword=publisher-stand-in -Djavax.net.ssl.trustStoreType=PKCS12 \
    com.xm5.myapplication.GameHost
