-- 安全数据库:用户及权限(H2 MODE=MSSQLServer,每个新连接执行一次,只建不存在的表和数据)
create table if not exists Users(UserID varchar(20) primary key, UserName varchar(50), Password varchar(32), CanDo bit, JDBCName varchar(50), LastLogin datetime);
create table if not exists Permission(URL varchar(100), UserID varchar(20), primary key(URL, UserID));
-- 密码为MD5('123456')
merge into Users key(UserID) values('admin', '管理员', 'e10adc3949ba59abbe56e057f20f883e', 1, 'business', null);
merge into Users key(UserID) values('guest', '访客', 'e10adc3949ba59abbe56e057f20f883e', 1, 'business', null);
