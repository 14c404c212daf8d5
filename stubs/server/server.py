"""Stand-in for the app's backend server, which can't be had.

A small working replacement for the paths the app (com.garsania) calls, Python 3 standard library
only. Its data lives in SQLite, created from schema.sql and seed.sql beside this file (or reused
when DBFILE already holds it); every answer is computed from that data.

    python3 server.py PORT [DBFILE]     listens on 127.0.0.1:PORT (0 picks a free port)

Access and refresh tokens are 40 random hex characters (table token; access tokens live
TOKEN_TTL seconds) and travel as `access-token` in the query string or the form body. Chat tokens
are 32 random hex characters, one per user, kept in table chat_token. Verification codes are six
digits, kept in table captcha and printed on stdout as `captcha MOBILE CODE` (no SMS is sent).
The SDK's soft-switch server (softswitch.py beside this file, when present) answers first.
"""
import html
import io
import json
import os
import re
import secrets
import sqlite3
import struct
import sys
import threading
import time
import traceback
import zipfile
import zlib
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

try:
    import softswitch
except ImportError:
    softswitch = None

HERE = os.path.dirname(os.path.abspath(__file__))
TOKEN_TTL = 3600
REFRESH_TTL = 14 * 86400
CODE_TTL = 600
ROUTES = []
LOCK = threading.Lock()


class ApiError(Exception):
    def __init__(self, status, body):
        super().__init__(status)
        self.status, self.body = status, body


def error(status, name, message):
    return ApiError(status, {"name": name, "message": message, "code": 0, "status": status})


def invalid(field, text):
    return error(422, "Data Validation Failed.", {field: [text]})


def not_found():
    return error(404, "Not Found", "Object not found.")


def forbidden():
    return error(403, "Forbidden", "You are not allowed to perform this action.")


def oauth_error(status, code, description):
    return ApiError(status, {"error": code, "error_description": description})


def route(methods, pattern, auth=True):
    def add(func):
        ROUTES.append((methods.split(), re.compile(pattern), func, auth))
        return func
    return add


def marks(values):
    return ','.join('?' * len(values)) or 'NULL'


class Rows:
    """The connection with rows readable by column name; softswitch gets the plain connection."""
    def __init__(self, conn):
        self.conn = conn

    def execute(self, sql, args=()):
        cursor = self.conn.cursor()
        cursor.row_factory = sqlite3.Row
        return cursor.execute(sql, args)


class Request:
    def __init__(self, db, params, host):
        self.db, self.params, self.host, self._user = Rows(db), params, host, None

    def arg(self, name):
        return self.params.get(name, '').strip()

    def num(self, name, default):
        try:
            return int(self.params.get(name, ''))
        except ValueError:
            return default

    def filter(self):
        try:
            value = json.loads(self.params.get('filter') or '{}')
        except ValueError:
            return {}
        return value if isinstance(value, dict) else {}

    def url(self, path):
        return 'http://%s/%s' % (self.host, path)

    @property
    def user(self):
        if self._user is None:
            self._user = self.db.execute(
                'SELECT u.* FROM token t JOIN user u ON u.id = t.user_id'
                ' WHERE t.access_token = ? AND t.expires > ? AND u.status = 1',
                (self.arg('access-token'), int(time.time()))).fetchone()
            if self._user is None:
                raise error(401, "Unauthorized", "Your request was made with invalid credentials.")
        return self._user

    def class_ids(self):
        """The classes of the caller in their current role: taught, their children's, or the school's."""
        user = self.user
        sql = {2: 'SELECT class_id FROM teacher_class WHERE user_id = ?',
               3: 'SELECT s.class_id FROM child c JOIN student_class s ON s.user_id = c.child_id'
                  ' WHERE c.parent_id = ?',
               6: 'SELECT c.id FROM class c JOIN user u ON u.school_id = c.school_id WHERE u.id = ?'}
        if user['role'] not in sql:
            return []
        return sorted({r[0] for r in self.db.execute(sql[user['role']], (user['id'],))})

    def mark_seen(self, kind):
        if self.num('page', 1) <= 1:
            self.db.execute('INSERT OR REPLACE INTO seen VALUES (?, ?, ?)',
                            (self.user['id'], kind, int(time.time())))


