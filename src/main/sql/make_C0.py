#!/usr/bin/env python3
"""Writes src/main/assets/C0: the zip DatabaseHandler.extractImages unpacks into
<files>/SampleOrders/C0 on first start. Its entries C0/<Column>_<RS>_<RID>.dat are the pictures of
the image columns of the sample records in DBVPWF.sql (plain solid-colour PNG placeholders).

Run from the project root:  python3 src/main/sql/make_C0.py
"""
import struct
import zipfile
import zlib

# (column, RS, RID, width, height, RGB)
IMAGES = [
    ("EmployeePhoto", 1, 1, 64, 64, (70, 130, 180)),
    ("EmployeePhoto", 1, 2, 64, 64, (60, 160, 90)),
    ("EmployeePhoto", 1, 3, 64, 64, (200, 120, 50)),
    ("EmployeeSignature", 1, 1, 120, 40, (230, 230, 230)),
    ("EmployeeSignature", 1, 2, 120, 40, (230, 230, 230)),
    ("EmployeeSignature", 1, 3, 120, 40, (230, 230, 230)),
]


def png(width, height, rgb):
    def chunk(kind, data):
        body = kind + data
        return struct.pack(">I", len(data)) + body + struct.pack(">I", zlib.crc32(body) & 0xFFFFFFFF)

    row = b"\x00" + bytes(rgb) * width
    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * height, 9))
            + chunk(b"IEND", b""))


with zipfile.ZipFile("src/main/assets/C0", "w", zipfile.ZIP_DEFLATED) as z:
    for column, rs, rid, w, h, rgb in IMAGES:
        info = zipfile.ZipInfo("C0/%s_%d_%d.dat" % (column, rs, rid), date_time=(2024, 1, 1, 0, 0, 0))
        info.compress_type = zipfile.ZIP_DEFLATED
        z.writestr(info, png(w, h, rgb))
