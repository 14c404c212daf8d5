-- Stand-in for the app's backend, which can't be had: the stub server's starting data.
-- Accounts (username / password; login also takes the mobile as username):
--   teacher  / 123456  王芳  roles 2 and 3 (teaches 语文 in every class, parent of 王一一 in 初一(2)班)
--   parent   / 123456  李强  role 3 (parent of 李小明 in 初一(1)班)
--   zhangwei, chenjing, huanglei / 123456  more teachers; zhaomin, liuyang, sunli, zhoujie / 123456  more parents
--   wuhao, zhengyu, fenglin / 123456  parents with no child yet (the account-screen tests change them)
-- The one registered OAuth2 client is the app's own placeholder pair.

INSERT INTO client VALUES ('YOUR_CLIENT_ID', 'YOUR_CLIENT_SECRET');
INSERT INTO school VALUES (1, '星河实验学校', 1);

INSERT INTO class (id, school_id, classname, description, ctime, utime) VALUES
 (1, 1, '初一(1)班', '', strftime('%s','now','-300 days'), strftime('%s','now','-300 days')),
 (2, 1, '初一(2)班', '', strftime('%s','now','-300 days'), strftime('%s','now','-300 days')),
 (3, 1, '初一(3)班', '', strftime('%s','now','-300 days'), strftime('%s','now','-300 days')),
 (4, 1, '初一(4)班', '', strftime('%s','now','-300 days'), strftime('%s','now','-300 days')),
 (5, 1, '初二(1)班', '', strftime('%s','now','-300 days'), strftime('%s','now','-300 days')),
 (6, 1, '初二(2)班', '', strftime('%s','now','-300 days'), strftime('%s','now','-300 days')),
 (7, 1, '初二(3)班', '', strftime('%s','now','-300 days'), strftime('%s','now','-300 days')),
 (8, 1, '初二(4)班', '', strftime('%s','now','-300 days'), strftime('%s','now','-300 days')),
 (9, 1, '初三(1)班', '', strftime('%s','now','-300 days'), strftime('%s','now','-300 days')),
 (10, 1, '初三(2)班', '', strftime('%s','now','-300 days'), strftime('%s','now','-300 days')),
 (11, 1, '初三(3)班', '', strftime('%s','now','-300 days'), strftime('%s','now','-300 days')),
 (12, 1, '初三(4)班', '', strftime('%s','now','-300 days'), strftime('%s','now','-300 days'));