def paged(req, sql, args, order, fmt, columns=None):
    """Pages `SELECT ... FROM ... WHERE ...` by page and per-page, after the filter's columns."""
    conds, args, filt = [], list(args), req.filter()
    for key, column in (columns or {}).items():
        if isinstance(filt.get(key), (int, float, str)):
            conds.append(' AND %s = ?' % column)
            args.append(filt[key])
    sql += ''.join(conds)
    per = req.num('per-page', 20)
    per = per if per > 0 else 20
    page = max(req.num('page', 1), 1)
    total = req.db.execute('SELECT COUNT(*) FROM (%s)' % sql, args).fetchone()[0]
    rows = req.db.execute('%s ORDER BY %s LIMIT ? OFFSET ?' % (sql, order),
                          args + [per, (page - 1) * per]).fetchall()
    return {"items": [fmt(req, r) for r in rows],
            "_meta": {"totalCount": total, "pageCount": (total + per - 1) // per,
                      "currentPage": page, "perPage": per}}


def png(width, height, color):
    rgb = bytes.fromhex(color.lstrip('#'))
    raw = (b'\x00' + rgb * width) * height

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


# ---- accounts ----

@route('GET POST', r'oauth2/token', auth=False)
def token(req):
    if not req.db.execute('SELECT 1 FROM client WHERE client_id = ? AND client_secret = ?',
                          (req.arg('client_id'), req.arg('client_secret'))).fetchone():
        raise oauth_error(401, 'invalid_client', 'The client credentials are invalid')
    now = int(time.time())
    if req.arg('grant_type') == 'password':
        row = req.db.execute('SELECT id FROM user WHERE (username = ? OR mobile = ?) AND password = ?'
                             ' AND status = 1', (req.arg('username'), req.arg('username'),
                                                 req.arg('password'))).fetchone()
        if not row or not req.arg('username'):
            raise oauth_error(400, 'invalid_grant', 'Invalid username and password combination')
    elif req.arg('grant_type') == 'refresh_token':
        row = req.db.execute('SELECT user_id FROM token WHERE refresh_token = ? AND client_id = ?'
                             ' AND refresh_expires > ?',
                             (req.arg('refresh_token'), req.arg('client_id'), now)).fetchone()
        if not row:
            raise oauth_error(400, 'invalid_grant', 'Invalid refresh token')
        req.db.execute('DELETE FROM token WHERE refresh_token = ?', (req.arg('refresh_token'),))
    else:
        raise oauth_error(400, 'unsupported_grant_type', 'Grant type is not supported')
    access, refresh = secrets.token_hex(20), secrets.token_hex(20)
    req.db.execute('INSERT INTO token VALUES (?, ?, ?, ?, ?, ?)',
                   (access, refresh, row[0], req.arg('client_id'), now + TOKEN_TTL, now + REFRESH_TTL))
    return {"access_token": access, "expires_in": TOKEN_TTL, "token_type": "Bearer", "scope": "",
            "refresh_token": refresh}


def user_json(user):
    return {"id": user['id'], "role": user['role'], "username": user['username'],
            "realname": user['realname'], "mobile": user['mobile']}


def reload_user(req):
    return req.db.execute('SELECT * FROM user WHERE id = ?', (req.user['id'],)).fetchone()


@route('GET POST', r'v2/user/info')
def user_info(req):
    uid = req.user['id']
    out = user_json(req.user)
    ids = req.class_ids()
    out['classes'] = [class_json(req, r) for r in req.db.execute(
        'SELECT * FROM class WHERE id IN (%s) ORDER BY id' % marks(ids), ids)]
    out['children'] = [user_json(r) for r in req.db.execute(
        'SELECT u.* FROM child c JOIN user u ON u.id = c.child_id WHERE c.parent_id = ? ORDER BY u.id',
        (uid,))]
    out['roles'] = [r[0] for r in req.db.execute(
        'SELECT role FROM user_role WHERE user_id = ? ORDER BY role', (uid,))]
    return out


@route('POST', r'v2/user/switchrole')
def switch_role(req):
    role = req.num('role', 0)
    if not req.db.execute('SELECT 1 FROM user_role WHERE user_id = ? AND role = ?',
                          (req.user['id'], role)).fetchone():
        raise forbidden()
    req.db.execute('UPDATE user SET role = ?, utime = ? WHERE id = ?',
                   (role, int(time.time()), req.user['id']))
    return user_json(reload_user(req))


@route('GET', r'v2/user/modify')
def modify_user(req):
    realname = req.arg('realname')
    if not realname or len(realname) > 20:
        raise invalid('realname', '昵称须为1到20个字')
    req.db.execute('UPDATE user SET realname = ?, utime = ? WHERE id = ?',
                   (realname, int(time.time()), req.user['id']))
    return user_json(reload_user(req))


