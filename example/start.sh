#!/bin/sh
# The start: builds, then runs the example host (example/example/Example.java) with the arguments as given:
#   example/start.sh WIDGET_DIR MODULE_NAME METHOD JSON_ARGS [METHOD JSON_ARGS ...]
root=$(cd "$(dirname "$0")/.." && pwd)
widget=$(cd "${1:-.}" && pwd) || exit 2
[ $# -gt 0 ] && shift
cd "$root" && mvn -q -B process-test-classes dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2 || exit 1
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
    -cp "target/test-classes:target/classes:target/monitor/classes.jar:$(cat target/classpath.txt)" \
    example.Example "$widget" "$@"
