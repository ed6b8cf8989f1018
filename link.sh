# Installs Capacitor, unpacks the AARs in target/aar and links all resources with aapt.
set -e
npm ci
cap=node_modules/@capacitor/android/capacitor/src/main
res="-S src/main/res -S $cap/res"
mkdir -p target/classes target/generated-sources/r target/assets target/test-classes/com/android/tools
for a in target/aar/*.aar; do
	d=${a%.aar}
	unzip -qo $a -d $d
	unzip -qo $d/classes.jar -d target/classes
	if [ -d $d/res ]; then res="$res -S $d/res"; fi
done
sed -i 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/' target/aar/*/res/values/values.xml
cp -r src/main/assets/. $cap/assets/. target/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk $res -F target/res.apk -J target/generated-sources/r \
	--custom-package com.getcapacitor.android --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.coordinatorlayout:androidx.core:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate
printf 'android_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_resource_apk=%s\n' $PWD/src/main/AndroidManifest.xml $PWD/target/assets $PWD/target/res.apk >target/test-classes/com/android/tools/test_config.properties
