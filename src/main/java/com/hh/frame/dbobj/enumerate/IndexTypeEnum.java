/*
 * Three index kinds: LOB, normal and full-text.
 */
package com.hh.frame.dbobj.enumerate;

public enum IndexTypeEnum {
    LOB,
    NORMAL,
    FULLTEXT
}
