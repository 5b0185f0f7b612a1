"""Makes the libraries' resources readable by Debian's aapt v1 (API 29 framework), and after aapt, gives the
generated R classes the android:lStar entry that androidx.core reads (see shared notes: build-example §3)."""
import os, re, shutil, sys

LSTAR = 0x0101055b


def fix_aar_res(root):
    for aar in sorted(os.listdir(root)):
        res = os.path.join(root, aar, 'res')
        if not os.path.isdir(res):
            continue
        for d in list(os.listdir(res)):
            m = re.search(r'-v(\d+)$', d)
            if m and int(m.group(1)) > 29:
                shutil.rmtree(os.path.join(res, d))
        declared, used = set(), set()
        for d in os.listdir(res):
            for f in os.listdir(os.path.join(res, d)):
                p = os.path.join(res, d, f)
                if not p.endswith('.xml'):
                    continue
                s = open(p, encoding='utf-8').read()
                o = s
                if d.startswith('values'):
                    s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
                    s = re.sub(r'<dimen name="([^"]+)">([-\d.]+%)</dimen>',
                               r'<item type="dimen" format="fraction" name="\1">\2</item>', s)
                    s = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', s)
                    s = re.sub(r'<attr (?:format="[^"]*" )?name="(android:[^"]+)"(?: format="[^"]*")?\s*/>',
                               r'<attr name="\1"/>', s)
                    s = re.sub(r'<attr (?:format="[^"]*" )?name="(android:[^"]+)"(?: format="[^"]*")?>.*?</attr>',
                               r'<attr name="\1"/>', s, flags=re.S)
                    s = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', dedupe, s, flags=re.S)
                    declared.update(re.findall(r'<item [^>]*type="id"[^>]*name="([^"]+)"', s))
                    declared.update(re.findall(r'<item [^>]*name="([^"]+)"[^>]*type="id"', s))
                else:
                    used.update(re.findall(r'@(?:\+)?id/([A-Za-z0-9_]+)', s))
                if s != o:
                    open(p, 'w', encoding='utf-8').write(s)
        missing = sorted(used - declared)
        if missing:
            os.makedirs(os.path.join(res, 'values'), exist_ok=True)
            with open(os.path.join(res, 'values', 'zz_predeclared_ids.xml'), 'w') as f:
                f.write('<resources>\n' + ''.join('  <item type="id" name="%s"/>\n' % i for i in missing)
                        + '</resources>\n')


def dedupe(m):
    seen, out = set(), []
    for line in m.group(0).split('\n'):
        a = re.search(r'<attr name="([^"]+)"\s*/>', line)
        if a:
            if a.group(1) in seen:
                continue
            seen.add(a.group(1))
        out.append(line)
    return '\n'.join(out)


def add_lstar(root):
    for dp, _, fs in os.walk(root):
        for f in fs:
            if f != 'R.java':
                continue
            p = os.path.join(dp, f)
            s = open(p).read()
            m = re.search(r'public static final int\[\] ColorStateListItem = \{([^}]*)\};', s)
            if not m:
                continue
            vals = [int(v.strip(), 16) for v in m.group(1).split(',') if v.strip()]
            names = dict((int(i), n) for n, i in
                         re.findall(r'public static final int (ColorStateListItem_\w+) = (\d+);', s))
            pairs = sorted([(v, names[i]) for i, v in enumerate(vals)] + [(LSTAR, 'ColorStateListItem_android_lStar')])
            arr = 'public static final int[] ColorStateListItem = {' + ', '.join('0x%08x' % v for v, _ in pairs) + '};'
            s = re.sub(r'public static final int (ColorStateListItem_\w+) = \d+;\n', '', s)
            s = s.replace(m.group(0), arr + ''.join(
                '\n        public static final int %s = %d;' % (n, i) for i, (_, n) in enumerate(pairs)))
            open(p, 'w').write(s)


if __name__ == '__main__':
    if sys.argv[1] == '--lstar':
        add_lstar(sys.argv[2])
    else:
        fix_aar_res(sys.argv[1])
