/*
 * Names extra properties that each database kind adds to tables, columns and indexes. Nested enums
 * group them by database and by object kind. The outer enums declare no constants and act only as
 * namespaces. Some inner enums, such as Hhdb.Table, Hhdb.Column and all but Index under Sqlserver,
 * are empty.
 */
package com.hh.frame.dbobj.enumerate;

public enum PropertyEnum {
    ;
    
    //各数据库扩展的属性
    public enum Oracle {
        ;
        //属性只有表才享有
        public enum Table {
            tableRelType, 
            //嵌套表信息
            nestedInformation
        }
        
        public enum Column {
            //数据类型的所有者
            dataTypeOwner,
            //表示列的可空性质可能为 null:否(N)或可空(Y)
            nullable
        }
        //这里只加唯一索引的属性，普通索引无法区别开
        public enum Index {
            /**
             * isFuncIndex appears under both Oracle.Index and Hhdb.Index, so code must pick the
             * enum for its database.
             */
            oracleCreateSql,
            isFuncIndex
        }
    }
    
    public enum Mysql {
        ;
        /**
         * Constant names are camel case and do not spell the catalog column names.
         */
        public enum Table {
            //引擎，默认值为InnoDB
            engine,
            //创建选项，默认为空字符串
            createOpt,
            //自增时的开始值，可在创建表时指定AUTO_INCREMENT=，默认值为 1
            autoIncrement,
            //默认字符集，默认值为latin1
            characterSetName,
            //默认校对规则集，默认值为latin1_swedish_ci，可在创建表时指定 DEFAULT COLLATE=
            collationName
        }
        
        public enum Column {
            //列的额外信息（extra），默认为""
            extra,
            //默认字符集，默认值为latin1
            characterSetName,
            //校对规则集，默认值为latin1_swedish_ci，可在创建表时指定 DEFAULT COLLATE=
            collationName
        }
    }
    
    public enum Hhdb {
        ;
        public enum Table {
        }
        public enum Column {
        }
    	//这里只加唯一索引的属性，普通索引无法区别开
        public enum Index {
            hhdbCreateSql,
            isFuncIndex
        }
    }
    
    /**
     * 定义sqlserver类型数据库的属性类型
     */
    public enum Sqlserver {
        ;
        public enum Table {
        }
        public enum Column {
        }
        public enum Index {
            sqlserverCreateSql
        }
    }
    
}
