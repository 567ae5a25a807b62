#!/bin/bash
set -e
cd "$(dirname "$0")"
command -v aapt2 && [ -f /usr/share/java/ivy.jar ] || { apt-get update; apt-get install -y aapt ivy; }
npm ci
java -jar /usr/share/java/ivy.jar -ivy ivy.xml -types aar jar bundle -retrieve 'out/lib/[artifact]-[revision].[ext]'
C=../node_modules/@capacitor/android/capacitor/src/main
M=../src/main
cd out
rm -rf aar res gen cls
mkdir res aar
J=$(ls lib/*.jar | tr '\n' :)
for a in lib/*.aar; do
  n=$(basename $a .aar) d=aar/$n
  unzip -qo $a -d $d
  J=$J$d/classes.jar:
  P=$P:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-)
  [ -d $d/res ] && aapt2 compile --dir $d/res -o res/$n.zip && R="$R -R res/$n.zip"
done
aapt2 compile --dir $C/res -o res/cap.zip
aapt2 compile --dir $M/res -o res/app.zip
aapt2 link -o app.apk -I lib/android-all-*.jar --manifest $M/AndroidManifest.xml -A $M/assets -A $C/assets --auto-add-overlay $R -R res/cap.zip -R res/app.zip --stable-ids ../stable-ids.txt --java gen --custom-package com.getcapacitor.android --extra-packages ${P#:}
javac -nowarn -d cls -cp $J $(find $C/java ../src gen -name '*.java')
mkdir -p cls/com/android/tools
echo android_resource_apk=$PWD/app.apk > cls/com/android/tools/test_config.properties
java -cp cls:$J org.junit.runner.JUnitCore ${@:-com.calnorex.app.MainActivityTest}
