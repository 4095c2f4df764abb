#!/bin/bash
# The start: builds the app, then runs its launcher screen under Robolectric (its host here) with the wallet stand-in.
set -e
cd "$(dirname "$0")/.."
mvn -q -B -Dstyle.color=never test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test < /dev/null
exec java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=target/stubcert/hosts \
  -Djavax.net.ssl.trustStore=target/stubcert/stub.p12 -Djavax.net.ssl.trustStorePassword=changeit \
  -cp "target/test-classes:target/classes:$(cat target/cp.txt)" app.lanlelin.satoshi.AppStart
