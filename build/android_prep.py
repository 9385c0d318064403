#!/usr/bin/env python3
"""Android prep step, run by Maven in generate-sources (exec-maven-plugin).

Maven resolves the AARs but puts none on a class path. For each .aar on the resolved class path
(target/classpath.txt, written by dependency:build-classpath just before this step) it unpacks the
AAR's classes into target/classes (test-scope androidx.test AARs into target/test-classes), collects
its res/ folder and, when its R.txt is not empty, its package. Then aapt makes top.talnerio.wallet.R
and the libraries' R classes (final ids) and target/resources.ap_, and Robolectric's
test_config.properties is written.

Usage: android_prep.py <target dir>
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk"


def extract_jar(jar, out_dir):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if not name.startswith("META-INF/") and not name.endswith("/"):
                z.extract(name, out_dir)


def main():
    target = os.path.abspath(sys.argv[1])
    base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
    main_dir = os.path.join(base, "src", "main")
    with open(os.path.join(target, "classpath.txt")) as f:
        class_path = [p for p in f.read().strip().split(os.pathsep) if p]

    res_dirs, packages = [], []
    for aar in (p for p in class_path if p.endswith(".aar")):
        dest = os.path.join(target, "aar", "-".join(aar.split(os.sep)[-4:-1]))
        if not os.path.isdir(dest):
            with zipfile.ZipFile(aar) as z:
                z.extractall(dest)
        test_scope = os.sep + os.path.join("androidx", "test") + os.sep in aar
        out = os.path.join(target, "test-classes" if test_scope else "classes")
        jars = [os.path.join(dest, "classes.jar")]
        libs = os.path.join(dest, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
        for jar in jars:
            if os.path.isfile(jar):
                extract_jar(jar, out)
        if test_scope:
            continue
        if os.path.isdir(os.path.join(dest, "res")):
            res_dirs.append(os.path.join(dest, "res"))
        r_txt = os.path.join(dest, "R.txt")
        if os.path.isfile(r_txt) and os.path.getsize(r_txt) > 0:
            with open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8") as f:
                packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))

    r_dir = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    manifest = os.path.join(main_dir, "AndroidManifest.xml")
    assets = os.path.join(main_dir, "assets")
    apk = os.path.join(target, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest,
           "-S", os.path.join(main_dir, "res")]
    for res in res_dirs:
        cmd += ["-S", res]
    cmd += ["-A", assets, "-I", FRAMEWORK_RES, "-J", r_dir, "-F", apk,
            "--extra-packages", ":".join(sorted(set(packages)))]
    subprocess.run(cmd, check=True)
    # src/main already holds top.talnerio.wallet.Manifest.
    os.remove(os.path.join(r_dir, "top", "talnerio", "wallet", "Manifest.java"))

    config_dir = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config_dir, exist_ok=True)
    with open(os.path.join(config_dir, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % manifest)
        f.write("android_resource_apk=%s\n" % apk)
        f.write("android_merged_assets=%s\n" % assets)
        f.write("android_custom_package=top.talnerio.wallet\n")


if __name__ == "__main__":
    main()