INSERT INTO user (id, username, password, realname, mobile, role, school_id, gender, ctime, utime) VALUES
 (1, 'teacher', '123456', '王芳', '13800000001', 2, 1, 2, strftime('%s','now','-200 days'), strftime('%s','now','-200 days')),
 (2, 'parent', '123456', '李强', '13800000002', 3, 1, 1, strftime('%s','now','-200 days'), strftime('%s','now','-200 days')),
 (3, 'zhangwei', '123456', '张伟', '13800000003', 2, 1, 1, strftime('%s','now','-200 days'), strftime('%s','now','-200 days')),
 (4, 'chenjing', '123456', '陈静', '13800000004', 2, 1, 2, strftime('%s','now','-200 days'), strftime('%s','now','-200 days')),
 (5, 'zhaomin', '123456', '赵敏', '13800000005', 3, 1, 2, strftime('%s','now','-200 days'), strftime('%s','now','-200 days')),
 (6, 'liuyang', '123456', '刘洋', '13800000006', 3, 1, 1, strftime('%s','now','-200 days'), strftime('%s','now','-200 days')),
 (7, 'sunli', '123456', '孙丽', '13800000007', 3, 1, 2, strftime('%s','now','-200 days'), strftime('%s','now','-200 days')),
 (8, 'zhoujie', '123456', '周杰', '13800000008', 3, 1, 1, strftime('%s','now','-200 days'), strftime('%s','now','-200 days')),
 (9, 'huanglei', '123456', '黄磊', '13800000009', 2, 1, 1, strftime('%s','now','-200 days'), strftime('%s','now','-200 days')),
 (10, 'wuhao', '123456', '吴昊', '13800000010', 3, 1, 1, strftime('%s','now','-200 days'), strftime('%s','now','-200 days')),
 (11, 'zhengyu', '123456', '郑宇', '13800000011', 3, 1, 1, strftime('%s','now','-200 days'), strftime('%s','now','-200 days')),
 (12, 'fenglin', '123456', '冯琳', '13800000012', 3, 1, 2, strftime('%s','now','-200 days'), strftime('%s','now','-200 days')),
 (101, 's101', NULL, '李小明', '', 4, 1, 1, strftime('%s','now','-200 days'), strftime('%s','now','-200 days')),
 (102, 's102', NULL, '赵小雨', '', 4, 1, 2, strftime('%s','now','-200 days'), strftime('%s','now','-200 days')),
 (103, 's103', NULL, '刘子涵', '', 4, 1, 1, strftime('%s','now','-200 days'), strftime('%s','now','-200 days')),
 (104, 's104', NULL, '周佳怡', '', 4, 1, 2, strftime('%s','now','-200 days'), strftime('%s','now','-200 days')),
 (105, 's105', NULL, '孙浩然', '', 4, 1, 1, strftime('%s','now','-200 days'), strftime('%s','now','-200 days')),
 (106, 's106', NULL, '王一一', '', 4, 1, 2, strftime('%s','now','-200 days'), strftime('%s','now','-200 days'));
INSERT INTO user_role VALUES (1, 2), (1, 3), (2, 3), (3, 2), (4, 2), (5, 3), (6, 3), (7, 3), (8, 3), (9, 2), (10, 3), (11, 3), (12, 3);

INSERT INTO subject VALUES (1, '语文', '#E53935'), (2, '数学', '#1E88E5'), (3, '英语', '#43A047'),
 (4, '物理', '#FB8C00'), (5, '化学', '#8E24AA'), (6, '生物', '#00897B'), (7, '地理', '#6D4C41'),
 (8, '历史', '#3949AB'), (9, '政治', '#C0CA33');

INSERT INTO teacher_class VALUES (1, 1, 1, 1), (1, 2, 1, 0), (1, 3, 1, 0), (1, 4, 1, 0), (1, 5, 1, 0),
 (1, 6, 1, 0), (1, 7, 1, 0), (1, 8, 1, 0), (1, 9, 1, 0), (1, 10, 1, 0), (1, 11, 1, 0), (1, 12, 1, 0),
 (3, 1, 2, 0), (3, 2, 2, 0), (4, 1, 3, 0), (4, 3, 3, 0), (9, 1, 4, 0), (9, 2, 4, 1);
INSERT INTO student_class VALUES (101, 1), (102, 1), (103, 1), (104, 1), (105, 2), (106, 2);
INSERT INTO child VALUES (2, 101), (5, 102), (6, 103), (8, 104), (7, 105), (1, 106);

INSERT INTO image VALUES ('news1', '#4FC3F7', 160, 120), ('news2', '#81C784', 160, 120),
 ('news3', '#FFB74D', 160, 120), ('banner1', '#1976D2', 640, 280), ('banner2', '#388E3C', 640, 280),
 ('banner3', '#F57C00', 640, 280), ('banner4', '#7B1FA2', 640, 280), ('banner5', '#C2185B', 640, 280);

