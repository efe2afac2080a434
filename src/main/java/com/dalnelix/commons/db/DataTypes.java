package com.dalnelix.commons.db;

import java.util.HashMap;

/**
 * This is an enumeration of Oracle data types from the JDBC standard classification.
 */
public final class DataTypes {

    /**
     * Maps JDBC type codes (as strings) to internal data type names.
     */
    public static final HashMap<String, String> DATATYPES = new HashMap<String, String>();

    static {
        // Keys are JDBC type codes as decimal strings, so a caller must pass Integer.toString of
        // the code, for example "12" for Types.VARCHAR, which gives "VARCHAR2".
        DATATYPES.put(Integer.toString(java.sql.Types.CHAR), "CHAR");
        DATATYPES.put(Integer.toString(java.sql.Types.NUMERIC), "NUMBER");
        DATATYPES.put(Integer.toString(java.sql.Types.DECIMAL), "NUMBER");
        DATATYPES.put(Integer.toString(java.sql.Types.INTEGER), "INTEGER");
        DATATYPES.put(Integer.toString(java.sql.Types.FLOAT), "FLOAT");
        DATATYPES.put(Integer.toString(java.sql.Types.DOUBLE), "DOUBLE");
        DATATYPES.put(Integer.toString(java.sql.Types.VARCHAR), "VARCHAR2");
        DATATYPES.put("18", "NUMBER");
        DATATYPES.put(Integer.toString(java.sql.Types.DATE), "DATE");
        DATATYPES.put(Integer.toString(java.sql.Types.TIMESTAMP), "TIMESTAMP");
        DATATYPES.put(Integer.toString(java.sql.Types.BLOB), "BLOB");
        DATATYPES.put(Integer.toString(java.sql.Types.CLOB), "CLOB");
        DATATYPES.put("OTHER", "OTHER");
    }

    /**
     * Returns this specifc data type translated from the JDBC classification to internal type name notation.
     */
    public static final String getDataType(String databaseType) {
        String rVal = "OTHER";
        // Upper-casing lets internal names match in any case; numeric codes are unchanged. A null
        // argument throws NullPointerException here.
        databaseType = databaseType.toUpperCase();
        if (DATATYPES.containsKey(databaseType)) {
            rVal = DATATYPES.get(databaseType);
        } else if (DATATYPES.containsValue(databaseType)) {
            rVal = databaseType;
        }
        return rVal;
    }

    /**
     * Is this databaseType a Numeric data type?
     */
    public static final boolean isNumeric(String databaseType) {
        String dataType = getDataType(databaseType);
        // This accepts either a type code or an internal name, so "2" and "NUMBER" are both
        // numeric.
        return (dataType.equals("NUMBER") || dataType.equals("INTEGER") || dataType.equals("FLOAT") || dataType.equals("DOUBLE"));
    }

    /**
     * Is the databaseType a Date or Timestamp?
     */
    public static final boolean isDate(String databaseType) {
        String dataType = getDataType(databaseType);
        return (dataType.equals("DATE") || dataType.equals("TIMESTAMP"));
    }
}