@route('GET', r'v2/user/mobile')
def change_mobile(req):
    mobile = req.arg('mobile')
    if not re.fullmatch(r'1\d{10}', mobile):
        raise invalid('mobile', '手机号码格式不正确')
    if req.db.execute('SELECT 1 FROM user WHERE mobile = ? AND id <> ?',
                      (mobile, req.user['id'])).fetchone():
        raise invalid('mobile', '该手机号码已被使用')
    req.db.execute('UPDATE user SET mobile = ?, utime = ? WHERE id = ?',
                   (mobile, int(time.time()), req.user['id']))
    return user_json(reload_user(req))


def set_password(req, where, value):
    new = req.arg('newpassword')
    if len(new) < 6:
        raise invalid('newpassword', '新密码至少6位')
    if new != req.arg('repeatpassword'):
        raise invalid('repeatpassword', '两次输入的密码不一致')
    req.db.execute('UPDATE user SET password = ?, utime = ? WHERE %s = ?' % where,
                   (new, int(time.time()), value))
    return {}


@route('POST', r'v1/user/password')
def change_password(req):
    if req.user['password'] != req.arg('password'):
        raise invalid('password', '原密码不正确')
    return set_password(req, 'id', req.user['id'])


@route('GET', r'v2/guest/captcha', auth=False)
def captcha(req):
    mobile = req.arg('mobile')
    if not mobile or not req.db.execute('SELECT 1 FROM user WHERE mobile = ?', (mobile,)).fetchone():
        raise invalid('mobile', '该手机号码未注册')
    code = '%06d' % secrets.randbelow(1000000)
    req.db.execute('INSERT OR REPLACE INTO captcha VALUES (?, ?, ?)',
                   (mobile, code, int(time.time()) + CODE_TTL))
    print('captcha %s %s' % (mobile, code), flush=True)
    return {"mobile": mobile, "expires_in": CODE_TTL}


def code_valid(req):
    return req.db.execute('SELECT 1 FROM captcha WHERE mobile = ? AND code = ? AND expires > ?',
                          (req.arg('mobile'), req.arg('code'), int(time.time()))).fetchone()


@route('GET', r'v2/guest/verify', auth=False)
def verify(req):
    return {"code": 0 if code_valid(req) else 1}


@route('POST', r'v2/guest/password', auth=False)
def reset_password(req):
    if not code_valid(req):
        raise invalid('code', '验证码不正确或已过期')
    out = set_password(req, 'mobile', req.arg('mobile'))
    req.db.execute('DELETE FROM captcha WHERE mobile = ?', (req.arg('mobile'),))
    return out


@route('GET', r'v1/feedback')
def suggestion(req):
    if not req.arg('message'):
        raise invalid('message', '反馈内容不能为空')
    now = int(time.time())
    cur = req.db.execute('INSERT INTO feedback (user_id, message, ctime) VALUES (?, ?, ?)',
                         (req.user['id'], req.arg('message'), now))
    return {"id": cur.lastrowid, "message": req.arg('message'), "ctime": now}


@route('POST', r'v1/appversion/(\d+)', auth=False)
def app_version(req, platform):
    row = req.db.execute('SELECT * FROM appversion WHERE platform = ? ORDER BY build DESC LIMIT 1',
                         (int(platform),)).fetchone()
    if not row:
        raise not_found()
    return {"platform": row['platform'], "build": row['build'], "version": row['version'],
            "force_update": row['force_update'],
            "update_url": row['update_url'] and req.url(row['update_url'])}


@route('GET', r'(download/[\w.-]+\.apk)', auth=False)
def app_package(req, path):
    """A placeholder package for a published version: a zip holding its version name."""
    row = req.db.execute('SELECT version FROM appversion WHERE update_url = ?', (path,)).fetchone()
    if not row:
        raise not_found()
    data = io.BytesIO()
    with zipfile.ZipFile(data, 'w') as package:
        package.writestr('assets/version.txt', row['version'])
    return 200, 'application/vnd.android.package-archive', data.getvalue()