INSERT INTO article (id, cid, title, thumb, description, body, ctime, utime) VALUES
 (1, 1, '学校举办春季运动会', 'news1', '全校师生参加了为期两天的春季运动会。', '全校师生参加了为期两天的春季运动会，各班级积极参与。', strftime('%s','now','-1 hours'), strftime('%s','now','-1 hours')),
 (2, 1, '期中考试安排公布', 'news2', '期中考试将于下月初举行。', '期中考试将于下月初举行，请各位同学做好复习。', strftime('%s','now','-2 hours'), strftime('%s','now','-2 hours')),
 (3, 1, '图书馆延长开放时间', 'news3', '图书馆周末开放至晚上八点。', '从本周起，图书馆周末开放至晚上八点。', strftime('%s','now','-3 hours'), strftime('%s','now','-3 hours')),
 (4, 1, '科技节作品征集', 'news1', '欢迎同学们提交科技作品。', '科技节作品征集开始，欢迎同学们提交科技作品。', strftime('%s','now','-4 hours'), strftime('%s','now','-4 hours')),
 (5, 1, '家长开放日邀请', 'news2', '诚邀各位家长走进课堂。', '本月最后一个周五为家长开放日，诚邀各位家长走进课堂。', strftime('%s','now','-5 hours'), strftime('%s','now','-5 hours')),
 (6, 1, '校园安全教育周', 'news3', '安全教育周活动启动。', '安全教育周活动启动，内容包括消防演练和交通安全。', strftime('%s','now','-6 hours'), strftime('%s','now','-6 hours')),
 (7, 1, '合唱团比赛获奖', 'news1', '我校合唱团获得区一等奖。', '我校合唱团在区合唱比赛中获得一等奖。', strftime('%s','now','-7 hours'), strftime('%s','now','-7 hours')),
 (8, 1, '食堂新菜单上线', 'news2', '食堂推出营养新菜单。', '食堂推出营养新菜单，欢迎师生提出意见。', strftime('%s','now','-8 hours'), strftime('%s','now','-8 hours')),
 (9, 1, '英语角每周三开放', 'news3', '英语角活动每周三下午举行。', '英语角活动每周三下午在二楼活动室举行。', strftime('%s','now','-9 hours'), strftime('%s','now','-9 hours')),
 (10, 1, '读书月活动启动', 'news1', '读书月系列活动正式启动。', '读书月系列活动正式启动，包括读书分享会和征文比赛。', strftime('%s','now','-10 hours'), strftime('%s','now','-10 hours')),
 (11, 1, '校园绿化志愿活动', 'news2', '周六组织校园植树。', '周六上午组织校园植树志愿活动。', strftime('%s','now','-11 hours'), strftime('%s','now','-11 hours')),
 (12, 1, '数学竞赛报名通知', 'news3', '数学竞赛报名截止本周五。', '数学竞赛报名截止本周五，请到教务处报名。', strftime('%s','now','-12 hours'), strftime('%s','now','-12 hours')),
 (13, 1, '暑期夏令营招募', 'news1', '暑期夏令营开始招募。', '暑期夏令营开始招募，名额有限。', strftime('%s','now','-13 hours'), strftime('%s','now','-13 hours')),
 (14, 2, '如何培养孩子的阅读习惯', 'news2', '家庭教育专家谈阅读。', '家庭教育专家谈如何培养孩子的阅读习惯。', strftime('%s','now','-1 days'), strftime('%s','now','-1 days')),
 (15, 2, '青春期沟通的技巧', 'news3', '与青春期孩子沟通的五个技巧。', '与青春期孩子沟通的五个技巧。', strftime('%s','now','-2 days'), strftime('%s','now','-2 days')),
 (16, 2, '合理安排课外时间', 'news1', '课外时间安排建议。', '课外时间安排建议：劳逸结合。', strftime('%s','now','-3 days'), strftime('%s','now','-3 days')),
 (17, 2, '考前心理调适', 'news2', '帮助孩子缓解考试焦虑。', '帮助孩子缓解考试焦虑的方法。', strftime('%s','now','-4 days'), strftime('%s','now','-4 days')),
 (18, 4, '亲子阅读分享会', 'news3', '周末亲子阅读分享会。', '周末在图书馆举行亲子阅读分享会。', strftime('%s','now','-1 days'), strftime('%s','now','-1 days')),
 (19, 4, '社区义卖活动', 'news1', '班级社区义卖活动回顾。', '班级社区义卖活动回顾。', strftime('%s','now','-2 days'), strftime('%s','now','-2 days')),
 (20, 4, '秋季研学旅行', 'news2', '秋季研学旅行报名开始。', '秋季研学旅行报名开始。', strftime('%s','now','-3 days'), strftime('%s','now','-3 days'));
