/*
 * Holds default constraint and index property values for each database kind as name/value pairs.
 * Nested enums group them by database and object kind. Each enum that has constants can turn them
 * into a map from property name to default. The outer enums have no constants and serve only as
 * namespaces: Oracle holds constraint and index defaults, Hhdb holds constraint defaults only, and
 * Mysql is empty. getDefaultValueMap builds a fresh HashMap on each call, so a caller can change
 * the result without touching the enum.
 */
package com.hh.frame.dbobj.enumerate;

import java.util.HashMap;
import java.util.Map;

public enum DefaultPropertyEnum {
    /**
     * The lone semicolon declares no constants, so the enum only groups nested types.
     */
    ;
    
    public enum Oracle {
        ;
        
        public enum Con {
            GENERATED("GENERATED", "GENERATED NAME"),
            STATUS("STATUS", "ENABLED"),
            VALIDATED("VALIDATED", "VALIDATED"),
            DEFERRABLE("DEFERRABLE", "NOT DEFERRABLE"),
            DEFERRED("DEFERRED", "IMMEDIATE");
    
            //属性名
            String propName;
            //属性默认值
            String defaultValue;
            
            /**
             * Each constant stores its property name and the value that counts as the default for
             * it.
             */
            private Con(String propName, String defaultValue) {
                this.propName = propName;
                this.defaultValue = defaultValue;
            }
            
            public String getPropName() {
                return propName;
            }

            public String getDefaultValue() {
                return defaultValue;
            }
            
            /**
             * Keys are propName values, for example STATUS maps to ENABLED; every constant has a
             * distinct propName, so none overwrites another.
             */
            public static Map<String, String> getDefaultValueMap() {
                Map<String, String> defaultValueMap = new HashMap<String, String>();
                for(Con e : values()) {
                    defaultValueMap.put(e.getPropName(), e.getDefaultValue());
                }
                return defaultValueMap;
            }
        }
        
        public enum Index {
            UNIQUENESS("UNIQUENESS", "NONUNIQUE"),
            STATUS("STATUS", "VALID");
    
            //属性名
            String propName;
            //属性默认值
            String defaultValue;
            
            private Index(String propName, String defaultValue) {
                this.propName = propName;
                this.defaultValue = defaultValue;
            }
            
            /**
             * These getters are private, so outside code can reach the index defaults only through
             * getDefaultValueMap.
             */
            private String getPropName() {
                return propName;
            }

            private String getDefaultValue() {
                return defaultValue;
            }
            
            public static Map<String, String> getDefaultValueMap() {
                Map<String, String> defaultValueMap = new HashMap<String, String>();
                for(Index e : values()) {
                    defaultValueMap.put(e.getPropName(), e.getDefaultValue());
                }
                return defaultValueMap;
            }
        }
    }
    
    /**
     * No constants and no nested types, so Mysql contributes no defaults.
     */
    public enum Mysql {
        ;
    }
    
    public enum Hhdb {
        ;
        public enum Con {
            /**
             * Constant names match their propName, and the defaults are the strings "t" and "f",
             * not booleans.
             */
            convalidated("convalidated", "t"),
            condeferrable("condeferrable", "f"),
            condeferred("condeferred", "f");
    
            //属性名
            String propName;
            //属性默认值
            String defaultValue;
            
            private Con(String propName, String defaultValue) {
                this.propName = propName;
                this.defaultValue = defaultValue;
            }
            
            public String getPropName() {
                return propName;
            }

            public String getDefaultValue() {
                return defaultValue;
            }
            
            public static Map<String, String> getDefaultValueMap() {
                Map<String, String> defaultValueMap = new HashMap<String, String>();
                for(Con e : values()) {
                    defaultValueMap.put(e.getPropName(), e.getDefaultValue());
                }
                return defaultValueMap;
            }
        }
    }
}
