/*
 * Lists constraint type codes by one-letter name, with a case-sensitive check of whether a string
 * matches one of them.
 */
package com.hh.frame.dbobj.enumerate;

public enum ConsTypeEnum {
    
    U,
    R,
    F,
    C,
    K,
    P,
    X,
    D; 
    
    public static boolean containts(String type) {
        for (ConsTypeEnum consType : ConsTypeEnum.values()) {
            if (consType.name().equals(type)) {
                return true;
            }
        }
        return false;
    }
}
