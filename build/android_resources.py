#!/usr/bin/env python3
"""Build step (generate-sources): the Android part that Maven has no plugin for.

- unpacks each AAR listed in target/aars.txt (runtime) and target/test-aars.txt (test only) and
  puts its classes.jar into target/classes or target/test-classes;
- compiles every AAR's res and src/main/res with Debian's aapt2 and links them with the manifest
  into target/resources.ap_ (the app last, so its definitions win);
- writes R for the app (aapt2 --java) and for each AAR's package, with the linked ids;
- writes the view-binding classes (com.garreno.app.databinding.*) from the app's layouts;
- writes the test_config.properties that Robolectric reads to load the resources.
"""
import os, re, subprocess, sys, zipfile, xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
GEN = os.path.join(T, 'generated-sources', 'r')
AARS = os.path.join(T, 'aars')
APP_RES = os.path.join(ROOT, 'src', 'main', 'res')
MANIFEST = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
ANDROID = '{http://schemas.android.com/apk/res/android}'


def run(*cmd):
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.exit(f'{cmd[0]} failed:\n{r.stdout}\n{r.stderr}')


def paths(name):
    f = os.path.join(T, name)
    return [p for p in open(f).read().strip().split(os.pathsep) if p] if os.path.exists(f) else []


def unpack(aar, classes_dir):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(AARS, name)
    if not os.path.isdir(out):
        zipfile.ZipFile(aar).extractall(out)
        inline_macros(os.path.join(out, 'res'))
    jar = os.path.join(out, 'classes.jar')
    if os.path.exists(jar):
        with zipfile.ZipFile(jar) as z:
            z.extractall(classes_dir, [n for n in z.namelist() if not n.startswith('META-INF/') or n.endswith('.kotlin_module')])
    return name, out


def inline_macros(res):
    """Debian's aapt2 has no <macro>: replace each @macro/x by its value and drop the definitions.
    It also crashes linking a framework drawable of the android-all jar: those become @null."""
    if not os.path.isdir(res):
        return
    files = [os.path.join(d, f) for d, _, fs in os.walk(res) for f in fs if f.endswith('.xml')]
    for f in files:
        s = open(f).read()
        t = re.sub(r'"@android:drawable/[^"]+"', '"@null"', s)
        if t != s:
            open(f, 'w').write(t)
    macros = {}
    for f in files:
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f).read()):
            macros[name] = value.strip()
    if not macros:
        return
    for f in files:
        s = open(f).read()
        t = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', s)
        t = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], t)
        if t != s:
            open(f, 'w').write(t)


def compile_res(res, out_zip):
    if not os.path.exists(out_zip):
        run('aapt2', 'compile', '--dir', res, '-o', out_zip)
    return out_zip


def package_of(manifest):
    return ET.parse(manifest).getroot().get('package')


def java_id(name):
    return name.replace('.', '_')


def write_lib_r(package, r_txt, ids):
    """R of one library: its own symbols, each with the id the app's link gave it."""
    lines = [f'package {package};', '', 'public final class R {']
    by_type = {}
    for line in open(r_txt):
        parts = line.split(None, 3)
        if len(parts) < 4:
            continue
        kind, typ, name = parts[:3]
        key = (typ, name)
        if key in ids:
            by_type.setdefault(typ, []).append((ids[key][0], name, ids[key][1]))
    for typ in sorted(by_type):
        lines.append(f'  public static final class {typ} {{')
        for kind, name, value in by_type[typ]:
            jtype = 'int[]' if kind == 'int[]' else 'int'
            lines.append(f'    public static final {jtype} {name} = {value};')
        lines.append('  }')
    lines.append('}')
    d = os.path.join(GEN, *package.split('.'))
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, 'R.java'), 'w').write('\n'.join(lines) + '\n')


def read_ids(r_txt):
    ids = {}
    for line in open(r_txt):
        parts = line.rstrip('\n').split(' ', 3)
        if len(parts) == 4:
            ids[(parts[1], parts[2])] = (parts[0], parts[3])
    return ids


# ---- view binding ----

VIEW_PKGS = {'View': 'android.view', 'ViewStub': 'android.view', 'SurfaceView': 'android.view',
             'TextureView': 'android.view', 'WebView': 'android.webkit'}


def camel(name, upper=False):
    s = re.sub(r'_(\w)', lambda m: m.group(1).upper(), name)
    return s[0].upper() + s[1:] if upper else s


def view_class(tag):
    if '.' in tag:
        return tag
    return f'{VIEW_PKGS.get(tag, "android.widget")}.{tag}'


def binding_fields(root):
    fields = []

    def walk(e, is_root):
        vid = e.get(ANDROID + 'id')
        if vid and vid.startswith('@+id/') or vid and vid.startswith('@id/'):
            name = vid.split('/', 1)[1]
            if e.tag == 'include':
                inc = e.get('layout').split('/', 1)[1]
                fields.append((name, camel(inc, True) + 'Binding', True))
            elif e.tag not in ('fragment', 'merge'):
                fields.append((name, view_class(e.tag), False))
        for c in e:
            walk(c, False)

    walk(root, True)
    return fields


