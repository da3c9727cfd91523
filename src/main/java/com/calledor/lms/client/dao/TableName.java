/*
 * Holds the cache table name shared by the schema's SQL statements.
 */
package com.calledor.lms.client.dao;

public class TableName {

    public static final String CACHE_INFO_TAB = "_cache_info";
}
