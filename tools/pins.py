#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins each resource that the build defines (src/main/res
and the PullToRefresh library's res) to the id that the committed R.java gives it. aapt reads the
pins before the layouts' "@+id/" names, so values/ids.xml declares those ids again.

Run from the project root after a build has unpacked the library (mvn generate-sources), and again
whenever a resource is added or removed. aapt refuses a pin for a resource that nothing defines.
"""
import pathlib, re, shutil, subprocess, tempfile

ROOT = pathlib.Path(__file__).resolve().parent.parent
PUBLIC = ROOT / "src/main/res/values/public.xml"
IDS = ROOT / "src/main/res/values/ids.xml"

given = {}
cls = None
for line in (ROOT / "src/main/java/com/calnobex/app/R.java").read_text().splitlines():
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        cls = m.group(1)
    m = re.match(r"\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]{8});", line)
    if m and cls != "styleable":
        given[(cls, m.group(1))] = m.group(2).lower()

with tempfile.TemporaryDirectory() as tmp:
    res = pathlib.Path(tmp) / "res"
    shutil.copytree(ROOT / "src/main/res", res, ignore=lambda d, names: ["public.xml", "ids.xml"])
    subprocess.run(["aapt", "package", "-f", "--auto-add-overlay", "-M", str(ROOT / "src/main/AndroidManifest.xml"),
                    "-S", str(res), "-S", str(ROOT / "target/unpacked/pulltorefresh/res"),
                    "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", tmp + "/app.ap_",
                    "-J", tmp, "--output-text-symbols", tmp], check=True)
    defined = set()
    for line in (pathlib.Path(tmp) / "R.txt").read_text().splitlines():
        kind, rtype, name = line.split(" ")[:3]
        if kind == "int" and rtype != "styleable":
            defined.add((rtype, name))

pins = sorted((given[k], k) for k in defined if k in given)
with open(PUBLIC, "w") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- written by tools/pins.py: the ids of R.java -->\n<resources>\n')
    for rid, (rtype, name) in pins:
        f.write(f'    <public type="{rtype}" name="{name}" id="{rid}" />\n')
    f.write("</resources>\n")
with open(IDS, "w") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- written by tools/pins.py: the ids of the layouts -->\n<resources>\n')
    for rid, (rtype, name) in pins:
        if rtype == "id":
            f.write(f'    <item type="id" name="{name}" />\n')
    f.write("</resources>\n")
print(f"{len(pins)} pins written to {PUBLIC.relative_to(ROOT)}")
