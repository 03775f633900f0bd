#!/usr/bin/env bash
# Before the tests: the hosts file that maps the backend's host names to the replacement server on loopback,
# and a self-signed certificate for those names (trusted by the test JVM through its trust store settings).
# Usage: backend-cert.sh <target dir> <ip> <password>
set -euo pipefail
out="$1/backend"; ip="$2"; pass="$3"
names="$(dirname "$0")/../stubs/backend/hosts.template"
mkdir -p "$out"
[ -f "$names" ] || { echo "no $names"; exit 0; }
hosts=$(grep -v "^#" "$names" | awk "NF>1{print tolower(\$2)}" | sort -u)
{ for h in $hosts; do echo "$ip $h"; done; echo "$ip $(hostname)"; } > "$out/hosts.new"
if [ -f "$out/backend.p12" ] && cmp -s "$out/hosts.new" "$out/hosts"; then rm "$out/hosts.new"; exit 0; fi
mv "$out/hosts.new" "$out/hosts"
rm -f "$out/backend.p12"
san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=backend" \
  -ext "san=${san}ip:$ip" -keystore "$out/backend.p12" -storetype PKCS12 -storepass "$pass" -keypass "$pass" >/dev/null 2>&1
echo "backend certificate for $(echo $hosts | wc -w) host names"