@route('POST', r'v2/rongcloud/(\d+)')
def chat_token(req, user_id):
    if int(user_id) != req.user['id']:
        raise forbidden()
    row = req.db.execute('SELECT token FROM chat_token WHERE user_id = ?', (req.user['id'],)).fetchone()
    if not row:
        row = [secrets.token_hex(16)]
        req.db.execute('INSERT INTO chat_token VALUES (?, ?, ?)',
                       (req.user['id'], row[0], int(time.time())))
    return {"userId": str(req.user['id']), "token": row[0]}


@route('POST', r'rongcloud/connect', auth=False)
def chat_connect(req):
    """The chat service's own check of a chat token (stubs/java/io/rong): the user it was issued to."""
    row = req.db.execute('SELECT user_id FROM chat_token WHERE token = ?', (req.params.get('token', ''),)).fetchone()
    if not row:
        raise ApiError(401, {"code": 2004})
    return {"userId": row[0]}


@route('POST', r'rongcloud/conversations', auth=False)
def chat_conversations(req):
    """The chat service's conversations of the token's user, newest first: per contact, the latest
    message and the number of messages to the user not yet read."""
    user = chat_connect(req).get("userId")
    rows = req.db.execute(
        'SELECT CASE from_user WHEN ? THEN to_user ELSE from_user END AS target, kind, text, MAX(time),'
        ' SUM(to_user = ? AND is_read = 0) FROM chat WHERE ? IN (from_user, to_user)'
        ' GROUP BY target ORDER BY MAX(time) DESC', (user, user, user))
    return {"conversations": [{"targetId": str(r[0]), "kind": r[1], "text": r[2], "time": r[3] * 1000,
                               "unread": r[4]} for r in rows]}


@route('POST', r'rongcloud/read', auth=False)
def chat_read(req):
    """Marks the messages from targetId to the token's user read, as opening that chat does."""
    req.db.execute('UPDATE chat SET is_read = 1 WHERE from_user = ? AND to_user = ?',
                   (req.params.get('targetId', ''), chat_connect(req).get("userId")))
    return {}


# ---- counters ----

def latest_box(req, sql, args, text, kind):
    """The newest item of a list, with the count of unread messages or of items newer than the
    caller's last look at that list."""
    row = req.db.execute('SELECT %s, utime FROM (%s) ORDER BY ctime DESC, id DESC LIMIT 1'
                         % (text, sql), args).fetchone()
    if not row:
        return {"unread": 0}
    if kind == 'message':
        unread = req.db.execute('SELECT COUNT(*) FROM (%s) WHERE is_read = 0' % sql, args)
    else:
        seen = req.db.execute('SELECT time FROM seen WHERE user_id = ? AND kind = ?',
                              (req.user['id'], kind)).fetchone()
        unread = req.db.execute('SELECT COUNT(*) FROM (%s) WHERE ctime > ?' % sql,
                                args + [seen[0] if seen else 0])
    return {"content": row[0], "utime": row[1], "unread": unread.fetchone()[0]}


@route('POST', r'v2/latest')
def latest(req):
    return {"message": latest_box(req, *message_sql(req), 'content', 'message'),
            "homework": latest_box(req, *homework_sql(req), 'content', 'homework'),
            "schoolNote": latest_box(req, *school_note_sql(req), 'content', 'schoolNote'),
            "officialNote": latest_box(req, *official_note_sql(), 'content', 'officialNote')}


@route('POST', r'v1/latest')
def latest_score(req):
    return {"score": latest_box(req, *score_sql(req), 'name', 'score')}


# ---- school, classes, contacts, subjects ----

def class_json(req, r):
    return {"id": r['id'], "classname": r['classname'], "ctime": r['ctime'], "utime": r['utime'],
            "description": r['description'], "school_id": r['school_id'], "status": r['status']}


@route('POST', r'v1/school')
def schools(req):
    return paged(req, 'SELECT * FROM school WHERE id = ?', [req.user['school_id']], 'id',
                 lambda req, r: dict(r), {'status': 'status'})


@route('POST', r'v1/class')
def classes(req):
    ids = req.class_ids()
    return paged(req, 'SELECT * FROM class WHERE id IN (%s)' % marks(ids), ids, 'id', class_json,
                 {'status': 'status'})


def contact_json(req, r):
    return {"id": r['id'], "realname": r['realname'], "mobile": r['mobile'], "portrait": r['portrait'],
            "gender": r['gender'], "is_class_admin": r['is_class_admin'] or 0, "utime": r['utime'],
            "ctime": r['ctime'], "subject_name": r['subject_name'] or '', "school_name": r['school_name']}


