#!/bin/bash
# Unpacks the AARs' classes into the build dir's classes (arg 1, default target) and compiles all resources with aapt into R.java and an .ap_
set -e
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}"); mkdir -p $T/classes $T/generated-sources/r $T/classes/com/android/tools
for a in $T/aar/*.aar; do n=$(basename "$a" .aar); rm -rf $T/aar/$n; unzip -qo "$a" -d $T/aar/$n; unzip -qo $T/aar/$n/classes.jar -d $T/classes -x 'META-INF/*' >/dev/null 2>&1 || true; done
rm -rf $T/aar-res; python3 build/prep.py $T/aar-res $T/aar/*/res
S=""; for d in $T/aar-res/*; do S="$S -S $d"; done
pk=$(for m in $T/aar/*/AndroidManifest.xml; do grep -o 'package="[^"]*"' $m | cut -d'"' -f2; done | sort -u | tr '\n' ':' | sed 's/:$//')
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pk" -F $T/resources.ap_
cat > $T/classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=app.lanlelin.satoshi
P
# the wallet stand-in's certificate for the code's host names, and the hosts file that points them at this machine
C=$T/stubcert; H="wallet.example app.example service.example lightning-wallet.example"
if [ ! -f $C/stub.p12 ]; then mkdir -p $C
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=wallet.example \
    -ext SAN=$(echo $H | sed 's/\([^ ]*\)/dns:\1/g; s/ /,/g') -keystore $C/stub.p12 -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
fi
for h in $H; do echo "${2:-127.0.0.1} $h"; done > $C/hosts
