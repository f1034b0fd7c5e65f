#!/usr/bin/env bash
# Part of the backend replacement (see README): makes the self-signed certificate that its https
# hosts present and that the JVMs of the tests and of the start command trust; it names every host
# of the hosts file next to this script. Usage: keystore.sh FILE
set -e
[ -s "$1" ] && [ "$1" -nt "$(dirname "$0")/hosts" ] && exit 0
rm -f "$1"; mkdir -p "$(dirname "$1")"
san=$(awk '!/^#/ {for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' "$(dirname "$0")/hosts")
keytool -genkeypair -keystore "$1" -storepass changeit -keypass changeit -alias backend \
  -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=backend" -ext "SAN=$san" >/dev/null
