#!/usr/bin/env python3
"""Stand-in for the reporter app's server, for running the app on this machine.

A small working replacement, not the real service: it stores reports in SQLite and answers the
calls the app makes (ApiService, HealthCheck, DownloadDbScreen) from what was sent.
Registration is a sign-in service, so /setup is a plain stand-in; the subscription check is the
app's licence check and always refuses.

    python3 stubs/server.py [--port 8088] [--data DIR] [--notice TEXT]

Point the app at it with the JVM property -Dreporter.server=http://127.0.0.1:8088.
"""
import argparse, hashlib, json, os, sqlite3, tempfile, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

COLUMNS = 'reported_phone_number TEXT, call_type TEXT, note TEXT, timestamp TEXT, unik_id TEXT'


class Store:
    def __init__(self, folder):
        self.folder = folder
        self.db = sqlite3.connect(os.path.join(folder, 'reports.db'), check_same_thread=False)
        self.db.execute(f'CREATE TABLE IF NOT EXISTS reports (country TEXT, {COLUMNS})')
        self.db.execute('CREATE TABLE IF NOT EXISTS purchase_tokens (unik_id TEXT, purchase_token TEXT, timestamp TEXT)')
        self.db.commit()

    def rows(self, country):
        sql = 'SELECT reported_phone_number, call_type, note, timestamp, unik_id FROM reports'
        return self.db.execute(sql + ' WHERE country = ?', (country,)).fetchall() if country else self.db.execute(sql).fetchall()

    def upload(self, r):
        now = time.strftime('%Y-%m-%d %H:%M:%S')
        key = (r.get('unik_id'), r.get('phone_number'), r.get('country'))
        action = r.get('action')
        if action == 'new':
            self.db.execute('INSERT INTO reports VALUES (?, ?, ?, ?, ?, ?)',
                            (r.get('country'), r.get('phone_number'), r.get('call_type'), r.get('note'), now, r.get('unik_id')))
        elif action == 'edit':
            self.db.execute('UPDATE reports SET call_type = ?, note = ?, timestamp = ? '
                            'WHERE unik_id = ? AND reported_phone_number = ? AND country = ?',
                            (r.get('call_type'), r.get('note'), now) + key)
        elif action == 'remove':
            self.db.execute('DELETE FROM reports WHERE unik_id = ? AND reported_phone_number = ? AND country = ?', key)
        else:
            return False
        self.db.commit()
        return True

    def export(self, country):
        """Writes the reports (of the country, or all) to an SQLite file the app reads; returns its bytes."""
        fd, path = tempfile.mkstemp(suffix='.db', dir=self.folder)
        os.close(fd)
        os.remove(path)
        out = sqlite3.connect(path)
        out.execute(f'CREATE TABLE reported_numbers (id INTEGER PRIMARY KEY AUTOINCREMENT, {COLUMNS})')
        out.executemany('INSERT INTO reported_numbers (reported_phone_number, call_type, note, timestamp, unik_id) '
                        'VALUES (?, ?, ?, ?, ?)', self.rows(country))
        out.commit()
        out.close()
        with open(path, 'rb') as f:
            data = f.read()
        os.remove(path)
        return data

    def status(self, country):
        rows = self.rows(country)
        return {'record_count': len(rows),
                'database_size_mb': round(len(self.export(country)) / (1024 * 1024), 4),
                'last_updated': max(r[3] for r in rows) if rows else '-'}


def handler(store, notice):
    class Handler(BaseHTTPRequestHandler):
        def reply(self, code, body, kind='application/json'):
            data = body if isinstance(body, bytes) else json.dumps(body).encode()
            self.send_response(code)
            self.send_header('Content-Type', kind)
            self.send_header('Content-Length', str(len(data)))
            self.end_headers()
            self.wfile.write(data)

        def do_GET(self):
            url = urlparse(self.path)
            q = {k: v[0] for k, v in parse_qs(url.query).items()}
            if url.path == '/health':
                self.reply(200, {'status': 'ok'})
            elif url.path == '/subscription_status':
                self.reply(200, {'subscription_active': False, 'subscription_expiry': None})
            elif url.path in ('/db_status', '/db_status_global'):
                self.reply(200, store.status(q.get('country') if url.path == '/db_status' else None))
            elif url.path in ('/db_download', '/db_download_global'):
                self.reply(200, store.export(q.get('country') if url.path == '/db_download' else None),
                           'application/octet-stream')
            elif url.path == '/service_notice':
                self.reply(200, {'message': notice})
            else:
                self.reply(404, {'error': 'not found'})

        def do_POST(self):
            url = urlparse(self.path)
            try:
                body = json.loads(self.rfile.read(int(self.headers.get('Content-Length', 0))) or b'{}')
            except ValueError:
                return self.reply(400, {'error': 'bad json'})
            if url.path == '/setup':
                seed = f"{body.get('email', '').strip().lower()}|{body.get('country', '')}"
                self.reply(200, {'status': 'ok', 'message': None, 'subscription_expiry': None,
                                 'unik_id': hashlib.sha256(seed.encode()).hexdigest()[:32]})
            elif url.path == '/upload':
                ok = store.upload(body)
                self.reply(200 if ok else 400, {'status': 'ok' if ok else 'unknown action'})
            elif url.path == '/purchase_token':
                store.db.execute('INSERT INTO purchase_tokens VALUES (?, ?, ?)',
                                 (body.get('unik_id'), body.get('purchase_token'), time.strftime('%Y-%m-%d %H:%M:%S')))
                store.db.commit()
                self.reply(200, {'status': 'ok'})
            else:
                self.reply(404, {'error': 'not found'})

    return Handler


def main():
    p = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    p.add_argument('--port', type=int, default=8088)
    p.add_argument('--data', help='folder for the data file (default: a new temporary folder)')
    p.add_argument('--notice', help='the service notice text (default: none)')
    a = p.parse_args()
    folder = a.data or tempfile.mkdtemp(prefix='reporter-stub-')
    os.makedirs(folder, exist_ok=True)
    server = ThreadingHTTPServer(('127.0.0.1', a.port), handler(Store(folder), a.notice))
    print(f'reporter stand-in on http://127.0.0.1:{a.port}, data in {folder}', flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