@route('POST', r'v2/contact')
def contacts(req):
    """Users of the caller's school; filter roles, and class_id: the class's teachers (role 2) or
    the parents of its students (role 3)."""
    class_id, role = req.filter().get('class_id'), req.filter().get('roles')
    teachers = 'SELECT user_id FROM teacher_class WHERE class_id = ?1'
    parents = ('SELECT c.parent_id FROM child c JOIN student_class s ON s.user_id = c.child_id'
               ' WHERE s.class_id = ?1')
    sql = ('SELECT * FROM (SELECT u.*, sc.name AS school_name,'
           ' (SELECT s.subjectname FROM teacher_class t JOIN subject s ON s.id = t.subject_id'
           '  WHERE t.user_id = u.id AND (?1 IS NULL OR t.class_id = ?1) ORDER BY t.class_id LIMIT 1)'
           '  AS subject_name,'
           ' (SELECT MAX(t.is_class_admin) FROM teacher_class t'
           '  WHERE t.user_id = u.id AND (?1 IS NULL OR t.class_id = ?1)) AS is_class_admin'
           ' FROM user u JOIN school sc ON sc.id = u.school_id) WHERE school_id = ?2')
    args = [class_id, req.user['school_id']]
    if class_id is not None:
        sql += ' AND id IN (%s)' % {2: teachers, 3: parents}.get(role, teachers + ' UNION ' + parents)
    if role is not None:
        sql += ' AND id IN (SELECT user_id FROM user_role WHERE role = ?3)'
        args.append(role)
    return paged(req, sql, args, 'id', contact_json, {'status': 'status'})


@route('POST', r'v1/subject')
def subjects(req):
    return paged(req, 'SELECT * FROM subject WHERE 1', [], 'id', lambda req, r: dict(r))


# ---- news ----

def article_json(req, r):
    return {"id": r['id'], "cid": r['cid'], "title": r['title'],
            "thumb": req.url('img/%s.png' % r['thumb']) if r['thumb'] else '',
            "description": r['description'], "content": req.url('page/article/%d' % r['id']),
            "utime": r['utime'], "ctime": r['ctime'], "status": r['status']}


@route('POST', r'v1/article', auth=False)
def articles(req):
    return paged(req, 'SELECT * FROM article WHERE 1', [], 'ctime DESC, id DESC', article_json,
                 {'status': 'status', 'cid': 'cid'})


def find_article(req, article_id):
    row = req.db.execute('SELECT * FROM article WHERE id = ? AND status = 1', (article_id,)).fetchone()
    if not row:
        raise not_found()
    return row


@route('POST', r'v1/article/(\d+)', auth=False)
def article(req, article_id):
    return article_json(req, find_article(req, int(article_id)))


@route('GET', r'page/article/(\d+)', auth=False)
def article_page(req, article_id):
    row = find_article(req, int(article_id))
    page = ('<!DOCTYPE html><html><head><meta charset="utf-8"><title>%s</title></head>'
            '<body><h1>%s</h1><p>%s</p></body></html>'
            % (html.escape(row['title']), html.escape(row['title']), html.escape(row['body'])))
    return 200, 'text/html; charset=utf-8', page.encode('utf-8')


@route('GET', r'img/(\w+)\.png', auth=False)
def image(req, name):
    row = req.db.execute('SELECT * FROM image WHERE name = ?', (name,)).fetchone()
    if not row:
        raise not_found()
    return 200, 'image/png', png(row['width'], row['height'], row['color'])


@route('POST', r'v2/banner')
def banners(req):
    return paged(req, 'SELECT * FROM banner WHERE 1', [], 'ctime DESC, id DESC',
                 lambda req, r: {"id": r['id'], "Banner": r['position'], "file_id": r['file_id'],
                                 "url": req.url('img/%s.png' % r['file_id']), "status": r['status'],
                                 "ctime": r['ctime'], "utime": r['utime']},
                 {'status': 'status', 'position': 'position'})


@route('POST', r'v2/article/favorites')
def favorites(req):
    """Articles with the caller's favour flag; filter id (one article) or favor (true: the favourites)."""
    sql = ('SELECT * FROM (SELECT a.*, f.user_id IS NOT NULL AS favor, f.ctime AS ftime FROM article a'
           ' LEFT JOIN favorite f ON f.article_id = a.id AND f.user_id = ? WHERE a.status = 1) WHERE 1')
    return paged(req, sql, [req.user['id']], 'ftime DESC, id DESC',
                 lambda req, r: dict(article_json(req, r), favor=r['favor']),
                 {'id': 'id', 'favor': 'favor'})