def write_binding(layout_file):
    name = os.path.basename(layout_file)[:-4]
    cls = camel(name, True) + 'Binding'
    root = ET.parse(layout_file).getroot()
    root_type = view_class(root.tag)
    fields = binding_fields(root)
    seen, uniq = set(), []
    for f in fields:
        if f[0] not in seen:
            seen.add(f[0])
            uniq.append(f)
    L = ['package com.garreno.app.databinding;', '',
         'import android.view.LayoutInflater;', 'import android.view.View;', 'import android.view.ViewGroup;',
         'import androidx.viewbinding.ViewBinding;', 'import androidx.viewbinding.ViewBindings;',
         'import com.garreno.app.R;', '',
         '/** Generated from res/layout/%s.xml by build/android_resources.py. */' % os.path.basename(layout_file),
         f'public final class {cls} implements ViewBinding {{',
         f'  private final {root_type} rootView;']
    for fname, ftype, _ in uniq:
        L.append(f'  public final {ftype} {camel(fname)};')
    params = ', '.join([f'{root_type} rootView'] + [f'{t} {camel(n)}' for n, t, _ in uniq])
    L.append(f'  private {cls}({params}) {{')
    L.append('    this.rootView = rootView;')
    for fname, _, _ in uniq:
        L.append(f'    this.{camel(fname)} = {camel(fname)};')
    L.append('  }')
    L.append(f'  @Override public {root_type} getRoot() {{ return rootView; }}')
    L.append(f'  public static {cls} inflate(LayoutInflater inflater) {{ return inflate(inflater, null, false); }}')
    L.append(f'  public static {cls} inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {{')
    L.append(f'    View root = inflater.inflate(R.layout.{name}, parent, false);')
    L.append('    if (attachToParent) parent.addView(root);')
    L.append('    return bind(root);')
    L.append('  }')
    L.append(f'  public static {cls} bind(View rootView) {{')
    args = ['(%s) rootView' % root_type]
    for fname, ftype, is_include in uniq:
        v = camel(fname)
        L.append(f'    View {v}View = ViewBindings.findChildViewById(rootView, R.id.{fname});')
        if fname == root.get(ANDROID + 'id', '').split('/')[-1]:
            L[-1] = f'    View {v}View = rootView;'
        L.append(f'    if ({v}View == null) throw new NullPointerException("Missing required view with ID: "'
                 f' + rootView.getResources().getResourceName(R.id.{fname}));')
        args.append(f'{ftype}.bind({v}View)' if is_include else f'({ftype}) {v}View')
    L.append(f'    return new {cls}({", ".join(args)});')
    L.append('  }')
    L.append('}')
    d = os.path.join(GEN, 'com', 'garreno', 'app', 'databinding')
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, cls + '.java'), 'w').write('\n'.join(L) + '\n')


def main():
    os.makedirs(AARS, exist_ok=True)
    os.makedirs(GEN, exist_ok=True)
    main_aars = paths('aars.txt')
    test_aars = [a for a in paths('test-aars.txt') if a not in main_aars]
    libs = []
    for aar in main_aars:
        name, out = unpack(aar, os.path.join(T, 'classes'))
        if os.path.isdir(os.path.join(out, 'res')) or os.path.exists(os.path.join(out, 'R.txt')):
            libs.append((name, out))
    for aar in test_aars:
        unpack(aar, os.path.join(T, 'test-classes'))

    zips = []
    for name, out in libs:
        res = os.path.join(out, 'res')
        if os.path.isdir(res) and os.listdir(res):
            zips.append(compile_res(res, os.path.join(AARS, name + '.zip')))
    app_zip = os.path.join(T, 'app-res.zip')
    if os.path.exists(app_zip):
        os.remove(app_zip)
    run('aapt2', 'compile', '--dir', APP_RES, '-o', app_zip)
    framework = os.path.join(T, 'framework', 'android-all-14-robolectric-10818077.jar')
    cmd = ['aapt2', 'link', '-o', os.path.join(T, 'resources.ap_'), '-I', framework,
           '--manifest', MANIFEST, '--auto-add-overlay', '--java', GEN,
           '--output-text-symbols', os.path.join(T, 'R.txt')]
    for z in zips + [app_zip]:
        cmd += ['-R', z]
    run(*cmd)

    ids = read_ids(os.path.join(T, 'R.txt'))
    for name, out in libs:
        r_txt = os.path.join(out, 'R.txt')
        if os.path.exists(r_txt) and os.path.getsize(r_txt):
            write_lib_r(package_of(os.path.join(out, 'AndroidManifest.xml')), r_txt, ids)

    for d in os.listdir(APP_RES):
        if d.startswith('layout'):
            for f in sorted(os.listdir(os.path.join(APP_RES, d))):
                write_binding(os.path.join(APP_RES, d, f))

    cfg = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, 'test_config.properties'), 'w') as f:
        f.write(f'android_merged_manifest={MANIFEST}\nandroid_resource_apk={os.path.join(T, "resources.ap_")}\n'
                'android_custom_package=com.garreno.app\n')


main()
