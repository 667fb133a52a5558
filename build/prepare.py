#!/usr/bin/env python3
"""Build step run by Maven at generate-sources: unpacks the app's AARs, makes their resources readable
by Debian's aapt 1, runs aapt to make R (for the app and every library) and target/resources.ap_, and
writes Robolectric's test_config.properties."""
import glob, os, re, shutil, subprocess, sys, zipfile

root = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else '.')
target = os.path.join(root, 'target')
aars, classes = os.path.join(target, 'aars'), os.path.join(target, 'classes')
framework = '/usr/share/android-framework-res/framework-res.apk'


def rewrite(path, rules):
    with open(path, encoding='utf-8') as f:
        text = f.read()
    new = text
    for pattern, repl in rules:
        new = re.sub(pattern, repl, new)
    if new != text:
        with open(path, 'w', encoding='utf-8') as f:
            f.write(new)


values_rules = [(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>'),
                (r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>'),
                (r'<attr name="(android:[^"]+)" format="[^"]*"\s*/>', r'<attr name="\1"/>')]
layout_rules = [(r'"@id/', '"@+id/')]

os.makedirs(classes, exist_ok=True)
res_dirs, packages = [], []
for aar in sorted(glob.glob(os.path.join(target, 'aar-deps', '*.aar'))):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(aars, name)
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes)
        for xml in glob.glob(os.path.join(out, 'res', 'values*', '*.xml')):
            rewrite(xml, values_rules)
        for xml in glob.glob(os.path.join(out, 'res', 'layout*', '*.xml')):
            rewrite(xml, layout_rules)
    manifest = os.path.join(out, 'AndroidManifest.xml')
    if os.path.exists(manifest):
        package = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)
        if package not in packages and package != 'fenririo.adrama':
            packages.append(package)
    if os.path.isdir(os.path.join(out, 'res')) and os.listdir(os.path.join(out, 'res')):
        res_dirs.append(os.path.join(out, 'res'))

r_dir = os.path.join(target, 'generated-sources', 'r')
if os.path.isdir(r_dir):
    shutil.rmtree(r_dir)
app_r = os.path.join(r_dir, 'fenririo', 'adrama')
os.makedirs(app_r)
manifest = os.path.join(root, 'src', 'main', 'AndroidManifest.xml')
cmd = ['aapt', 'package', '-f', '-m', '-J', r_dir, '-M', manifest, '-S', os.path.join(root, 'src', 'main', 'res')]
for d in res_dirs:
    cmd += ['-S', d]
cmd += ['--auto-add-overlay', '-I', framework, '-F', os.path.join(target, 'resources.ap_')]
subprocess.run(cmd, check=True)
for extra in glob.glob(os.path.join(app_r, 'Manifest.java')):
    os.remove(extra)
# Each library's R: its nested classes extend the app's, which holds every resource with its final id;
# the libraries' code reads the fields through them.
with open(os.path.join(app_r, 'R.java'), encoding='utf-8') as f:
    text = f.read().replace('public static final class ', 'public static class ')
with open(os.path.join(app_r, 'R.java'), 'w', encoding='utf-8') as f:
    f.write(text)
types = re.findall(r'public static class (\w+) ', text)
for package in packages:
    folder = os.path.join(r_dir, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'R.java'), 'w', encoding='utf-8') as f:
        f.write('package %s;\n\npublic final class R {\n%s}\n' % (package, ''.join(
            '    public static final class %s extends fenririo.adrama.R.%s {\n    }\n' % (t, t) for t in types)))

config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=fenririo.adrama\n'
            % (os.path.join(target, 'resources.ap_'), manifest))