@route('GET POST', r'v2/article/favor')
def favor(req):
    article_id = find_article(req, req.num('id', 0))['id']
    if req.num('favor', 0):
        req.db.execute('INSERT OR IGNORE INTO favorite VALUES (?, ?, ?)',
                       (req.user['id'], article_id, int(time.time())))
    else:
        req.db.execute('DELETE FROM favorite WHERE user_id = ? AND article_id = ?',
                       (req.user['id'], article_id))
    return {"id": article_id, "favor": 1 if req.num('favor', 0) else 0}


# ---- notices and homework ----

def official_note_sql():
    return 'SELECT * FROM note WHERE type = 1 AND status = 1', []


def school_note_sql(req):
    """School notices the caller wrote, or sent to one of their classes (or their school when no
    class is named), their current role (or any) and them (or everyone)."""
    ids = req.class_ids()
    places = ["(',' || class_ids || ',') LIKE ?" for _ in ids]
    sql = ('SELECT * FROM note WHERE type = 2 AND status = 1 AND (uid = ? OR ((%s'
           " OR (class_ids = '' AND (',' || school_ids || ',') LIKE ?))"
           " AND (roles = '' OR (',' || roles || ',') LIKE ?)"
           " AND (users = '' OR (',' || users || ',') LIKE ?)))" % ' OR '.join(places + ['0']))
    user = req.user
    return sql, ([user['id']] + ['%%,%d,%%' % i for i in ids]
                 + ['%%,%s,%%' % v for v in (user['school_id'], user['role'], user['id'])])


def note_json(req, r):
    return {"id": r['id'], "uid": r['uid'] or 0, "status": r['status'], "type": r['type'],
            "cid": r['class_ids'], "content": r['content'], "utime": r['utime'], "ctime": r['ctime']}


@route('POST', r'v2/note/official')
def official_notes(req):
    req.mark_seen('officialNote')
    return paged(req, *official_note_sql(), 'ctime DESC, id DESC', note_json, {'status': 'status'})


@route('POST', r'v2/note/school')
def school_notes(req):
    req.mark_seen('schoolNote')
    return paged(req, *school_note_sql(req), 'ctime DESC, id DESC', note_json, {'status': 'status'})


@route('POST', r'v2/note')
def note(req):
    for sql, args in (official_note_sql(), school_note_sql(req)):
        row = req.db.execute(sql + ' AND id = ?', args + [req.num('id', 0)]).fetchone()
        if row:
            return {"items": [note_json(req, row)]}
    raise not_found()


def check_publisher(req, class_id):
    if req.user['role'] not in (2, 6) or class_id not in req.class_ids():
        raise forbidden()
    if not req.arg('content'):
        raise invalid('content', '内容不能为空')


@route('GET', r'v1/note')
def publish_note(req):
    if req.arg('type') != '2':
        raise invalid('type', '只能发布学校通知')
    check_publisher(req, req.num('class_ids', 0))
    for field in ('roles', 'users', 'school_ids'):
        if not re.fullmatch(r'[\d,]*', req.arg(field)):
            raise invalid(field, '格式不正确')
    now = int(time.time())
    cur = req.db.execute(
        'INSERT INTO note (type, uid, content, class_ids, school_ids, roles, users, ctime, utime)'
        ' VALUES (2, ?, ?, ?, ?, ?, ?, ?, ?)',
        (req.user['id'], req.arg('content'), req.arg('class_ids'),
         req.arg('school_ids') or str(req.user['school_id']), req.arg('roles'), req.arg('users'),
         now, now))
    return note_json(req, req.db.execute('SELECT * FROM note WHERE id = ?', (cur.lastrowid,)).fetchone())


def homework_sql(req):
    ids = req.class_ids()
    return ('SELECT * FROM (SELECT h.*, s.subjectname AS subject_name, u.realname AS teacher_name'
            ' FROM homework h JOIN subject s ON s.id = h.subjectid JOIN user u ON u.id = h.uid)'
            ' WHERE status = 1 AND (uid = ? OR classid IN (%s))' % marks(ids), [req.user['id']] + ids)


