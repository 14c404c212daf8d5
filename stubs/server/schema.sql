-- Stand-in for the app's backend, which can't be had: the tables of the stub server (server.py).
-- Times are Unix seconds. Roles: 2 teacher, 3 parent, 4 student, 6 (sees and publishes to the whole school).

CREATE TABLE client (client_id TEXT PRIMARY KEY, client_secret TEXT NOT NULL);
CREATE TABLE school (id INTEGER PRIMARY KEY, name TEXT NOT NULL, status INTEGER NOT NULL DEFAULT 1);
CREATE TABLE class (id INTEGER PRIMARY KEY, school_id INTEGER NOT NULL REFERENCES school(id),
  classname TEXT NOT NULL, description TEXT NOT NULL DEFAULT '', status INTEGER NOT NULL DEFAULT 1,
  ctime INTEGER NOT NULL, utime INTEGER NOT NULL);
-- role is the user's current role; user_role holds every role the user may switch to.
CREATE TABLE user (id INTEGER PRIMARY KEY, username TEXT NOT NULL UNIQUE, password TEXT,
  realname TEXT NOT NULL, mobile TEXT NOT NULL DEFAULT '', role INTEGER NOT NULL,
  school_id INTEGER REFERENCES school(id), gender INTEGER NOT NULL DEFAULT 1,
  portrait TEXT NOT NULL DEFAULT '', status INTEGER NOT NULL DEFAULT 1,
  ctime INTEGER NOT NULL, utime INTEGER NOT NULL);
CREATE TABLE user_role (user_id INTEGER NOT NULL REFERENCES user(id), role INTEGER NOT NULL,
  PRIMARY KEY (user_id, role));
CREATE TABLE subject (id INTEGER PRIMARY KEY, subjectname TEXT NOT NULL, color TEXT NOT NULL);
CREATE TABLE teacher_class (user_id INTEGER NOT NULL REFERENCES user(id),
  class_id INTEGER NOT NULL REFERENCES class(id), subject_id INTEGER REFERENCES subject(id),
  is_class_admin INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (user_id, class_id));
CREATE TABLE student_class (user_id INTEGER PRIMARY KEY REFERENCES user(id),
  class_id INTEGER NOT NULL REFERENCES class(id));
CREATE TABLE child (parent_id INTEGER NOT NULL REFERENCES user(id),
  child_id INTEGER NOT NULL REFERENCES user(id), PRIMARY KEY (parent_id, child_id));

CREATE TABLE token (access_token TEXT PRIMARY KEY, refresh_token TEXT NOT NULL UNIQUE,
  user_id INTEGER NOT NULL REFERENCES user(id), client_id TEXT NOT NULL REFERENCES client(client_id),
  expires INTEGER NOT NULL, refresh_expires INTEGER NOT NULL);
-- Verification codes of the forgotten-password flow (no SMS is sent).
CREATE TABLE captcha (mobile TEXT PRIMARY KEY, code TEXT NOT NULL, expires INTEGER NOT NULL);
-- Chat-service tokens, one per user, issued by v2/rongcloud/{id}.
CREATE TABLE chat_token (user_id INTEGER PRIMARY KEY REFERENCES user(id), token TEXT NOT NULL UNIQUE,
  ctime INTEGER NOT NULL);
-- Chat-service messages (kind: text, image or voice), read by the chat client stand-in.
CREATE TABLE chat (id INTEGER PRIMARY KEY, from_user INTEGER NOT NULL REFERENCES user(id),
  to_user INTEGER NOT NULL REFERENCES user(id), kind TEXT NOT NULL, text TEXT NOT NULL DEFAULT '',
  time INTEGER NOT NULL, is_read INTEGER NOT NULL DEFAULT 0);
-- When a user last opened a list (kind: officialNote, schoolNote, homework, score): later items are unread.
CREATE TABLE seen (user_id INTEGER NOT NULL, kind TEXT NOT NULL, time INTEGER NOT NULL,
  PRIMARY KEY (user_id, kind));

