-- 安全数据库:用户、权限、接口密钥(H2 MODE=MSSQLServer,每个新连接执行一次,只建不存在的表和数据)
create schema if not exists dbo;
set schema dbo;
create table if not exists Users(UserID varchar(20) primary key, UserName varchar(50), Password varchar(32), CanDo bit, JDBCName varchar(50), LastLogin datetime);
create table if not exists Permission(URL varchar(100), UserID varchar(20), primary key(URL, UserID));
create table if not exists AppKey(AppID varchar(20) primary key, AppSecret varchar(50), UserID varchar(20));
-- 密码为MD5('123456')
merge into Users key(UserID) values('admin', '管理员', 'e10adc3949ba59abbe56e057f20f883e', 1, 'business', null);
merge into Users key(UserID) values('guest', '访客', 'e10adc3949ba59abbe56e057f20f883e', 1, 'business', null);
-- FileUpload.do在权限控制范围内,只有admin可以访问
merge into Permission key(URL, UserID) values('FileUpload.do', 'admin');
merge into AppKey key(AppID) values('app1', 'secret1', 'admin');
