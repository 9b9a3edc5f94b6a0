#!/usr/bin/env python3
"""Android part of the Maven build: what the Android Gradle plugin would do, with Debian's aapt.

Unpacks each AAR (classes.jar and libs/*.jar into target/classes, test-only AARs into target/test-classes),
runs aapt once over the app's res/ and the AARs' res/ (the app first, dependents before their dependencies),
writes the R classes (the app's, com.norteren.org.R and one per AAR package, with aapt's ids) and the
com/android/tools/test_config.properties that Robolectric reads.
"""
import os, re, shutil, subprocess, sys, zipfile

base = sys.argv[1]
target = os.path.join(base, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.smarthome.aoogee"
EXTRA_R_PACKAGES = ["com.norteren.org"]
# aapt v1 takes the first -S as the base and the rest as overlays: dependents before their dependencies.
LAST = ["material", "appcompat", "appcompat-resources", "fragment", "activity", "recyclerview", "viewpager2",
        "drawerlayout", "coordinatorlayout", "constraintlayout", "cardview", "transition", "viewpager",
        "vectordrawable-animated", "vectordrawable", "customview", "core"]


def read_list(name):
    path = os.path.join(target, name)
    if not os.path.exists(path):
        return []
    return [p for p in open(path).read().strip().split(os.pathsep) if p]


def artifact(path):
    return os.path.basename(os.path.dirname(os.path.dirname(path)))


def unpack_jar(data, dest):
    with zipfile.ZipFile(data) as jar:
        for entry in jar.infolist():
            name = entry.filename
            if entry.is_dir() or name.endswith("module-info.class") or re.match(r"META-INF/.*\.(SF|RSA|DSA|EC)$", name):
                continue
            out = os.path.join(dest, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with jar.open(entry) as src, open(out, "wb") as dst:
                shutil.copyfileobj(src, dst)


ANY_FORMAT = "reference|string|integer|boolean|color|float|dimension|fraction"


def fix_values(text, defined):
    """aapt v1 wants <item type="id">, android: attrs without a format, each attr once per styleable,
    and a format for an attr that no file defines."""
    text = re.sub(r"<id\s+name=", '<item type="id" name=', text)

    def styleable(m):
        seen = set()

        def attr(a):
            tag = a.group(0)
            name = re.search(r'name="([^"]+)"', tag).group(1)
            if name in seen:
                return ""
            seen.add(name)
            if name.startswith("android:"):
                return re.sub(r'\s+format="[^"]*"', "", tag)
            if "format=" not in tag and name not in defined:
                return tag.replace("<attr ", f'<attr format="{ANY_FORMAT}" ', 1)
            return tag
        return re.sub(r"<attr\b[^>]*/>", attr, m.group(0))
    return re.sub(r"<declare-styleable.*?</declare-styleable>", styleable, text, flags=re.S)


def defined_attrs(res_dirs):
    defined = set()
    for res in res_dirs:
        for root, _, files in os.walk(res):
            if os.path.basename(root).startswith("values"):
                for f in files:
                    text = open(os.path.join(root, f), encoding="utf-8").read()
                    defined.update(re.findall(r'<attr\b[^>]*?name="([^"]+)"[^>]*?(?:format="|(?<!/)>)', text))
                    defined.update(re.findall(r'<attr\b[^>]*?format="[^"]*"[^>]*?name="([^"]+)"', text))
    return defined


def fix_res(dest, defined):
    for root, _, files in os.walk(os.path.join(dest, "res")):
        for f in files:
            if not f.endswith(".xml"):
                continue
            p = os.path.join(root, f)
            text = open(p, encoding="utf-8").read()
            fixed = fix_values(text, defined) if os.path.basename(root).startswith("values") else \
                re.sub(r'="@id/', '="@+id/', text)
            if fixed != text:
                open(p, "w", encoding="utf-8").write(fixed)


fixed = set()


def unpack_aar(path, test_only):
    name = artifact(path)
    dest = os.path.join(target, "aars", os.path.basename(path)[:-len(".aar")])  # artifact-version: two AARs may share an artifact id
    stamp = os.path.join(dest, ".stamp")
    classes_dir = os.path.join(target, "test-classes" if test_only else "classes")
    if not os.path.exists(stamp) or not os.path.exists(os.path.join(classes_dir, ".aars", name)):
        shutil.rmtree(dest, ignore_errors=True)
        with zipfile.ZipFile(path) as aar:
            aar.extractall(dest)
        libs = os.path.join(dest, "libs")
        jars = [os.path.join(dest, "classes.jar")]
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
        for jar in jars:
            if os.path.exists(jar):
                unpack_jar(jar, classes_dir)
        fixed.add(name)
        os.makedirs(os.path.join(classes_dir, ".aars"), exist_ok=True)
        open(os.path.join(classes_dir, ".aars", name), "w").close()
        open(stamp, "w").close()
    return name, dest


def read_symbols(path):
    """R.txt lines: 'int type name value' or 'int[] styleable name { ... }'."""
    symbols = {}
    if os.path.exists(path):
        for line in open(path):
            parts = line.split(None, 3)
            if len(parts) == 4:
                symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_r(package, app_symbols, wanted, gen):
    classes = {}
    for key in sorted(wanted):
        if key in app_symbols:
            kind, value = app_symbols[key]
            java_type = "int[]" if kind == "int[]" else "int"
            classes.setdefault(key[0], []).append(f"        public static {java_type} {key[1]} = {value};")
    out = os.path.join(gen, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, "w") as f:
        f.write(f"package {package};\n\npublic final class R {{\n")
        for kind in sorted(classes):
            f.write(f"    public static final class {kind} {{\n" + "\n".join(classes[kind]) + "\n    }\n")
        f.write("}\n")


def main():
    main_aars = read_list("aars-main.txt")
    test_aars = [p for p in read_list("aars-test.txt") if p not in main_aars]
    unpacked = [unpack_aar(p, False) for p in main_aars]
    for p in test_aars:
        unpack_aar(p, True)

    def order(item):
        name = item[0]
        return LAST.index(name) + 1 if name in LAST else 0
    unpacked.sort(key=order)
    defined = defined_attrs([os.path.join(base, "src", "main", "res")] + [d + "/res" for _, d in unpacked])
    for name, dest in unpacked:
        if name in fixed:
            fix_res(dest, defined)

    gen = os.path.join(target, "generated-sources", "r")
    symbols_dir = os.path.join(target, "r-symbols")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    os.makedirs(symbols_dir, exist_ok=True)
    manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-I", FRAMEWORK,
           "-J", gen, "-F", os.path.join(target, "resources.apk"), "--output-text-symbols", symbols_dir,
           "-S", os.path.join(base, "src", "main", "res")]
    for _, dest in unpacked:
        if os.path.isdir(os.path.join(dest, "res")):
            cmd += ["-S", os.path.join(dest, "res")]
    assets = os.path.join(base, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    subprocess.run(cmd, check=True)

    app_symbols = read_symbols(os.path.join(symbols_dir, "R.txt"))
    for package in EXTRA_R_PACKAGES:
        write_r(package, app_symbols, app_symbols.keys(), gen)
    for name, dest in unpacked:
        m = re.search(r'package="([^"]+)"', open(os.path.join(dest, "AndroidManifest.xml")).read())
        if m and m.group(1) != APP_PACKAGE:
            write_r(m.group(1), app_symbols, read_symbols(os.path.join(dest, "R.txt")).keys(), gen)

    config = os.path.join(target, "test-classes", "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w") as f:
        f.write(f"android_merged_manifest={manifest}\n"
                f"android_resource_apk={os.path.join(target, 'resources.apk')}\n"
                f"android_custom_package={APP_PACKAGE}\n")


main()
