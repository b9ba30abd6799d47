# Build step: unpacks the AARs, jetifies ratingdialog, links the resources and tells Robolectric where they are.
set -e
t=$PWD/target; res=(-S src/main/res); pk=; mkdir -p $t/aars
for a in $t/aar/*/*.aar; do
  d=$t/aars/$(basename $a .aar); rm -rf $d; unzip -qo $a -d $d
  if [[ $a == */test/* ]]; then unzip -qo $d/classes.jar -d $t/test-classes; continue; fi
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $t/classes
  [ -d $d/res ] && res+=(-S $d/res) && pk+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
java -cp "$1" build/Jetify.java $t/classes/com/codemybrainsout
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" --extra-packages ${pk#:} \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/res.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.lantetec.gamebooster\n' \
  $PWD/src/main/AndroidManifest.xml $t/res.apk > $t/test-classes/com/android/tools/test_config.properties
