-- 业务数据库(H2 MODE=MSSQLServer,每个新连接执行一次,只建不存在的表和数据)
create schema if not exists dbo;
set schema dbo;
create table if not exists Customer(CustomerID varchar(20) primary key, Name varchar(50), Amount decimal(18,2), Birthday datetime, Vip bit);
merge into Customer key(CustomerID) values('C001', '张三', 100.50, '1980-01-02 00:00:00', 1);
merge into Customer key(CustomerID) values('C002', '李四', 200, null, 0);
merge into Customer key(CustomerID) values('C003', '王五', null, '1990-12-31 00:00:00', null);
create table if not exists Document(DocID varchar(20) primary key, FileName varchar(200), Content varbinary);
create table if not exists TaskLog(LogID numeric(18) primary key, TaskName varchar(50), UserID varchar(20), LogTime datetime);
-- 存储过程dbo.CustomerGrid
create alias if not exists CustomerGrid for 'belvorix.businessProcess.CustomerProcedure.CustomerGrid';
create table if not exists Visit(VisitID int identity primary key, CustomerID varchar(20), Cost decimal(18,2));
