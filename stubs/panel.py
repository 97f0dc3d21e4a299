#!/usr/bin/env python3
"""Stand-in for the three servers SGNL talks to, for tests and local runs (not the real services).

  * the access-code resolver:   POST /api/resolve  (header X-App-Key)
  * the Xtream Codes panel:     GET /player_api.php, /live|movie|series/{user}/{pass}/{id}.{ext}
  * the update server:          GET /version.json and the APK it names

Accounts and catalogue come from data.json beside this file. "{self}" in a host there stands for
this server's own address. Streams are a short WAV tone made here, so a player gets a real
position and duration (G.711 mu-law, which a device decodes).

    python3 stubs/panel.py PORT        (listens on 127.0.0.1:PORT)
"""
import base64, json, math, os, struct, sys, time, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json')))


def tone(seconds=30, rate=8000):
    """A mono G.711 mu-law WAV file holding a 440 Hz tone."""
    def ulaw(x):
        sign, x = (0x80 if x < 0 else 0), min(abs(x), 32635) + 0x84
        exponent = min(max(x.bit_length() - 8, 0), 7)
        return ~(sign | exponent << 4 | (x >> (exponent + 3)) & 0x0F) & 0xFF
    frames = bytes(ulaw(int(8000 * math.sin(2 * math.pi * 440 * i / rate))) for i in range(seconds * rate))
    return (b'RIFF' + struct.pack('<I', 36 + len(frames)) + b'WAVEfmt '
            + struct.pack('<IHHIIHH', 16, 7, 1, rate, rate, 1, 8)
            + b'data' + struct.pack('<I', len(frames)) + frames)


def png(rgb):
    """A 16x16 PNG of one colour, for channel logos."""
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    rows = (b'\0' + bytes(rgb) * 16) * 16
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 16, 16, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


MEDIA = tone()
B64 = lambda s: base64.b64encode(s.encode()).decode()


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def base(self):
        return 'http://%s:%d' % self.server.server_address

    def host(self, h):
        return h.replace('{self}', self.base())

    def send(self, code, body, kind='application/json'):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode()
        self.send_response(code)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass

    def do_POST(self):
        if urlparse(self.path).path != '/api/resolve':
            return self.send(404, {'error': 'not found'})
        body = json.loads(self.rfile.read(int(self.headers.get('Content-Length', 0))) or b'{}')
        if self.headers.get('X-App-Key') != DATA['app_key']:
            return self.send(401, {'error': 'bad app key'})
        entry = DATA['codes'].get(body.get('code', ''))
        if entry is None:
            return self.send(200, {'status': 'not_found'})
        answer = {'status': entry['status']}
        if 'dns' in entry:
            answer['dns'] = self.host(entry['dns'])
            answer['fallback'] = [self.host(h) for h in entry.get('fallback', [])]
        if 'message' in entry:
            answer['message'] = entry['message']
        self.send(200, answer)

    def user(self, name, password):
        return next((u for u in DATA['users'] if u['username'] == name and u['password'] == password), None)

    def do_GET(self):
        url = urlparse(self.path)
        parts = url.path.strip('/').split('/')
        if url.path == '/player_api.php':
            q = {k: v[0] for k, v in parse_qs(url.query).items()}
            return self.send(200, self.panel(q))
        if url.path == '/version.json':
            u = DATA['update']
            return self.send(200, dict(u, apkUrl='%s/sgnl-%s.apk' % (self.base(), u['versionName'])))
        if len(parts) == 1 and parts[0] == 'sgnl-%s.apk' % DATA['update']['versionName']:
            return self.send(200, b'PK\x05\x06' + b'\0' * 18, 'application/vnd.android.package-archive')
        if len(parts) == 2 and parts[0] == 'logo':
            return self.send(200, png((0x3F, 0xB9, 0x50) if len(parts[1]) % 2 else (0xD2, 0x99, 0x22)), 'image/png')
        if len(parts) == 4 and parts[0] in ('live', 'movie', 'series') and self.user(parts[1], parts[2]):
            sid = parts[3].rsplit('.', 1)[0]
            if sid in self.stream_ids(parts[0]):
                return self.send(200, MEDIA, 'audio/wav')
        self.send(404, {'error': 'not found'})

    def stream_ids(self, kind):
        if kind == 'live':
            return {str(s['stream_id']) for s in DATA['live_streams']}
        if kind == 'movie':
            return {str(s['stream_id']) for s in DATA['vod_streams']}
        return {e['id'] for s in DATA['series'] for eps in s['seasons'].values() for e in eps}

    def panel(self, q):
        u = self.user(q.get('username'), q.get('password'))
        if u is None:
            return {'user_info': {'auth': 0}}
        action = q.get('action')
        if action is None:
            days = u['expires_in_days']
            exp = str(int(time.time()) + days * 86400) if days else None
            return {'user_info': {'auth': 1, 'username': u['username'], 'status': 'Active', 'exp_date': exp}}
        cat = q.get('category_id')
        if cat in DATA['slow_categories']:
            time.sleep(1)  # a slow category: a request for another one made after it answers first
        pick = lambda items: [i for i in items if cat is None or i['category_id'] == cat]
        if action in ('get_live_categories', 'get_vod_categories', 'get_series_categories'):
            return DATA[action[4:]]
        if action == 'get_live_streams':
            return [dict({k: v for k, v in s.items() if k not in ('guide', 'logo')},
                         stream_icon='%s/logo/%s.png' % (self.base(), s['logo'])) for s in pick(DATA['live_streams'])]
        if action == 'get_vod_streams':
            return pick(DATA['vod_streams'])
        if action == 'get_vod_info':
            m = next((s for s in DATA['vod_streams'] if str(s['stream_id']) == q.get('vod_id')), None)
            return {'info': {}, 'movie_data': m} if m else {}
        if action == 'get_series':
            return [{k: v for k, v in s.items() if k not in ('seasons', 'genre')} for s in pick(DATA['series'])]
        if action == 'get_series_info':
            s = next((s for s in DATA['series'] if str(s['series_id']) == q.get('series_id')), None)
            if s is None:
                return {}
            episodes = {n: [{'id': e['id'], 'episode_num': e['episode_num'], 'title': e['title'],
                             'container_extension': e['container_extension'],
                             'info': {'plot': e['plot'], 'duration': e['duration']}} for e in eps]
                        for n, eps in s['seasons'].items()}
            return {'info': {'name': s['name'], 'plot': s['plot'], 'genre': s['genre']}, 'episodes': episodes}
        if action == 'get_short_epg':
            return {'epg_listings': self.guide(q.get('stream_id'), int(q.get('limit', 4)))}
        return []

    def guide(self, stream_id, limit):
        """The channel's programmes back to back, the first one started half an hour ago."""
        s = next((s for s in DATA['live_streams'] if str(s['stream_id']) == stream_id), None)
        if s is None:
            return []
        start, out = int(time.time()) - 1800, []
        for title, desc, minutes in s['guide'][:limit]:
            stop = start + minutes * 60
            out.append({'title': B64(title), 'description': B64(desc),
                         'start_timestamp': str(start), 'stop_timestamp': str(stop)})
            start = stop
        return out


if __name__ == '__main__':
    ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
