#!/usr/bin/env python3
"""Android resources for the Maven build (run by pom.xml in generate-sources).

Reads the class path that maven-dependency-plugin wrote, takes every entry A-V.jar that has an
A-V.aar beside it (see build/setup-deps.sh), extracts that AAR's res/, R.txt and manifest under
target/aar/, rewrites what Debian's aapt (API 29 tools) rejects, and runs
  aapt package -m -J <r-dir> -F target/resources.ap_ -M <manifest, see below> -S src/main/res -S <each AAR res>
       -I framework-res.apk --auto-add-overlay --no-version-vectors --extra-packages <AAR packages>
which writes R.java for the app package and for every AAR package with resources.
The manifest given to aapt and Robolectric is target/robolectric/AndroidManifest.xml: the app's
manifest plus androidx.activity.ComponentActivity (what ui-test-manifest adds in a Gradle build;
createComposeRule() launches it). Then writes the Robolectric config
com/android/tools/test_config.properties into the test classes.
aapt is skipped when nothing it reads has changed.
"""
import argparse, hashlib, os, re, shutil, subprocess, sys, zipfile
from pathlib import Path

AAPT = '/usr/bin/aapt'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
COMPONENT_ACTIVITY = ('<activity android:name="androidx.activity.ComponentActivity" '
                      'android:exported="true" '
                      'android:theme="@android:style/Theme.Material.Light.NoActionBar"/>')

# resource folders aapt 1 knows (it rejects e.g. res/navigation)
RES_TYPES = {'anim', 'animator', 'color', 'drawable', 'font', 'interpolator', 'layout', 'menu',
             'mipmap', 'raw', 'transition', 'values', 'xml'}

FRAMEWORK_API = 29  # of Debian's framework-res.apk: folders for newer APIs name attrs it lacks


def usable_dir(name):
    quals = name.split('-')
    api = [int(q[1:]) for q in quals[1:] if re.fullmatch(r'v\d+', q)]
    return quals[0] in RES_TYPES and not (api and api[0] > FRAMEWORK_API)


# rewrites on values*/*.xml of the AARs, for what aapt 1 rejects
FIXES = [
    (re.compile(r'<id\s+name="([^"]+)"\s*/>'), r'<item type="id" name="\1"/>'),
    (re.compile(r'<id\s+name="([^"]+)"\s*>\s*</id>'), r'<item type="id" name="\1"/>'),
    (re.compile(r'<dimen\s+name="([^"]+)"\s*>\s*([0-9.]+%)\s*</dimen>'),  # a fraction as dimen
     r'<item name="\1" type="dimen" format="fraction">\2</item>'),
    (re.compile(r'[ \t]*<attr\s+name="android:lStar"[^>]*/>[ \t]*\n?'), ''),  # not in API 29
    # a framework attr with a format given is taken as a second definition
    (re.compile(r'(<attr\b[^>]*?)\s+format="[^"]*"([^>]*\bname="android:)'), r'\1\2'),
    (re.compile(r'(<attr\b[^>]*\bname="android:[^"]*"[^>]*?)\s+format="[^"]*"'), r'\1'),
]
MACRO = re.compile(r'[ \t]*<macro\s+name="([^"]+)"\s*>([^<]*)</macro>[ \t]*\n?')
MACRO_REF = re.compile(r'@macro/([A-Za-z0-9_.]+)')


def fix_resources(res):
    """Rewrites for aapt 1: FIXES, and aapt2's <macro>s inlined where they are used."""
    macros, texts = {}, {}
    for xml in res.glob('*/*.xml'):
        text = xml.read_text(encoding='utf-8')
        if xml.parent.name.startswith('values'):
            for pattern, repl in FIXES:
                text = pattern.sub(repl, text)
            macros.update((m.group(1), m.group(2).strip()) for m in MACRO.finditer(text))
            text = MACRO.sub('', text)
        else:  # aapt 1 wants @+id for an id that no earlier file defined
            text = text.replace('"@id/', '"@+id/')
        texts[xml] = text
    for _ in range(5):  # macros may name macros
        macros = {k: MACRO_REF.sub(lambda m: macros.get(m.group(1), m.group(0)), v) for k, v in macros.items()}
    for xml, text in texts.items():
        if macros:
            text = MACRO_REF.sub(lambda m: macros[m.group(1)], text)
        if text != xml.read_text(encoding='utf-8'):
            xml.write_text(text, encoding='utf-8')


def aars(classpath_file):
    seen = set()
    for entry in Path(classpath_file).read_text().strip().split(os.pathsep):
        aar = Path(entry[:-4] + '.aar') if entry.endswith('.jar') else None
        if aar and aar.is_file() and aar not in seen:
            seen.add(aar)
            yield aar


def manifest_package(manifest):
    m = re.search(r'<manifest\b[^>]*?\bpackage\s*=\s*"([^"]+)"', manifest.read_text(encoding='utf-8'))
    return m.group(1) if m else None


def extract(aar, dest):
    """dest/{res,R.txt,AndroidManifest.xml} from the AAR, redone only when the AAR changed."""
    stamp = dest / '.extracted'
    key = f'{aar}:{aar.stat().st_mtime_ns}'
    if stamp.is_file() and stamp.read_text() == key:
        return
    shutil.rmtree(dest, ignore_errors=True)
    dest.mkdir(parents=True)
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            parts = name.split('/')
            if (len(parts) == 3 and parts[0] == 'res' and parts[2] and usable_dir(parts[1])) \
                    or name in ('R.txt', 'AndroidManifest.xml'):
                z.extract(name, dest)
    fix_resources(dest / 'res')
    stamp.write_text(key)


