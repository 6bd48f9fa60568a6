#!/bin/sh
# Runs in generate-sources (see pom.xml): fills target/src-in from src/main/java less the exclude
# list ($1), unpacks the AARs, and has Debian's aapt make the R classes and the resource table.
set -e
T=target
rm -rf $T/src-in $T/aar $T/aar-classes $T/generated-sources/r
mkdir -p $T/src-in $T/aar $T/aar-classes $T/generated-sources/r $T/test-classes/com/android/tools

(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||') | while read -r f; do
    skip=
    for e in $1; do
        case "$f" in "$e"|"$e"*) case "$e" in */|"$f") skip=1 ;; esac ;; esac
    done
    [ -n "$skip" ] && continue
    mkdir -p "$T/src-in/$(dirname "$f")"
    ln -s "$PWD/src/main/java/$f" "$T/src-in/$f"
done

RES=""; PKGS="com.vellara.base:com.vellara.widget:com.hjq.shape:org.garsario"
for a in $T/aars/*.aar; do
    n=$(basename "$a" .aar)
    unzip -qo "$a" -d $T/aar/$n
    [ -f $T/aar/$n/classes.jar ] && unzip -qo $T/aar/$n/classes.jar -d $T/aar-classes
    if [ -d $T/aar/$n/res ]; then
        for v in $T/aar/$n/res/values*/*.xml; do
            [ -f "$v" ] && sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
                -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' "$v"
        done
        RES="$RES -S $T/aar/$n/res"
        PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/$n/AndroidManifest.xml | head -n 1)"
    fi
done

# SmartRefreshLayout's classes name the old support library: point them at androidx ($2 = ASM).
java -cp "$2" build/Jetify.java $T/aar-classes/com/scwang

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$PKGS"

cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.dranevel.app
P

# Stand-ins for native libraries: each stubs/native/NAME.c becomes target/native/libNAME.so
# (surefire's java.library.path points there).
JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p $T/native
for c in stubs/native/*.c; do
    [ -f "$c" ] || continue
    gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o $T/native/lib$(basename "$c" .c).so "$c"
done

# AIDL interfaces: src/main/aidl/**/*.aidl, compiled by Debian's aidl into generated sources.
mkdir -p $T/generated-sources/aidl
find src/main/aidl -name '*.aidl' 2>/dev/null | while read -r a; do
    aidl -Isrc/main/aidl -o$T/generated-sources/aidl "$a"
done
