#!/bin/bash
# The start: builds the app and runs it on the device stand-in (stubs/java/com/garsadex/stubs/device),
# which prints the stand-in servers' addresses and the first screen, then takes one command a line.
#   bash start.sh            # interactive, or:  printf 'screen\ntap Connect\n' | bash start.sh
cd "$(dirname "$0")"
mvn -q -B test-compile </dev/null >&2 || exit 1
exec java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Drobolectric.graphicsMode=NATIVE -Drobolectric.conscryptMode=OFF -Djava.library.path=target/native \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" com.garsadex.stubs.device.DeviceMain "$@"