INSERT INTO article (id, cid, title, thumb, description, body, status, ctime, utime) VALUES
 (21, 1, '已撤下的草稿', 'news1', '不应出现在列表中。', '草稿。', 0, strftime('%s','now'), strftime('%s','now'));

INSERT INTO banner (id, position, file_id, status, ctime, utime) VALUES
 (1, 1, 'banner1', 1, strftime('%s','now','-1 days'), strftime('%s','now','-1 days')),
 (2, 1, 'banner2', 1, strftime('%s','now','-2 days'), strftime('%s','now','-2 days')),
 (3, 2, 'banner3', 1, strftime('%s','now','-1 days'), strftime('%s','now','-1 days')),
 (4, 2, 'banner4', 1, strftime('%s','now','-2 days'), strftime('%s','now','-2 days')),
 (5, 3, 'banner5', 1, strftime('%s','now','-1 days'), strftime('%s','now','-1 days')),
 (6, 3, 'banner1', 1, strftime('%s','now','-2 days'), strftime('%s','now','-2 days')),
 (7, 3, 'banner2', 1, strftime('%s','now','-3 days'), strftime('%s','now','-3 days')),
 (8, 3, 'banner3', 0, strftime('%s','now','-30 days'), strftime('%s','now','-30 days')),
 (9, 3, 'banner4', 0, strftime('%s','now','-60 days'), strftime('%s','now','-60 days'));
-- zhoujie's favourite articles: twelve, more than one page of the favourites list.
INSERT INTO favorite VALUES
 (8, 1, strftime('%s','now','-1 minutes')),
 (8, 2, strftime('%s','now','-2 minutes')),
 (8, 3, strftime('%s','now','-3 minutes')),
 (8, 4, strftime('%s','now','-4 minutes')),
 (8, 5, strftime('%s','now','-5 minutes')),
 (8, 6, strftime('%s','now','-6 minutes')),
 (8, 7, strftime('%s','now','-7 minutes')),
 (8, 8, strftime('%s','now','-8 minutes')),
 (8, 9, strftime('%s','now','-9 minutes')),
 (8, 10, strftime('%s','now','-10 minutes')),
 (8, 11, strftime('%s','now','-11 minutes')),
 (8, 12, strftime('%s','now','-12 minutes'));

INSERT INTO note (id, type, uid, content, class_ids, school_ids, roles, users, ctime, utime) VALUES
 (1, 1, NULL, '关于做好冬季校园安全工作的通知', '', '', '', '', strftime('%s','now','-5 days'), strftime('%s','now','-5 days')),
 (2, 1, NULL, '教育局：寒假放假时间安排', '', '', '', '', strftime('%s','now','-3 days'), strftime('%s','now','-3 days')),
 (3, 1, NULL, '关于开展心理健康教育月活动的通知', '', '', '', '', strftime('%s','now','-1 days'), strftime('%s','now','-1 days')),
 (4, 2, 1, '本周五下午召开家长座谈，请准时参加。', '1', '1', '3', '', strftime('%s','now','-2 days'), strftime('%s','now','-2 days')),
 (5, 2, 1, '下周一穿校服参加升旗仪式。', '1', '1', '3', '', strftime('%s','now','-20 hours'), strftime('%s','now','-20 hours')),
 (6, 2, 3, '周三下午教研活动，请各位老师参加。', '1', '1', '2', '', strftime('%s','now','-10 hours'), strftime('%s','now','-10 hours')),
 (7, 2, 1, '李小明家长请于明天放学后来校面谈。', '1', '1', '3', '2', strftime('%s','now','-6 hours'), strftime('%s','now','-6 hours'));

