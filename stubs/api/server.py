"""Stand-in for the VPN provider's API, written for this project (Python standard library only).

    python3 stubs/api/server.py [port]      (default 18089; 127.0.0.1 only)

HTTP on port:
    GET /api/v2/servers.php             {"freeServers": [...], "paidServers": [...]} from servers.json
    GET /api/v2/vpnc.php?desiredid=N    VPNUser:userN#VPNPassword:...#VPNConfig:line<br>line...
                                        or "VPNERROR: ..." for an unknown or missing id
VPN endpoint on port+1 (TCP): reads "<user> <password>\\n"; the pair handed out above gets "OK\\n"
and then an echo of all it sends until it closes; anything else gets "AUTH_FAILED\\n".
"""
import hashlib
import json
import os
import signal
import socketserver
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 18089
with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'servers.json')) as f:
    SERVERS = {s['id']: s for s in json.load(f)}
PUBLIC = ('id', 'countryCode', 'countryName', 'cityName', 'load')


def password(s):
    return hashlib.sha256(f"{s['id']}:{s['countryCode']}".encode()).hexdigest()[:12]


def vpnc(query):
    given = parse_qs(query).get('desiredid', [''])[0]
    s = SERVERS.get(int(given)) if given.isdigit() else None
    if s is None:
        return f'VPNERROR: no server {given}' if given else 'VPNERROR: no server id'
    # no '#' in the config: the app splits the answer on it
    config = ['client', 'dev tun', 'proto tcp-client', f'remote 127.0.0.1 {PORT + 1}',
              'auth-user-pass', f"; {s['countryName']}, {s['cityName']}"]
    return f"VPNUser:user{s['id']}#VPNPassword:{password(s)}#VPNConfig:" + '<br>'.join(config)


class Api(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        if url.path == '/api/v2/servers.php':
            lists = {k: [{f: s[f] for f in PUBLIC} for s in SERVERS.values() if s['paid'] == paid]
                     for k, paid in (('freeServers', False), ('paidServers', True))}
            self.reply(200, json.dumps(lists), 'application/json')
        elif url.path == '/api/v2/vpnc.php':
            self.reply(200, vpnc(url.query), 'text/plain; charset=utf-8')
        else:
            self.reply(404, 'not found\n', 'text/plain')

    def reply(self, code, text, ctype):
        body = text.encode()
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


class Vpn(socketserver.StreamRequestHandler):
    def handle(self):
        user, _, given = self.rfile.readline(1024).decode('utf-8', 'replace').strip().partition(' ')
        s = SERVERS.get(int(user[4:])) if user.startswith('user') and user[4:].isdigit() else None
        if s is None or given != password(s):
            self.wfile.write(b'AUTH_FAILED\n')
            return
        self.wfile.write(b'OK\n')
        while data := self.rfile.read1(8192):
            self.wfile.write(data)


class VpnServer(socketserver.ThreadingTCPServer):
    daemon_threads = allow_reuse_address = True


def main():
    http = ThreadingHTTPServer(('127.0.0.1', PORT), Api)
    vpn = VpnServer(('127.0.0.1', PORT + 1), Vpn)
    for sig in (signal.SIGTERM, signal.SIGINT):  # SIGINT too: a shell's '&' makes Python ignore it
        signal.signal(sig, lambda *_: sys.exit(0))
    threading.Thread(target=vpn.serve_forever, daemon=True).start()
    try:
        http.serve_forever()
    finally:
        vpn.shutdown()
        vpn.server_close()
        http.server_close()


if __name__ == '__main__':
    main()
