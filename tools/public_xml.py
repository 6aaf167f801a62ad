#!/usr/bin/env python3
"""Writes src/main/res/values/ids.xml and public.xml from the first commit's R.java.

R.java (com/norveza/cartoon/controller) stays the R that the code compiles against, so aapt must
give every resource the number that R.java holds: public.xml pins each resource that exists in
src/main/res to it, and ids.xml declares each R.id that a layout uses (aapt refuses a public id
that nothing defines). Run it after adding or removing a resource.
"""
import os, re, sys

TOP = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(TOP, "src/main/res")
R_JAVA = os.path.join(TOP, "src/main/java/com/norveza/cartoon/controller/R.java")
GENERATED = ("ids.xml", "public.xml")


def r_numbers():
    numbers, kind = {}, None
    for line in open(R_JAVA, encoding="utf-8"):
        m = re.search(r"static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r"static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);", line)
        if m and kind != "styleable":
            numbers[(kind, m.group(1))] = m.group(2).lower()
    return numbers


def existing():
    found, ids = set(), set()
    for folder in sorted(os.listdir(RES)):
        kind = folder.split("-")[0]
        path = os.path.join(RES, folder)
        for name in sorted(os.listdir(path)):
            text = open(os.path.join(path, name), encoding="utf-8", errors="replace").read()
            if name.endswith(".xml"):
                ids.update(re.findall(r'"@\+?id/(\w+)"', text))
            if kind != "values":
                found.add((kind, name.split(".")[0]))
            elif name not in GENERATED:
                # aapt makes an id of each enum value's name
                found.update(("id", n) for n in re.findall(r'<enum\s+name="(\w+)"', text))
                for tag, res_name in re.findall(r'<(string|color|style|dimen|integer|array|string-array|attr)\s+name="([\w.]+)"', text):
                    found.add(("array" if tag.endswith("array") else tag, res_name.replace(".", "_")))
    return found, ids


def main():
    numbers = r_numbers()
    found, ids = existing()
    ids = sorted(i for i in ids if ("id", i) in numbers)
    with open(os.path.join(RES, "values/ids.xml"), "w", encoding="utf-8") as out:
        out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- made by tools/public_xml.py -->\n<resources>\n")
        out.writelines('\t<item type="id" name="%s"/>\n' % i for i in ids)
        out.write("</resources>\n")
    found.update(("id", i) for i in ids)
    unknown = sorted(k for k in found if k not in numbers)
    for kind, name in unknown:
        print("not in R.java: %s/%s" % (kind, name), file=sys.stderr)
    with open(os.path.join(RES, "values/public.xml"), "w", encoding="utf-8") as out:
        out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- made by tools/public_xml.py -->\n<resources>\n")
        for key in sorted(k for k in found if k in numbers):
            out.write('\t<public type="%s" name="%s" id="%s"/>\n' % (key[0], key[1], numbers[key]))
        out.write("</resources>\n")


if __name__ == "__main__":
    main()