INSERT INTO homework (id, uid, classid, subjectid, content, stime, ctime, utime) VALUES
 (1, 1, 1, 1, '背诵《春》第一段，完成练习册第12页。', strftime('%s','now','start of day','+1 days'), strftime('%s','now','-30 hours'), strftime('%s','now','-30 hours')),
 (2, 3, 1, 2, '完成课本习题2.3第1至5题。', strftime('%s','now','start of day','+1 days'), strftime('%s','now','-8 hours'), strftime('%s','now','-8 hours')),
 (3, 9, 2, 4, '预习第三章《声现象》。', strftime('%s','now','start of day','+2 days'), strftime('%s','now','-7 hours'), strftime('%s','now','-7 hours')),
 (4, 4, 3, 3, '抄写第四单元单词两遍。', strftime('%s','now','start of day','+1 days'), strftime('%s','now','-5 hours'), strftime('%s','now','-5 hours'));

INSERT INTO message (id, from_user, to_user, content, is_read, ctime, utime) VALUES
 (1, 2, 1, '王老师，李小明这周身体不舒服，请多关照。', 1, strftime('%s','now','-3 days'), strftime('%s','now','-3 days')),
 (2, 1, 2, '李小明今天上课表现很好，请继续鼓励。', 0, strftime('%s','now','-1 days'), strftime('%s','now','-1 days')),
 (3, 5, 1, '王老师，赵小雨的作业本落在学校了。', 0, strftime('%s','now','-4 hours'), strftime('%s','now','-4 hours')),
 (4, 4, 8, '周佳怡这周的英语听写全对。', 0, strftime('%s','now','-2 hours'), strftime('%s','now','-2 hours'));

INSERT INTO chat (id, from_user, to_user, kind, text, time, is_read) VALUES
 (1, 2, 1, 'text', '王老师好，孩子今天的作业做完了。', strftime('%s','now','-5 hours'), 1),
 (2, 1, 2, 'text', '收到，辛苦了。', strftime('%s','now','-4 hours'), 0),
 (3, 1, 2, 'text', '明天记得带美术用品。', strftime('%s','now','-3 hours'), 0),
 (4, 3, 2, 'image', '', strftime('%s','now','-2 days'), 0),
 (5, 4, 2, 'voice', '', strftime('%s','now','-3 days'), 1),
 (6, 5, 1, 'voice', '', strftime('%s','now','-6 hours'), 0),
 (7, 1, 6, 'image', '', strftime('%s','now','-1 days'), 1);

INSERT INTO score (id, uid, classid, name, ctime, utime) VALUES
 (1, 1, 1, '期中考试', strftime('%s','now','-4 days'), strftime('%s','now','-4 days')),
 (2, 9, 2, '第一次月考', strftime('%s','now','-10 days'), strftime('%s','now','-10 days'));
INSERT INTO score_item VALUES
 (1, 101, 1, 92), (1, 101, 2, 85), (1, 101, 3, 78), (1, 101, 4, 88),
 (1, 102, 1, 88), (1, 102, 2, 95), (1, 102, 3, 91), (1, 102, 4, 72),
 (1, 103, 1, 75), (1, 103, 2, 58), (1, 103, 3, 66), (1, 103, 4, 81),
 (1, 104, 1, 60), (1, 104, 2, 73), (1, 104, 3, 84), (1, 104, 4, 55),
 (2, 105, 1, 81), (2, 105, 2, 67), (2, 105, 4, 90),
 (2, 106, 1, 94), (2, 106, 2, 88), (2, 106, 4, 62);

-- build equals the app's versionCode 1, so no update is offered at start.
INSERT INTO appversion (platform, build, version, force_update, update_url) VALUES (2, 1, '1.0', '0', 'download/garsania-1.0.apk');
