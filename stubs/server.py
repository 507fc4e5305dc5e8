# Stand-in for the game's server (/game/) and the maker's notice server (/notice/).
# Usage: python3 stubs/server.py [port] [data_dir]
import json, os, sys, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 18080
DATA = sys.argv[2] if len(sys.argv) > 2 else os.path.dirname(os.path.abspath(__file__))
NOTICES = ("kill.txt", "version.txt", "info.txt", "control.txt")
with open(os.path.join(DATA, "players.json"), encoding="utf-8") as f:
    PLAYERS = {p["email"]: p for p in json.load(f)}
SESSIONS = {}  # session id -> player


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def send(self, code, body="", ctype="text/plain; charset=utf-8", headers=()):
        body = body.encode() if isinstance(body, str) else body
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        for header in headers:
            self.send_header(*header)
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        length = int(self.headers.get("Content-Length", 0))
        self.do_GET({k: v[0] for k, v in parse_qs(self.rfile.read(length).decode()).items()})

    def do_GET(self, form=None):  # form: the fields of a POST
        path, _, query = self.path.partition("?")
        if form is None and path == "/game/login":  # a WebView logs in by GET
            form = {k: v[0] for k, v in parse_qs(query).items()}
        if path.startswith("/notice/"):
            file = os.path.join(DATA, path[8:])
            if path[8:] in NOTICES and os.path.isfile(file):
                with open(file, "rb") as f:
                    return self.send(200, f.read())
            return self.send(404)
        if form is not None and path == "/game/login":
            p = PLAYERS.get(form.get("email"))
            if not p or p["password"] != form.get("password"):
                return self.send(403)
            if p["restricted"]:
                return self.send(503)
            sid = str(uuid.uuid4())
            SESSIONS[sid] = p
            cookie = ("Set-Cookie", "sid=%s; Path=/" % sid)
            if "next" in form:  # a WebView logs in and goes on to /game/<next>
                return self.send(302, headers=(cookie, ("Location", "/game/" + form["next"])))
            return self.send(200, "ok", headers=(cookie,))
        p = SESSIONS.get(self.headers.get("Cookie", "").partition("sid=")[2].split(";")[0])
        if p is None:
            self.send(403)
        elif form is not None and path == "/game/repair":
            friend = next((f for f in p["friends"] if f["id"] == form.get("id")), None)
            if friend is None:
                return self.send(404)
            if friend["state"] == "unrepaired":
                friend["state"] = "repaired"
            self.send(200, "ok")
        elif path == "/game/status":
            self.send(200, "%s\n%d\n" % (p["name"], p["level"]))
        elif path == "/game/avatar":
            with open(os.path.join(DATA, "avatar.png"), "rb") as f:
                self.send(200, f.read(), "image/png")
        elif path == "/game/friends":
            self.send(200, "".join("%s\t%s\t%s\n" % (f["id"], f["name"], f["state"]) for f in p["friends"]))
        elif path == "/game/mypage":
            page = "<html><body>%s LV.%d</body></html>" % (p["name"], p["level"])
            self.send(200, page, "text/html; charset=utf-8")
        else:
            self.send(404)


ThreadingHTTPServer(("", PORT), Handler).serve_forever()
