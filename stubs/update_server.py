#!/usr/bin/env python3
# Stand-in for ValroTia's update server, for local runs and tries only: it serves
# GET /latest.json ({"versionCode", "versionName", "notes", "apk"}) and GET /valrotia-<name>.apk
# (64 KiB of made-up bytes, not a real APK). Point Updater.baseUrl (or the system property
# valrotia.update.url) at http://<host>:<port>.
import argparse
import json
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

parser = argparse.ArgumentParser(description="Stand-in for the ValroTia update server")
parser.add_argument("--host", default="127.0.0.1")
parser.add_argument("--port", type=int, default=8765)
parser.add_argument("--version-code", type=int, default=3)
parser.add_argument("--version-name", default="1.3")
parser.add_argument("--notes", default="Correções e melhorias de desempenho.")
args = parser.parse_args()

APK_NAME = f"valrotia-{args.version_name}.apk"
APK = bytes(i % 251 for i in range(64 * 1024))
LATEST = json.dumps({
    "versionCode": args.version_code,
    "versionName": args.version_name,
    "notes": args.notes,
    "apk": APK_NAME,
}, ensure_ascii=False).encode("utf-8")


class Handler(BaseHTTPRequestHandler):
    def send(self, status, body, content_type):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def do_GET(self):
        path = self.path.split("?", 1)[0]
        if path == "/latest.json":
            self.send(200, LATEST, "application/json; charset=utf-8")
        elif path == "/" + APK_NAME:
            self.send(200, APK, "application/vnd.android.package-archive")
        else:
            self.send(404, b"not found\n", "text/plain; charset=utf-8")

    do_HEAD = do_GET


if __name__ == "__main__":
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    print(f"update stub on http://{args.host}:{server.server_address[1]} (latest {args.version_name}, code {args.version_code})", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
