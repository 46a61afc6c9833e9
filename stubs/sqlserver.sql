-- Test stand-in, not part of the library: run by TestDb.sqlserver() in each new in-memory H2
-- (MSSQLServer mode) standing in for SQL Server. It creates, as plain tables, the catalog views
-- the sqlserver package reads, with just the columns it reads (tests insert the rows describing
-- the objects they create), and the system procedures that return nothing as H2 aliases of
-- stubs/java/sqlserver/SqlserverProcs.java. INFORMATION_SCHEMA.VIEWS (upper case) is H2's own.
CREATE SCHEMA sys;
CREATE SCHEMA dbo;
CREATE SCHEMA information_schema;
SET SCHEMA dbo;
CREATE TABLE dbo.sysobjects(id INT, name VARCHAR(128), xtype VARCHAR(2), type VARCHAR(2), uid INT, parent_obj INT, status INT);
CREATE TABLE dbo.syscolumns(id INT, colid INT, name VARCHAR(128), xtype INT, xusertype INT, isnullable INT, prec INT, scale INT, collation VARCHAR(128));
CREATE TABLE dbo.systypes(xusertype INT);
CREATE TABLE sys.schemas(schema_id INT, name VARCHAR(128));
CREATE TABLE sys.objects(object_id INT, name VARCHAR(128), schema_id INT, type VARCHAR(2), type_desc VARCHAR(60), parent_object_id INT);
CREATE TABLE sys.tables(object_id INT, name VARCHAR(128), schema_id INT);
CREATE TABLE sys.columns(object_id INT, column_id INT, name VARCHAR(128), system_type_id INT, user_type_id INT, collation_name VARCHAR(128), is_nullable INT, max_length INT, "precision" INT);
CREATE TABLE sys.all_columns(object_id INT, name VARCHAR(128), default_object_id INT);
CREATE TABLE sys.types(system_type_id INT, user_type_id INT, name VARCHAR(128));
CREATE TABLE sys.indexes(object_id INT, name VARCHAR(128));
CREATE TABLE sys.extended_properties(major_id INT, minor_id INT, name VARCHAR(128), [value] VARCHAR(7500));
CREATE TABLE sys.sequences(name VARCHAR(128), object_id INT, principal_id INT, schema_id INT, parent_object_id INT, type VARCHAR(2), type_desc VARCHAR(60),
	create_date TIMESTAMP, modify_date TIMESTAMP, is_ms_shipped INT, is_published INT, is_schema_published INT, start_value BIGINT, increment BIGINT,
	minimum_value BIGINT, maximum_value BIGINT, is_cycling INT, is_cached INT, cache_size INT, system_type_id INT, user_type_id INT,
	"precision" INT, "scale" INT, current_value BIGINT, is_exhausted INT);
CREATE TABLE sys.synonyms(name VARCHAR(128), schema_id INT, base_object_name VARCHAR(1035));
CREATE TABLE sys.sql_modules(object_id INT, definition VARCHAR);
CREATE TABLE sys.key_constraints(name VARCHAR(128), parent_object_id INT, schema_id INT, type VARCHAR(2), unique_index_id INT);
CREATE TABLE sys.foreign_keys(name VARCHAR(128), parent_object_id INT, key_index_id INT, is_disabled INT, delete_referential_action_desc VARCHAR(60), update_referential_action_desc VARCHAR(60));
CREATE TABLE information_schema.table_constraints(constraint_schema VARCHAR(128), constraint_name VARCHAR(128), table_schema VARCHAR(128), table_name VARCHAR(128));
CREATE TABLE information_schema.key_column_usage(constraint_schema VARCHAR(128), constraint_name VARCHAR(128), table_schema VARCHAR(128), table_name VARCHAR(128), column_name VARCHAR(128), ordinal_position INT);
CREATE TABLE information_schema.referential_constraints(constraint_schema VARCHAR(128), constraint_name VARCHAR(128), unique_constraint_name VARCHAR(128), unique_constraint_schema VARCHAR(128));
CREATE TABLE information_schema.check_constraints(constraint_schema VARCHAR(128), constraint_name VARCHAR(128), check_clause VARCHAR(4000));
CREATE ALIAS sp_addextendedproperty FOR 'sqlserver.SqlserverProcs.addExtendedProperty';
CREATE ALIAS sp_dropextendedproperty FOR 'sqlserver.SqlserverProcs.dropExtendedProperty';
CREATE ALIAS sp_unbindefault FOR 'sqlserver.SqlserverProcs.unbindDefault';
