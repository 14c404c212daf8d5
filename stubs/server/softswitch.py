"""Stand-in for the SDK's soft-switch (signalling server address) lookup service, which can't be had.

It answers GET|POST /2013-12-26/Switchs/{voipAccount}[/{resourceId}] as com.synelix.sdk builds them:
it checks `sig` (MD5 of accountSid + authToken + timestamp, upper-case hex; the timestamp travels in
the Authorization header as Base64 of "accountSid:timestamp") against the account's stored token,
decrypts a POST body with the inverse of KeyedCipher and checks its VoIP password, and returns the
addresses of its data in the XML shapes SoftSwitchParser reads (one address, or a `clpss` list).
No signalling server runs at those addresses.

Used by stubs/server/server.py through init(conn) and handle(...); runs alone as
`python3 stubs/server/softswitch.py PORT` on 127.0.0.1:PORT.
"""
import base64
import hashlib
import re
import sqlite3
import sys
import threading
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit
from xml.sax.saxutils import escape

PATH = re.compile(r"^/2013-12-26/Switchs/([^/]+)(?:/([^/]+))?$")
# The key HttpManager encrypts POST bodies with when the request names no secret_key.
SECRET_KEY = "YOUR_DEFAULT_SECRET_KEY"
PERMUTATION = [0xB, 0x4, 0xF, 0x6, 0x1, 0xA, 0x3, 0x9, 0xD, 0x7, 0x5, 0x0, 0xE, 0x8, 0xC, 0x2]
INVERSE = [PERMUTATION.index(i) for i in range(16)]

# voip account, account sid, auth token, voip password, network group id
ACCOUNTS = [
    ("80010001", "8a2f1c3d4e5b60718293a4b5c6d7e8f9", "4f9e2d7c1b8a6053e4d3c2b1a0f9e8d7", "vp8001", "nwg-east"),
    ("80010002", "8a2f1c3d4e5b60718293a4b5c6d7e8f9", "4f9e2d7c1b8a6053e4d3c2b1a0f9e8d7", "vp8002", "nwg-east"),
]
# resource id ('' is the default set), ip, port
ADDRESSES = [
    ("", "127.0.0.1", 8640),
    ("rs01", "127.0.0.1", 8641),
    ("rs01", "127.0.0.1", 8642),
]


def init(conn):
    conn.execute("CREATE TABLE IF NOT EXISTS softswitch_account (voip_account TEXT PRIMARY KEY, account_sid TEXT,"
                 " auth_token TEXT, voip_password TEXT, nwgid TEXT)")
    conn.execute("CREATE TABLE IF NOT EXISTS softswitch_address (id INTEGER PRIMARY KEY, resource_id TEXT, ip TEXT,"
                 " port INTEGER, UNIQUE (resource_id, ip, port))")
    conn.executemany("INSERT OR IGNORE INTO softswitch_account VALUES (?, ?, ?, ?, ?)", ACCOUNTS)
    conn.executemany("INSERT OR IGNORE INTO softswitch_address (resource_id, ip, port) VALUES (?, ?, ?)", ADDRESSES)
    conn.commit()


def decrypt(key, text):
    """Inverse of KeyedCipher.encryptToBase64(key, plain)."""
    tmp = [0] * 8
    for i, ch in enumerate(key):
        tmp[i & 7] ^= ord(ch)
    key_byte = 0
    for i in range(8):
        key_byte |= tmp[i] & (0x80 >> i)
    data = base64.b64decode(text, validate=True)
    previous, plain = [0] * 8, bytearray()
    for offset in range(0, len(data) - len(data) % 8, 8):
        block, out = data[offset:offset + 8], [0] * 8
        for b in range(8):
            mixed = block[b] ^ key_byte
            out[7 - b] = ((INVERSE[mixed & 0xF] << 4) | INVERSE[mixed >> 4]) ^ previous[b]
        previous = block
        plain += bytes(out)
    return bytes(plain).rstrip(b"\0").decode("utf-8")


def _response(code, msg, inner=""):
    xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><statusCode>%s</statusCode><statusMsg>%s</statusMsg>"
           "%s</Response>" % (code, escape(msg), inner))
    return 200, "application/xml;charset=utf-8", xml.encode("utf-8")


def handle(method, path, query, body, conn, headers=None):
    match = PATH.match(path)
    if not match:
        return None
    if method not in ("GET", "POST"):
        return 405, "text/plain", b"method not allowed"
    voip_account, resource_id = match.group(1), match.group(2) or ""
    account = conn.execute("SELECT account_sid, auth_token, voip_password, nwgid FROM softswitch_account"
                           " WHERE voip_account = ?", (voip_account,)).fetchone()
    if account is None:
        return _response("111002", "voip account not found")
    account_sid, auth_token, voip_password, nwgid = account
    authorization = {k.lower(): v for k, v in (headers or {}).items()}.get("authorization", "")
    try:
        sid, timestamp = base64.b64decode(authorization, validate=True).decode("utf-8").split(":", 1)
    except ValueError:
        return _response("111001", "authorization missing or malformed")
    expected = hashlib.md5((account_sid + auth_token + timestamp).encode("utf-8")).hexdigest().upper()
    if sid != account_sid or query.get("sig") != expected:
        return _response("111003", "sig mismatch")
    if method == "POST":
        try:
            fields = ET.fromstring(decrypt(SECRET_KEY, body.decode("ascii")).encode("utf-8"))
        except (ValueError, ET.ParseError):
            return _response("111004", "body cannot be read")
        if fields.findtext("voippwd") != voip_password:
            return _response("111005", "voip password wrong")
    addresses = conn.execute("SELECT ip, port FROM softswitch_address WHERE resource_id = ? ORDER BY id",
                             (resource_id,)).fetchall()
    if not addresses:
        return _response("111006", "resource not found")
    if len(addresses) == 1:
        inner = "<ip>%s</ip><port>%d</port>" % addresses[0]
    else:
        inner = "".join("<clpss><ip>%s</ip><port>%d</port></clpss>" % address for address in addresses)
    return _response("000000", "success", "<switch>%s<nwgid>%s</nwgid></switch>" % (inner, escape(nwgid)))


def main(port):
    conn = sqlite3.connect(":memory:", check_same_thread=False)
    init(conn)
    lock = threading.Lock()

    class Handler(BaseHTTPRequestHandler):
        def answer(self, method):
            url = urlsplit(self.path)
            query = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
            body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
            with lock:
                result = handle(method, url.path, query, body, conn, dict(self.headers))
            status, content_type, payload = result or (404, "text/plain", b"not found")
            self.send_response(status)
            self.send_header("Content-Type", content_type)
            self.send_header("Content-Length", str(len(payload)))
            self.end_headers()
            self.wfile.write(payload)

        def do_GET(self):
            self.answer("GET")

        def do_POST(self):
            self.answer("POST")

    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()


if __name__ == "__main__":
    main(int(sys.argv[1]))
