/*
 * Checks that DataTypes takes either a JDBC type code as a string or a type name in lower case:
 * getDataType gives an upper-case name for both, with code "1111" giving OTHER, and isNumeric and
 * isDate accept either form.
 */
package com.dalnelix.commons.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DataTypesTest {

    @Test
    public void translatesCodesAndNames() {
        assertEquals("VARCHAR2", DataTypes.getDataType("12"));
        assertEquals("TIMESTAMP", DataTypes.getDataType("93"));
        assertEquals("VARCHAR2", DataTypes.getDataType("varchar2"));
        assertEquals("OTHER", DataTypes.getDataType("1111"));
    }

    @Test
    public void classifiesNumericAndDate() {
        assertTrue(DataTypes.isNumeric("2"));
        assertFalse(DataTypes.isNumeric("VARCHAR2"));
        assertTrue(DataTypes.isDate("timestamp"));
        assertFalse(DataTypes.isDate("3"));
    }
}
