#!/usr/bin/env python3
"""The Android part of the Maven build (pom.xml runs it in generate-sources).

1. Unpacks each AAR that maven-dependency-plugin copied: its classes (classes.jar, libs/*.jar) into one
   classes folder that the compilers and Robolectric put on their classpath, its res/ for aapt; the test-only
   AARs' classes into another folder, for the tests' run only.
2. Rewrites what Debian's aapt (Android 10) can't read in the AARs' res (../shared/BUILD-NOTES.md, pitfall 6).
3. Compiles src/main/res with the AARs' res into the resources apk and reads aapt's R.txt.
4. Writes R for the app's packages (the whole table) and for each AAR's package (the symbols its R.txt lists).
5. Writes Robolectric's test_config.properties, which points it at the manifest and the apk.

usage: android_resources.py <target dir> <res dir> <manifest> <test classes dir>
"""
import glob, os, re, shutil, subprocess, sys, zipfile

APP_PACKAGES = ["com.worldrx", "cyvovio.wrc", "ag.sportradar.avvplayer"]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def unpack(aar, into, classes):
    with zipfile.ZipFile(aar) as z:
        z.extractall(into)
    for jar in [os.path.join(into, "classes.jar")] + glob.glob(os.path.join(into, "libs", "*.jar")):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as j:
                j.extractall(classes, [n for n in j.namelist()
                                       if not n.startswith("META-INF/") or n.endswith(".kotlin_module")])
    for xml in glob.glob(os.path.join(into, "res", "*", "*.xml")):
        with open(xml, encoding="utf-8") as f:
            text = original = f.read()
        if "/values" in xml:
            text = re.sub(r"<id name=", '<item type="id" name=', text)
            text = re.sub(r'<attr format="[^"]*" (name="android:)', r"<attr \1", text)
            text = re.sub(r'(<attr name="android:[^"]+") format="[^"]*"', r"\1", text)
        elif "/layout" in xml:
            text = text.replace('"@id/', '"@+id/')
        if text != original:
            with open(xml, "w", encoding="utf-8") as f:
                f.write(text)


def read_symbols(path):
    """R.txt lines: 'int id foo 0x7f0b0001' or 'int[] styleable Foo { 0x1, 0x2 }' -> {(type, name): (java type, value)}."""
    symbols = {}
    with open(path, encoding="utf-8") as f:
        for line in f:
            parts = line.split(None, 3)
            if len(parts) == 4:
                symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_r(package, keys, table, out_dir, final):
    by_type = {}
    for key in keys:
        if key in table:
            by_type.setdefault(key[0], []).append(key)
    modifier = "public static final " if final else "public static "
    lines = ["package %s;" % package, "", "public final class R {"]
    for res_type in sorted(by_type):
        lines.append("  public static final class %s {" % res_type)
        for key in sorted(by_type[res_type]):
            java_type, value = table[key]
            lines.append("    %s%s %s = %s;" % (modifier, java_type, key[1], value))
        lines.append("  }")
    lines.append("}")
    path = os.path.join(out_dir, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")


def main(target, res_dir, manifest, test_classes):
    aar_files = sorted(glob.glob(os.path.join(target, "aar", "*.aar")))
    unpacked = os.path.join(target, "aar-unpacked")
    classes = os.path.join(target, "aar-classes")
    for aar in aar_files:
        into = os.path.join(unpacked, os.path.basename(aar)[:-4])
        if not os.path.isdir(into):
            unpack(aar, into, classes)
    aar_dirs = [os.path.join(unpacked, os.path.basename(a)[:-4]) for a in aar_files]
    # the test-only AARs (androidx.test, which Robolectric needs): their classes only, for the tests' run
    for aar in sorted(glob.glob(os.path.join(target, "aar-test", "*.aar"))):
        into = os.path.join(unpacked, "test", os.path.basename(aar)[:-4])
        if not os.path.isdir(into):
            unpack(aar, into, os.path.join(target, "aar-test-classes"))

    symbols_dir = os.path.join(target, "aapt")
    shutil.rmtree(symbols_dir, ignore_errors=True)
    os.makedirs(symbols_dir)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest]
    for d in [os.path.dirname(res_dir)] + aar_dirs:
        if os.path.isdir(os.path.join(d, "res")):
            command += ["-S", os.path.join(d, "res")]
    command += ["-I", FRAMEWORK, "-J", symbols_dir, "-F", os.path.join(target, "resources.ap_"),
                "--output-text-symbols", symbols_dir]
    subprocess.run(command, check=True)
    table = read_symbols(os.path.join(symbols_dir, "R.txt"))

    app_r = os.path.join(target, "generated-sources", "r-app")
    lib_r = os.path.join(target, "generated-sources", "r-libs")
    for d in (app_r, lib_r):
        shutil.rmtree(d, ignore_errors=True)
    for package in APP_PACKAGES:
        write_r(package, table.keys(), table, app_r, True)
    lib_keys = {}
    for d in aar_dirs:
        r_txt = os.path.join(d, "R.txt")
        match = re.search(r'package="([^"]+)"', open(os.path.join(d, "AndroidManifest.xml"), encoding="utf-8").read())
        if os.path.exists(r_txt) and match and match.group(1) not in APP_PACKAGES:
            lib_keys.setdefault(match.group(1), set()).update(read_symbols(r_txt).keys())
    for package, keys in lib_keys.items():
        write_r(package, keys, table, lib_r, False)

    config = os.path.join(test_classes, "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w", encoding="utf-8") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\n"
                % (os.path.abspath(manifest), os.path.abspath(os.path.join(target, "resources.ap_"))))


if __name__ == "__main__":
    main(*sys.argv[1:5])