-- Solid-colour placeholder images served as PNG under img/NAME.png.
CREATE TABLE image (name TEXT PRIMARY KEY, color TEXT NOT NULL, width INTEGER NOT NULL, height INTEGER NOT NULL);
CREATE TABLE article (id INTEGER PRIMARY KEY, cid INTEGER NOT NULL, title TEXT NOT NULL,
  thumb TEXT NOT NULL DEFAULT '', description TEXT NOT NULL DEFAULT '', body TEXT NOT NULL DEFAULT '',
  status INTEGER NOT NULL DEFAULT 1, ctime INTEGER NOT NULL, utime INTEGER NOT NULL);
CREATE TABLE favorite (user_id INTEGER NOT NULL REFERENCES user(id),
  article_id INTEGER NOT NULL REFERENCES article(id), ctime INTEGER NOT NULL,
  PRIMARY KEY (user_id, article_id));
-- position 1, 2 and 3 are the news pages' headers; position 3 also lists the activities.
CREATE TABLE banner (id INTEGER PRIMARY KEY, position INTEGER NOT NULL, file_id TEXT NOT NULL,
  status INTEGER NOT NULL DEFAULT 1, ctime INTEGER NOT NULL, utime INTEGER NOT NULL);

-- type 1 official notice (everyone), type 2 school notice (to classes, a role, or chosen users).
CREATE TABLE note (id INTEGER PRIMARY KEY, type INTEGER NOT NULL, uid INTEGER REFERENCES user(id),
  content TEXT NOT NULL, class_ids TEXT NOT NULL DEFAULT '', school_ids TEXT NOT NULL DEFAULT '',
  roles TEXT NOT NULL DEFAULT '', users TEXT NOT NULL DEFAULT '', status INTEGER NOT NULL DEFAULT 1,
  ctime INTEGER NOT NULL, utime INTEGER NOT NULL);
CREATE TABLE homework (id INTEGER PRIMARY KEY, uid INTEGER NOT NULL REFERENCES user(id),
  classid INTEGER NOT NULL REFERENCES class(id), subjectid INTEGER NOT NULL REFERENCES subject(id),
  content TEXT NOT NULL, stime INTEGER NOT NULL, status INTEGER NOT NULL DEFAULT 1,
  ctime INTEGER NOT NULL, utime INTEGER NOT NULL);
-- Feedback messages between users.
CREATE TABLE message (id INTEGER PRIMARY KEY, from_user INTEGER NOT NULL REFERENCES user(id),
  to_user INTEGER NOT NULL REFERENCES user(id), content TEXT NOT NULL,
  status INTEGER NOT NULL DEFAULT 1, is_read INTEGER NOT NULL DEFAULT 0,
  ctime INTEGER NOT NULL, utime INTEGER NOT NULL);
-- Suggestions sent from the personal centre.
CREATE TABLE feedback (id INTEGER PRIMARY KEY, user_id INTEGER NOT NULL REFERENCES user(id),
  message TEXT NOT NULL, ctime INTEGER NOT NULL);

-- A score sheet (one exam of one class) and its students' subject scores.
CREATE TABLE score (id INTEGER PRIMARY KEY, uid INTEGER NOT NULL REFERENCES user(id),
  classid INTEGER NOT NULL REFERENCES class(id), name TEXT NOT NULL,
  status INTEGER NOT NULL DEFAULT 1, is_published INTEGER NOT NULL DEFAULT 1,
  ctime INTEGER NOT NULL, utime INTEGER NOT NULL);
CREATE TABLE score_item (score_id INTEGER NOT NULL REFERENCES score(id),
  student_id INTEGER NOT NULL REFERENCES user(id), subject_id INTEGER NOT NULL REFERENCES subject(id),
  score INTEGER NOT NULL, PRIMARY KEY (score_id, student_id, subject_id));

-- update_url: a path on this server (download/NAME.apk serves a placeholder package), answered as a full URL.
CREATE TABLE appversion (id INTEGER PRIMARY KEY, platform INTEGER NOT NULL, build INTEGER NOT NULL,
  version TEXT NOT NULL, force_update TEXT NOT NULL DEFAULT '0', update_url TEXT NOT NULL DEFAULT '');
