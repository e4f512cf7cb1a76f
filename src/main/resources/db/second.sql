-- 第二个业务数据库(getDBEntranceInterface("second")),H2 MODE=MSSQLServer
create schema if not exists dbo;
set schema dbo;
create table if not exists Customer(CustomerID varchar(20) primary key, Name varchar(50), Amount decimal(18,2), Birthday datetime, Vip bit);
merge into Customer key(CustomerID) values('S001', '赵六', 300, null, 1);
