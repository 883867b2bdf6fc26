#!/usr/bin/env python3
"""Stand-in for the app's update server: serves the update feed and the timetable database on
127.0.0.1 for the app under Robolectric. Not the real server.

Builds railtime-<dbversion>.db (schema src/main/sql/timetable.sql, rows from sample_timetable.txt)
and updates.xml in a fresh temporary directory, then serves that directory over HTTP until Ctrl-C.
Plain Python 3 standard library only.
"""
import argparse
import datetime
import functools
import http.server
import os
import sqlite3
import tempfile
from xml.sax.saxutils import quoteattr

HERE = os.path.dirname(os.path.abspath(__file__))
SCHEMA = os.path.join(HERE, '..', 'src', 'main', 'sql', 'timetable.sql')
SAMPLE = os.path.join(HERE, 'sample_timetable.txt')
HOST = '127.0.0.1'
MONTHS = ['Jan', 'Feb', 'Mar', 'Apr', 'May', 'Jun', 'Jul', 'Aug', 'Sep', 'Oct', 'Nov', 'Dec']


def today():
    """Today as dd/MMM/yyyy with English month names, independent of the locale."""
    d = datetime.date.today()
    return '%02d/%s/%04d' % (d.day, MONTHS[d.month - 1], d.year)


def read_sample(path):
    """Yield the '|'-separated fields of each non-blank, non-comment line."""
    with open(path, encoding='utf-8') as f:
        for line in f:
            line = line.strip()
            if line and not line.startswith('#'):
                yield [field.strip() for field in line.split('|')]


def build_db(path, db_version, date):
    conn = sqlite3.connect(path)
    try:
        with open(SCHEMA, encoding='utf-8') as f:
            conn.executescript(f.read())
        seq = {}
        for fields in read_sample(SAMPLE):
            kind, rest = fields[0], fields[1:]
            if kind == 'station':
                conn.execute('INSERT INTO station (code, name) VALUES (?, ?)', rest)
            elif kind == 'train':
                number, name, days = rest
                if len(days) != 7 or set(days) - set('01'):
                    raise ValueError('bad days %r for train %s' % (days, number))
                conn.execute('INSERT INTO train (number, name, sun, mon, tue, wed, thu, fri, sat)'
                             ' VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)',
                             [number, name] + [int(c) for c in days])
            elif kind == 'stop':
                train_no, code, time, offset = rest
                seq[train_no] = seq.get(train_no, 0) + 1
                conn.execute('INSERT INTO stop (train_no, seq, station_code, time, day_offset)'
                             ' VALUES (?, ?, ?, ?, ?)',
                             (train_no, seq[train_no], code, time, int(offset)))
            else:
                raise ValueError('unknown line kind %r in %s' % (kind, SAMPLE))
        conn.execute('INSERT INTO db_version (version, date) VALUES (?, ?)', (db_version, date))
        conn.commit()
    finally:
        conn.close()


def write_feed(path, app_version, db_version, db_url, db_size, date):
    with open(path, 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="UTF-8"?>\n')
        f.write('<updates serverCheckDate=%s>\n' % quoteattr(date))
        f.write('  <update appVersion=%s dbVersion=%s dbPath=%s dbSize=%s dbDate=%s/>\n' % tuple(
            quoteattr(str(v)) for v in (app_version, db_version, db_url, db_size, date)))
        f.write('</updates>\n')


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument('--port', type=int, default=8765)
    parser.add_argument('--app-version', type=int, default=1)
    parser.add_argument('--db-version', type=int, default=1)
    args = parser.parse_args()

    directory = tempfile.mkdtemp(prefix='railtime-stub-')
    date = today()
    db_name = 'railtime-%d.db' % args.db_version
    db_file = os.path.join(directory, db_name)
    build_db(db_file, args.db_version, date)

    handler = functools.partial(http.server.SimpleHTTPRequestHandler, directory=directory)
    server = http.server.ThreadingHTTPServer((HOST, args.port), handler)
    port = server.server_address[1]  # the real port (also right for --port 0)
    base = 'http://%s:%d/' % (HOST, port)
    write_feed(os.path.join(directory, 'updates.xml'), args.app_version, args.db_version,
               base + db_name, os.path.getsize(db_file), date)

    print('Update feed: %supdates.xml (serving %s; Ctrl-C to stop)' % (base, directory), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == '__main__':
    main()
