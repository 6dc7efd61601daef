#!/usr/bin/env python3
"""Builds RedBean's resource table with Debian's aapt at the ids the tracked R.java gives.

aapt (v1) keeps resource type 1 for attr, while R.java numbers RedBean's types from 1 (drawable).
So aapt builds the table from a copy of res/ whose public ids sit one type higher, and this script
then moves every type and every reference of the app's package (0x7f) one type down, attr last.
Usage: aapt-ids.py TARGET_DIR MANIFEST RES_DIR ASSETS_DIR FRAMEWORK_RES
"""
import os
import re
import shutil
import struct
import subprocess
import sys
import zipfile

target, manifest, res, assets, framework = sys.argv[1:6]
shifted = os.path.join(target, 'res-aapt')
shutil.rmtree(shifted, ignore_errors=True)
shutil.copytree(res, shifted)
public = os.path.join(shifted, 'values', 'public.xml')
with open(public) as f:
    text = f.read()
with open(public, 'w') as f:
    f.write(re.sub(r'0x7f([0-9a-f]{2})', lambda m: '0x7f%02x' % (int(m.group(1), 16) + 1), text))
apk = os.path.join(target, 'resources.ap_')
subprocess.run(['aapt', 'package', '-f', '-M', manifest, '-S', shifted, '-A', assets,
                '-I', framework, '-F', apk], check=True)


def u16(b, p):
    return struct.unpack_from('<H', b, p)[0]


def u32(b, p):
    return struct.unpack_from('<I', b, p)[0]


def ref(b, p):
    """Moves the app resource id at p one type down (attr, type 1, to the last type)."""
    v = u32(b, p)
    if v >> 24 == 0x7f:
        t = (v >> 16) & 0xff
        struct.pack_into('<I', b, p, (v & 0xff00ffff) | ((t - 1 if t > 1 else types) << 16))


def value(b, p):
    if b[p + 3] in (1, 2):  # Res_value TYPE_REFERENCE, TYPE_ATTRIBUTE
        ref(b, p + 4)


def table(b):
    global types
    pkg = 12 + u32(b, 12 + 4)  # table header, global string pool
    strings = pkg + u32(b, pkg + 268)
    types = u32(b, strings + 8)
    offsets = strings + u16(b, strings + 2)
    order = [u32(b, offsets + 4 * i) for i in range(types)]
    struct.pack_into('<%dI' % types, b, offsets, *(order[1:] + order[:1]))
    c = pkg + u16(b, pkg + 2)
    while c < pkg + u32(b, pkg + 4):
        kind, head, size = struct.unpack_from('<HHI', b, c)
        if kind in (0x0201, 0x0202):  # type, type spec
            b[c + 8] = b[c + 8] - 1 if b[c + 8] > 1 else types
        if kind == 0x0201:
            count, start = struct.unpack_from('<II', b, c + 12)
            for i in range(count):
                offset = u32(b, c + head + 4 * i)
                if offset == 0xffffffff:
                    continue
                e = c + start + offset
                if u16(b, e + 2) & 1:  # map entry: parent, then (name, value) items
                    ref(b, e + 8)
                    m = e + u16(b, e)
                    for _ in range(u32(b, e + 12)):
                        ref(b, m)
                        value(b, m + 4)
                        m += 12
                else:
                    value(b, e + u16(b, e))
        c += size


def xml(b):
    c = u16(b, 2)
    while c < len(b):
        kind, head, size = struct.unpack_from('<HHI', b, c)
        if kind == 0x0180:  # resource map
            for p in range(c + head, c + size, 4):
                ref(b, p)
        elif kind == 0x0102:  # start element: attributes with typed values
            start, step, count = struct.unpack_from('<HHH', b, c + head + 8)
            for i in range(count):
                value(b, c + head + start + i * step + 12)
        c += size


with zipfile.ZipFile(apk) as z:
    entries = [(info, bytearray(z.read(info))) for info in z.infolist()]
for info, data in sorted(entries, key=lambda e: e[0].filename != 'resources.arsc'):
    if info.filename == 'resources.arsc':
        table(data)
    elif info.filename.endswith('.xml'):
        xml(data)
with zipfile.ZipFile(apk, 'w') as z:
    for info, data in entries:
        z.writestr(info, bytes(data))
