#!/usr/bin/env python3
"""Links the app's resources with those of every unpacked AAR, for Debian's aapt.

Usage: link_resources.py TARGET_DIR. Expects the AARs in TARGET/aars/ (the maven-dependency-plugin
copies them there) and unpacks each into TARGET/aar/<artifact>/. Writes a copy of each AAR's res/ that this aapt (Android 10)
accepts, the R classes of the app and of every library package into TARGET/generated-sources/r,
the resource APK that Robolectric loads into TARGET/resources.ap_, and puts the classes of each
AAR's classes.jar into TARGET/classes.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def newer_than_29(folder):
    return any(q.startswith("v") and q[1:].isdigit() and int(q[1:]) >= 30 for q in folder.split("-")[1:])


def read_macros(res):
    macros = {}
    for root, _, files in os.walk(res):
        for name in files:
            if name.endswith(".xml") and os.path.basename(root).startswith("values"):
                text = open(os.path.join(root, name), encoding="utf-8").read()
                for key, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                    macros[key] = value.strip()
    return macros


def expand(text, macros):
    for _ in range(5):
        text = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), text)
    return text


def rewrite(text, folder, macros):
    text = expand(text, macros)
    text = re.sub(r'<macro name="[^"]+">[^<]*</macro>\s*', "", text)
    text = re.sub(r'\s*android:lStar="[^"]*"', "", text)
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", text)
    if folder.startswith("values"):
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<dimen name="m3_fab_corner_size">30%</dimen>',
                      '<item name="m3_fab_corner_size" type="dimen" format="fraction">30%</item>', text)
        text = re.sub(r'<attr format="dimension" name="(android:translation[XYZ])"\s*/>', r'<attr name="\1"/>', text)
    else:
        text = re.sub(r'"@id/', '"@+id/', text)
    return text


def copy_res(src, dst):
    macros = read_macros(src)
    for folder in os.listdir(src):
        if newer_than_29(folder):
            continue
        os.makedirs(os.path.join(dst, folder), exist_ok=True)
        for name in os.listdir(os.path.join(src, folder)):
            source, target = os.path.join(src, folder, name), os.path.join(dst, folder, name)
            if name.endswith(".xml"):
                text = open(source, encoding="utf-8").read()
                open(target, "w", encoding="utf-8").write(rewrite(text, folder, macros))
            else:
                shutil.copyfile(source, target)


def main(target):
    base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
    aars, unpacked, fixed = (os.path.join(target, d) for d in ("aars", "aar", "aar-res"))
    r_dir, classes = os.path.join(target, "generated-sources", "r"), os.path.join(target, "classes")
    for d in (unpacked, fixed):
        shutil.rmtree(d, ignore_errors=True)
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    os.makedirs(classes, exist_ok=True)
    res_dirs, packages = [], []
    for aar in sorted(os.listdir(aars)):
        folder = os.path.join(unpacked, aar[:-4])
        with zipfile.ZipFile(os.path.join(aars, aar)) as z:
            z.extractall(folder)
        jar = os.path.join(folder, "classes.jar")
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/")])
        manifest = open(os.path.join(folder, "AndroidManifest.xml"), encoding="utf-8").read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        res = os.path.join(folder, "res")
        if os.path.isdir(res) and os.listdir(res):
            copy_res(res, os.path.join(fixed, aar[:-4]))
            res_dirs += ["-S", os.path.join(fixed, aar[:-4])]
            if package not in packages:
                packages.append(package)
    subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay",
                    "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"),
                    "-S", os.path.join(base, "src", "main", "res")] + res_dirs +
                   ["-I", FRAMEWORK, "--extra-packages", ":".join(packages),
                    "-J", r_dir, "-F", os.path.join(target, "resources.ap_")], check=True)
    # AndroidX core reads ColorStateListItem_android_lStar, which this aapt cannot declare.
    for root, _, files in os.walk(r_dir):
        for name in files:
            path = os.path.join(root, name)
            text = open(path, encoding="utf-8").read()
            found = re.search(r"public static final int ColorStateListItem_lStar\s*=\s*(\w+);", text)
            if found and "ColorStateListItem_android_lStar" not in text:
                text = text.replace(found.group(0), found.group(0) +
                                    "\n        public static final int ColorStateListItem_android_lStar=" +
                                    found.group(1) + ";")
                open(path, "w", encoding="utf-8").write(text)


if __name__ == "__main__":
    main(sys.argv[1])
