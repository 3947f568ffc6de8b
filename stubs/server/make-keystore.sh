#!/bin/bash
# Makes the stand-in server's self-signed certificate, written for this project: a PKCS12 keystore whose
# certificate names every host of the hosts file. The server takes its key from it and the test JVM trusts it
# (-Djavax.net.ssl.trustStore). Does nothing when the keystore exists.
# usage: make-keystore.sh <keytool> <hosts file> <keystore> <password>
set -e
keytool=$1 hosts=$2 keystore=$3 password=$4
[ -f "$keystore" ] && exit 0
san=$(sed 's/#.*//' "$hosts" | awk '{ for (i = 2; i <= NF; i++) print "dns:" $i }' | paste -sd, -)
mkdir -p "$(dirname "$keystore")"
"$keytool" -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
    -ext "SAN=$san" -keystore "$keystore" -storetype PKCS12 -storepass "$password" -keypass "$password"