def homework_json(req, r):
    return {"id": r['id'], "uid": r['uid'], "status": r['status'], "cid": r['classid'],
            "content": r['content'], "utime": r['utime'], "ctime": r['ctime'], "stime": r['stime'],
            "subject_name": r['subject_name'], "teacher_user_id": r['uid'],
            "teacher_name": r['teacher_name'], "teacher_id": r['uid'], "subjectid": r['subjectid'],
            "classid": r['classid']}


def find_homework(req, homework_id):
    sql, args = homework_sql(req)
    row = req.db.execute(sql + ' AND id = ?', args + [homework_id]).fetchone()
    if not row:
        raise not_found()
    return homework_json(req, row)


@route('POST', r'v1/homework')
def homework_list(req):
    if req.arg('id'):
        return {"items": [find_homework(req, req.num('id', 0))]}
    req.mark_seen('homework')
    return paged(req, *homework_sql(req), 'ctime DESC, id DESC', homework_json, {'status': 'status'})


@route('POST', r'v1/homework/(\d+)')
def homework(req, homework_id):
    return find_homework(req, int(homework_id))


@route('GET', r'v1/homework')
def publish_homework(req):
    check_publisher(req, req.num('classid', 0))
    if not req.db.execute('SELECT 1 FROM subject WHERE id = ?', (req.num('subjectid', 0),)).fetchone():
        raise invalid('subjectid', '科目不存在')
    try:
        due = int(time.mktime(datetime.strptime(req.arg('stime'), '%Y-%m-%d').timetuple()))
    except ValueError:
        raise invalid('stime', '日期格式不正确')
    now = int(time.time())
    cur = req.db.execute('INSERT INTO homework (uid, classid, subjectid, content, stime, ctime, utime)'
                         ' VALUES (?, ?, ?, ?, ?, ?, ?)',
                         (req.user['id'], req.num('classid', 0), req.num('subjectid', 0),
                          req.arg('content'), due, now, now))
    return find_homework(req, cur.lastrowid)


# ---- feedback messages ----

def message_sql(req):
    return ('SELECT * FROM (SELECT m.*, u.realname AS from_name, sc.name AS school_name,'
            ' (SELECT s.subjectname FROM teacher_class t JOIN subject s ON s.id = t.subject_id'
            '  WHERE t.user_id = m.from_user ORDER BY t.class_id LIMIT 1) AS subject_name'
            ' FROM message m JOIN user u ON u.id = m.from_user LEFT JOIN school sc ON sc.id = u.school_id)'
            ' WHERE status = 1 AND to_user = ?', [req.user['id']])


def message_json(req, r):
    return {"id": r['id'], "from_user": r['from_user'], "from_name": r['from_name'],
            "to_user": r['to_user'], "content": r['content'], "status": r['status'],
            "is_read": r['is_read'], "utime": r['utime'], "ctime": r['ctime'],
            "subject_name": r['subject_name'] or '', "school_name": r['school_name'] or ''}


def sent_or_received(req):
    sql, args = message_sql(req)
    return sql.replace('to_user = ?', '(to_user = ? OR from_user = ?)'), args * 2


@route('POST', r'v1/message')
def messages(req):
    return paged(req, *sent_or_received(req), 'ctime DESC, id DESC', message_json, {'status': 'status'})


def find_message(req, message_id):
    sql, args = sent_or_received(req)
    row = req.db.execute(sql + ' AND id = ?', args + [message_id]).fetchone()
    if not row:
        raise not_found()
    return row


@route('POST', r'v1/message/(\d+)')
def message(req, message_id):
    row = find_message(req, int(message_id))
    if row['to_user'] == req.user['id'] and not row['is_read']:
        req.db.execute('UPDATE message SET is_read = 1 WHERE id = ?', (row['id'],))
        row = find_message(req, row['id'])
    return message_json(req, row)


@route('GET', r'v1/message')
def send_message(req):
    to_user = req.num('to_user', 0)
    if not req.db.execute('SELECT 1 FROM user WHERE id = ? AND status = 1 AND id <> ?',
                          (to_user, req.user['id'])).fetchone():
        raise invalid('to_user', '收件人不存在')
    if not req.arg('content'):
        raise invalid('content', '内容不能为空')
    now = int(time.time())
    cur = req.db.execute('INSERT INTO message (from_user, to_user, content, ctime, utime)'
                         ' VALUES (?, ?, ?, ?, ?)', (req.user['id'], to_user, req.arg('content'), now, now))
    return message_json(req, find_message(req, cur.lastrowid))


# ---- scores ----

