#!/usr/bin/env bash
# Lists dependencies that Maven resolved to a LOWER version than some POM in the tree asks for
# (Maven takes the nearest declaration, Gradle the highest). Raise those in dependencyManagement.
# Lines marked "managed" were held down by pom.xml itself.
set -euo pipefail
ROOT="$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)"
out="$(mktemp)"; trap 'rm -f "$out"' EXIT
mvn -B -ntp -q -f "$ROOT/pom.xml" dependency:tree -Dverbose -DoutputFile="$out" >/dev/null
python3 - "$out" <<'PY'
import re, sys
def key(v): return [(0, int(x)) if x.isdigit() else (1, x) for x in re.split(r'[.-]', v.strip('[]'))]
pat = re.compile(r'([\w.-]+):([\w.-]+):(?:jar|aar):([^:\s]+):\w+ (?:- omitted for conflict with ([^\s)]+)|\(version managed from ([^;)\s]+))')
seen = set()
for line in open(sys.argv[1]):
    for g, a, v, conflict, managed in pat.findall(line):
        req, got, how = (v, conflict, 'nearest') if conflict else (managed, v, 'managed')
        if key(req) > key(got) and (g, a, req, got) not in seen:
            seen.add((g, a, req, got))
            print(f'{g}:{a} asked {req}, resolved {got} ({how})')
print(f'check-versions: {len(seen)} lower than asked')
PY