def test_manifest(manifest, out):
    text = manifest.read_text(encoding='utf-8')
    if 'androidx.activity.ComponentActivity' not in text:
        if '</application>' in text:
            text = text.replace('</application>', COMPONENT_ACTIVITY + '</application>', 1)
        elif re.search(r'<application\b[^>]*/>', text):
            text = re.sub(r'<application\b([^>]*?)\s*/>',
                          lambda m: f'<application{m.group(1)}>{COMPONENT_ACTIVITY}</application>', text, count=1)
        else:
            text = text.replace('</manifest>', f'<application>{COMPONENT_ACTIVITY}</application></manifest>', 1)
    out.parent.mkdir(parents=True, exist_ok=True)
    if not out.is_file() or out.read_text(encoding='utf-8') != text:
        out.write_text(text, encoding='utf-8')
    return out


def fingerprint(paths):
    h = hashlib.sha256()
    for p in paths:
        files = sorted(f for f in p.rglob('*') if f.is_file()) if p.is_dir() else [p]
        for f in files:
            st = f.stat()
            h.update(f'{f}:{st.st_size}:{st.st_mtime_ns}\n'.encode())
    return h.hexdigest()


def main():
    ap = argparse.ArgumentParser()
    for opt in ('classpath-file', 'manifest', 'res', 'package', 'target', 'r-dir', 'test-classes'):
        ap.add_argument('--' + opt, required=True)
    a = ap.parse_args()
    target, r_dir, manifest, res = Path(a.target), Path(a.r_dir), Path(a.manifest), Path(a.res)
    if not manifest.is_file():
        sys.exit(f'gen-r: {manifest} is missing')
    for tool in (AAPT, FRAMEWORK):
        if not os.path.exists(tool):
            sys.exit(f'gen-r: {tool} is missing: run build/setup-deps.sh')

    res_dirs, packages, extracted = [], [], []
    for aar in aars(a.classpath_file):
        dest = target / 'aar' / f'{aar.stem}-{hashlib.md5(str(aar).encode()).hexdigest()[:6]}'
        extract(aar, dest)
        extracted.append(dest / '.extracted')
        if (dest / 'res').is_dir():
            res_dirs.append(dest / 'res')
        rtxt = dest / 'R.txt'
        if rtxt.is_file() and rtxt.stat().st_size > 0 and (dest / 'AndroidManifest.xml').is_file():
            pkg = manifest_package(dest / 'AndroidManifest.xml')
            if pkg and pkg != a.package and pkg not in packages:
                packages.append(pkg)

    ap_file = target / 'resources.ap_'
    merged = test_manifest(manifest, target / 'robolectric' / 'AndroidManifest.xml')
    cmd = [AAPT, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', str(merged), '-I', FRAMEWORK, '-J', str(r_dir), '-F', str(ap_file)]
    if res.is_dir():
        cmd += ['-S', str(res)]
    for d in res_dirs:
        cmd += ['-S', str(d)]
    if packages:
        cmd += ['--extra-packages', ':'.join(sorted(packages))]

    stamp = target / 'resources.stamp'
    key = hashlib.sha256((' '.join(cmd) + fingerprint([merged, res] + extracted)).encode()).hexdigest()
    if ap_file.is_file() and r_dir.is_dir() and stamp.is_file() and stamp.read_text() == key:
        print('gen-r: resources up to date')
    else:
        shutil.rmtree(r_dir, ignore_errors=True)
        r_dir.mkdir(parents=True)
        stamp.unlink(missing_ok=True)
        aar_root = str(target / 'aar') + os.sep
        for _ in range(4):
            run = subprocess.run(cmd, capture_output=True, text=True)
            if run.returncode == 0:
                break
            # A layout/drawable/... file of an AAR that aapt 1 cannot take is dropped, with its R
            # field (e.g. Amplify's dev menu layout names a nav graph). Errors in values files or
            # in the app's own resources stop the build: add a rewrite to FIXES instead.
            errors = re.findall(r'^(/\S+?\.xml):\d+: error: (.*)', run.stderr, re.M)
            bad = {f for f, _ in errors}
            if not bad or any(not f.startswith(aar_root) or Path(f).parent.name.startswith('values') for f in bad):
                break
            for f in sorted(bad):
                print(f'gen-r: dropped {f[len(aar_root):]}: {next(e for g, e in errors if g == f)}')
                os.remove(f)
        if run.returncode != 0:
            sys.stderr.write(run.stdout + run.stderr)
            sys.exit(f'gen-r: aapt failed ({len(res_dirs)} AAR res dirs)')
        stamp.write_text(key)
        print(f'gen-r: R for {a.package} and {len(packages)} AAR packages, {len(res_dirs)} AAR res dirs')

    props = Path(a.test_classes) / 'com' / 'android' / 'tools' / 'test_config.properties'
    props.parent.mkdir(parents=True, exist_ok=True)
    props.write_text(
        f'android_merged_manifest={merged}\n'
        f'android_resource_apk={ap_file}\n'
        f'android_custom_package={a.package}\n')


if __name__ == '__main__':
    main()