def score_sql(req):
    ids = req.class_ids()
    return ('SELECT * FROM (SELECT s.*, c.classname AS class_name FROM score s'
            ' JOIN class c ON c.id = s.classid) WHERE classid IN (%s)' % marks(ids), ids)


def score_json(req, r):
    return {"id": r['id'], "uid": r['uid'], "status": r['status'], "is_published": r['is_published'],
            "cid": r['classid'], "utime": r['utime'], "ctime": r['ctime'], "classid": r['classid'],
            "class_name": r['class_name'], "name": r['name']}


@route('POST', r'v1/score')
def score_sheets(req):
    req.mark_seen('score')
    return paged(req, *score_sql(req), 'ctime DESC, id DESC', score_json, {'status': 'status'})


@route('POST', r'v1/score/(\d+)')
def score_sheet(req, score_id):
    """One sheet: each student's subject scores and 总分, as integer strings; a parent sees their children."""
    sql, args = score_sql(req)
    row = req.db.execute(sql + ' AND id = ?', args + [int(score_id)]).fetchone()
    if not row:
        raise not_found()
    sql, args = ('SELECT u.realname, s.subjectname, i.score FROM score_item i'
                 ' JOIN user u ON u.id = i.student_id JOIN subject s ON s.id = i.subject_id'
                 ' WHERE i.score_id = ?'), [row['id']]
    if req.user['role'] == 3:
        sql += ' AND i.student_id IN (SELECT child_id FROM child WHERE parent_id = ?)'
        args.append(req.user['id'])
    scores = {}
    for r in req.db.execute(sql + ' ORDER BY i.student_id, i.subject_id', args):
        scores.setdefault(r[0], {})[r[1]] = str(r[2])
    for subjects in scores.values():
        subjects['总分'] = str(sum(int(v) for v in subjects.values()))
    return dict(score_json(req, row), scores=scores)


# ---- HTTP ----

def answer(db, method, path, params, body, host):
    params.update((k, v[0]) for k, v in
                  parse_qs(body.decode('utf-8', 'replace'), keep_blank_values=True).items())
    known = False
    for methods, pattern, func, auth in ROUTES:
        match = pattern.fullmatch(path)
        if not match:
            continue
        known = True
        if method not in methods:
            continue
        req = Request(db, params, host)
        try:
            if auth:
                req.user
            result = func(req, *match.groups())
        except ApiError as e:
            return e.status, e.body
        return result if isinstance(result, tuple) else (200, result)
    raise error(405, "Method Not Allowed", "Method Not Allowed.") if known else not_found()


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.dispatch('GET')

    def do_POST(self):
        self.dispatch('POST')

    def log_message(self, format, *args):
        pass

    def dispatch(self, method):
        parts = urlsplit(self.path)
        path = re.sub('/+', '/', parts.path)
        query = {k: v[0] for k, v in parse_qs(parts.query, keep_blank_values=True).items()}
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        host = self.headers.get('Host') or '%s:%d' % self.server.server_address
        with LOCK:
            try:
                reply = softswitch.handle(method, path, dict(query), body, DB, dict(self.headers)) \
                    if softswitch else None
                if reply is None:
                    reply = answer(DB, method, path.strip('/'), query, body, host)
            except ApiError as e:
                reply = e.status, e.body
            except Exception:
                traceback.print_exc()
                reply = 500, {"name": "Internal Server Error", "message": "An internal server error"
                              " occurred.", "code": 0, "status": 500}
        if len(reply) == 2:
            reply = (reply[0], 'application/json; charset=UTF-8',
                     json.dumps(reply[1], ensure_ascii=False).encode('utf-8'))
        status, content_type, data = reply
        self.send_response(status)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def open_db(path):
    db = sqlite3.connect(path, check_same_thread=False, isolation_level=None)
    if not db.execute("SELECT 1 FROM sqlite_master WHERE name = 'user'").fetchone():
        for name in ('schema.sql', 'seed.sql'):
            with open(os.path.join(HERE, name), encoding='utf-8') as f:
                db.executescript(f.read())
    if softswitch:
        softswitch.init(db)
    return db


if __name__ == '__main__':
    DB = open_db(sys.argv[2] if len(sys.argv) > 2 else ':memory:')
    # The app sends its requests in bursts; the default backlog of 5 drops some, and their retries
    # come seconds later.
    ThreadingHTTPServer.request_queue_size = 128
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
    print('listening on 127.0.0.1:%d' % server.server_address[1], flush=True)
    server.serve_forever()
