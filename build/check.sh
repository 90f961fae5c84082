#!/usr/bin/env bash
# Developer check, not part of CI: compiles every file (the left-out list ignored) in its own build
# folder, so several people can check one tree at once, and prints the errors of the files whose
# path matches the pattern.  Usage: build/check.sh NAME [PATH-REGEX]
# Kotlin errors come from kotlinc; Java errors from javac over src/main/java, run even while Kotlin
# fails (then against the last Kotlin classes that compiled, so some errors are only missing Kotlin).
set -uo pipefail
cd "$(dirname "$0")/.."
name=${1:?name}; pat=${2:-.}
dir=/tmp/zcheck-$name
mkdir -p $dir
mvn -q -o -Dbuild.dir=$dir -Dleftout.file=/dev/null process-sources > $dir/kotlin.log 2>&1
kok=$?
echo "== Kotlin: $( [ $kok = 0 ] && echo ok || echo failed), $(grep -c '^\[ERROR\] .*\.kt:\[' <(sed 's/\x1b\[[0-9;]*m//g' $dir/kotlin.log)) errors in all"
sed 's/\x1b\[[0-9;]*m//g' $dir/kotlin.log | grep '^\[ERROR\] .*\.kt:\[' | sed "s|^\[ERROR\] $dir/java-src/||" | grep -E "$pat" | sort -u
[ -f $dir/cp.txt ] || mvn -q -o -Dbuild.dir=$dir dependency:build-classpath -Dmdep.outputFile=$dir/cp.txt > /dev/null 2>&1
[ $kok = 0 ] && { rm -rf $dir/kotlin-ok; cp -r $dir/kotlin-classes $dir/kotlin-ok; }
mkdir -p $dir/javac-out
find $dir/java-src $dir/generated-sources/r stubs/android -name '*.java' 2>/dev/null > $dir/javafiles.txt
javac -nowarn -Xmaxerrs 100000 -proc:none -d $dir/javac-out -encoding UTF-8 \
  -cp "$(cat $dir/cp.txt):$dir/classes:$dir/kotlin-ok" @$dir/javafiles.txt > $dir/javac.log 2>&1
echo "== Java: $(grep -c ': error:' $dir/javac.log) errors in all"
grep -A2 ': error:' $dir/javac.log | sed "s|^$dir/java-src/||" | grep -E -A2 "^[^ ]*($pat)" | grep -v '^--$'
