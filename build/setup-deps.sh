#!/usr/bin/env bash
# Prepares this machine for `mvn test` (idempotent; a second run takes a few seconds):
#  1. Debian's aapt and framework-res.apk (R generation, build/gen-r.py);
#  2. the tiny build extension local.build:aar-as-jar:1 named in pom.xml: it makes Maven take the
#     dependency type "aar" as the file A-V.jar and put it on the class path;
#  3. for every artifact Maven cannot find as a jar (AndroidX POMs name AARs with no type, KMP root
#     POMs name their -android modules as type aar), download the AAR and store its classes.jar as
#     A-V.jar beside A-V.aar in the local repository; repeat until all scopes resolve.
set -euo pipefail
ROOT="$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)"
MVN=(mvn -B -ntp -q -Dstyle.color=never)
WORK="$(mktemp -d)"
trap 'rm -rf "$WORK"' EXIT
# Maven's local repository (outside the project: its POM needs the extension made below)
REPO="$(cd "$WORK" && "${MVN[@]}" help:evaluate -Dexpression=settings.localRepository -DforceStdout 2>/dev/null \
        | sed 's/\x1b\[[0-9;]*m//g')"
[[ -d "$REPO" ]] || mkdir -p "$REPO"

# 1. aapt
if [[ ! -x /usr/bin/aapt || ! -f /usr/share/android-framework-res/framework-res.apk ]]; then
  echo "setup-deps: installing aapt android-framework-res"
  apt-get update -q >/dev/null
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q aapt android-framework-res >/dev/null
fi

# 2. build extension: a jar holding only a Plexus component (no code)
EXT="$REPO/local/build/aar-as-jar/1"
if [[ ! -f "$EXT/aar-as-jar-1.jar" ]]; then
  mkdir -p "$WORK/ext/META-INF/plexus" "$EXT"
  cat > "$WORK/ext/META-INF/plexus/components.xml" <<'XML'
<component-set><components><component>
  <role>org.apache.maven.artifact.handler.ArtifactHandler</role>
  <role-hint>aar</role-hint>
  <implementation>org.apache.maven.artifact.handler.DefaultArtifactHandler</implementation>
  <configuration>
    <type>aar</type><extension>jar</extension><packaging>aar</packaging>
    <language>java</language><addedToClasspath>true</addedToClasspath>
  </configuration>
</component></components></component-set>
XML
  (cd "$WORK/ext" && jar cf "$EXT/aar-as-jar-1.jar" META-INF)
  cat > "$EXT/aar-as-jar-1.pom" <<'XML'
<project><modelVersion>4.0.0</modelVersion><groupId>local.build</groupId><artifactId>aar-as-jar</artifactId><version>1</version></project>
XML
fi

# 3. classes.jar of the AARs, until `dependency:resolve` (all scopes) passes
for round in 1 2 3 4 5 6; do
  if "${MVN[@]}" -f "$ROOT/pom.xml" dependency:resolve >"$WORK/resolve.log" 2>&1; then
    echo "setup-deps: dependencies resolve (round $round)"
    exit 0
  fi
  # "...could not be resolved: g:a:jar:v, g:a:aar:v: ..." / "...: g:a:jar:v was not found in ..."
  missing=""
  for c in $(grep -oE '[A-Za-z0-9_.-]+:[A-Za-z0-9_.-]+:(jar|aar):[A-Za-z0-9_.+-]*[A-Za-z0-9_+-]' "$WORK/resolve.log" | sort -u); do
    IFS=: read -r g a _ v <<<"$c"
    [[ "$g:$a" == com.lanmevia:support || -f "$REPO/${g//.//}/$a/$v/$a-$v.jar" ]] || missing+="$c "
  done
  if [[ -z "$missing" ]]; then
    cat "$WORK/resolve.log"; echo "setup-deps: resolution failed (see above)" >&2; exit 1
  fi
  echo "setup-deps: round $round: $(wc -w <<<"$missing") AARs to unpack"
  # one Maven call fetches all their AARs (a throwaway POM, no transitive dependencies)
  {
    echo '<project><modelVersion>4.0.0</modelVersion><groupId>local.build</groupId><artifactId>aar-fetch</artifactId><version>1</version><dependencies>'
    for c in $missing; do
      IFS=: read -r g a _ v <<<"$c"
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type>"
      echo "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done
    echo '</dependencies></project>'
  } >"$WORK/pom.xml"
  if ! (cd "$WORK" && "${MVN[@]}" dependency:resolve >"$WORK/fetch.log" 2>&1); then
    cat "$WORK/fetch.log"; echo "setup-deps: these are neither jar nor aar in the registry (see above)" >&2; exit 1
  fi
  for c in $missing; do
    IFS=: read -r g a _ v <<<"$c"
    dir="$REPO/${g//.//}/$a/$v"
    rm -rf "$WORK/x" && mkdir -p "$WORK/x/classes"
    if unzip -l "$dir/$a-$v.aar" 'libs/*.jar' >/dev/null 2>&1; then  # classes.jar + bundled libs/*.jar
      unzip -q "$dir/$a-$v.aar" classes.jar 'libs/*.jar' -d "$WORK/x"
      for j in "$WORK"/x/classes.jar "$WORK"/x/libs/*.jar; do unzip -q -o "$j" -d "$WORK/x/classes"; done
      rm -f "$WORK/x/classes/META-INF/MANIFEST.MF"
      jar cf "$dir/$a-$v.jar.tmp" -C "$WORK/x/classes" .
    elif unzip -l "$dir/$a-$v.aar" classes.jar >/dev/null 2>&1; then
      unzip -p "$dir/$a-$v.aar" classes.jar >"$dir/$a-$v.jar.tmp"
    else  # an AAR with no code: an empty jar
      jar cf "$dir/$a-$v.jar.tmp" -C "$WORK/x/classes" .
    fi
    mv "$dir/$a-$v.jar.tmp" "$dir/$a-$v.jar"
  done
done
cat "$WORK/resolve.log"; echo "setup-deps: still unresolved after 6 rounds" >&2; exit 1
