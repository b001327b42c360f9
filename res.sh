#!/bin/bash
# Unpacks the AARs into target/classes and runs Debian's aapt over the app's and the AARs' resources:
# R goes to target/gen, the resource APK to target/resources.ap_, and Robolectric is pointed at both.
set -e
T=target; rm -rf $T/aarx; mkdir -p $T/aarx $T/classes $T/gen $T/test-classes/com/android/tools
RES=(); PK=()
for a in $T/aar/*.aar; do
	n=$(basename $a .aar); d=$T/aarx/$n; mkdir -p $d; (cd $d && unzip -q -o ../../../$a)
	for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && (cd $T/classes && unzip -q -o $OLDPWD/$j); done
	if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then RES+=(-S $d/res); PK+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)); fi
done
rm -rf $T/classes/META-INF
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" "${ASSETS[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk -J $T/gen --extra-packages $(IFS=:; echo "${PK[*]}") -F $T/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.elvalix.android.mobile\n' \
	"$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
