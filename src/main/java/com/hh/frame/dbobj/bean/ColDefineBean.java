/*
 * Holds one column's definition as plain fields plus an ordered map of extra properties.
 * DbObjUtil.getTabCreateSql reads a list of these beans to build a CREATE TABLE statement, taking
 * keys such as GENERATED, IDENTITY, end, nullable and isNull from the map.
 */
package com.hh.frame.dbobj.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
   <pre>
 * 列定义bean
 * </pre>
 */
public class ColDefineBean {
	/* 列名 */
	private String name;
	/* 类型 */
	private String type;
	/* 长度精度定义,如(10,2) */
	private String define;
	/* 默认值 */
	private String defValue;
	/* 注释 */
	private String comment;
	/* 其他属性 */
	private Map<String, String> prop = new LinkedHashMap<String, String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDefine() {
		return define;
	}

	public void setDefine(String define) {
		this.define = define;
	}

	public String getDefValue() {
		return defValue;
	}

	public void setDefValue(String defValue) {
		this.defValue = defValue;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Returns the live map, so entries changed through it show up in later addProp calls and in
	 * generated SQL.
	 */
	public Map<String, String> getProp() {
		return prop;
	}

	/**
	 * The map is a LinkedHashMap, so keys keep insertion order. Putting an existing key replaces
	 * its value without moving it.
	 */
	public void addProp(String key, String value) {
		prop.put(key, value);
	}
}
