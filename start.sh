#!/bin/bash
# The start: builds the app and runs it on the device stand-in (stubs/java/com/garsadex/stubs/device),
# which prints the stand-in servers' addresses and the first screen, then takes one command a line.
#   bash start.sh            # interactive, or:  printf 'screen\ntap Connect\n' | bash start.sh
#   JAVA_OPTS='-Ddevice.data=DIR -Dgateway.port=PORT' bash start.sh   # a restart: the app's data kept in DIR
#                            # (Device.keepData), the gateway stand-in again at the same address; add
#                            # -Dmdm.port=P -Dmdm.session.port=Q -Dmdm.devices=FILE for the MDM server's
cd "$(dirname "$0")"
mvn -q -B test-compile </dev/null >&2 || exit 1
exec java $JAVA_OPTS --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Drobolectric.graphicsMode=NATIVE -Drobolectric.conscryptMode=OFF -Djava.library.path=target/native \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" com.garsadex.stubs.device.DeviceMain "$@"
