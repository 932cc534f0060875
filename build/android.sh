#!/usr/bin/env bash
# The Android build steps that Maven lacks (run by pom.xml in generate-sources): unpacks the AARs'
# classes onto the class paths, compiles the resources with Debian's aapt into R (the app's and each
# library's) and the resource apk, and writes Robolectric's test_config.properties.
set -euo pipefail
t=target
rm -rf $t/aars $t/generated-sources/r $t/rtxt $t/rlib
mkdir -p $t/aars $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/rtxt $t/rlib
res=(-S src/main/res)
main=$(tr ':' ' ' < $t/aars-main.txt)
for aar in $main $(tr ':' ' ' < $t/aars-test.txt); do
    d=$t/aars/$(basename "$aar" .aar)
    [ -d "$d" ] && continue
    case " $main " in *" $aar "*) out=$t/classes ;; *) out=$t/test-classes ;; esac
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d $out
    done
    [ $out = $t/classes ] || continue
    if [ -d "$d/res" ]; then
        # aapt v1 reads no folders past API 29, <id> elements, forward @id references or
        # formats given anew to android: attributes.
        rm -rf "$d"/res/*-v3[0-9]*
        find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' \
            -e 's/"@id\//"@+id\//g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
        res+=(-S "$d/res")
    fi
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
    [ -s "$d/R.txt" ] && cat "$d/R.txt" >> $t/rlib/$pkg
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    --output-text-symbols $t/rtxt -F $t/resources.ap_
# Each library's R: the names of its R.txt with the ids the app's resources were given.
for f in $t/rlib/*; do
    pkg=$(basename "$f")
    dir=$t/generated-sources/r/${pkg//.//}
    mkdir -p "$dir"
    awk 'NR == FNR { k[$2 " " $3] = 1; next } ($2 " " $3) in k' "$f" $t/rtxt/R.txt | awk -v pkg="$pkg" '
        BEGIN { print "package " pkg ";\npublic final class R {" }
        { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v)
          if ($2 != type) { if (type != "") print "}"; type = $2; print "public static final class " type " {" }
          print "public static " $1 " " $3 " = " v ";" }
        END { if (type != "") print "}"; print "}" }' > "$dir/R.java"
done
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=niamoro.mode_femmes_rondes
PROPS
