/*
 * Declares a SQLite data-access contract that works on entity objects and their classes rather
 * than raw rows. Writes come in single and list forms for save, update and delete; deletes can
 * also go by id, by a list of ids or by a condition map. Reads return a cursor, one entity, a list
 * or a page. Each read is filtered either by a selection string with ? placeholders plus varargs
 * values, or by a Map of conditions with an optional orderBy. getDatabase and closeDB expose and
 * release the connection, and executeUpdate runs raw statements with arguments.
 */
package android.enhance.wzlong.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.Map;

/**
 * @描述: SQL数据库客户端DAO接口
 */
public interface ISqlClientDao {
    
    /**
     * As an interface field this is implicitly public static final, so every implementation and
     * caller shares this one log tag.
     */
    public static final String LOG_TAG = "DB_ANDROID_TAG";
    
    /**
     * @描述: 获取数据库实例
     */
    public SQLiteDatabase getDatabase();
    
    /**
     * @描述: 关闭数据库
     */
    public void closeDB();
    
    /**
     * @描述: 根据条件获取SQL查询游标
     */
    public Cursor getEntityCursor(String sql, Object... params);
    
    /**
     * @描述: 根据条件获取SQL查询游标
     */
    public Cursor getEntityCursor(Class<?> clazz, Map<String, Object> condition, String orderBy);
    
    /**
     * @描述: 插入实体到数据库
     */
    public void saveEntity(Object entity);
    
    /**
     * @描述: 批量插入实体到数据库
     */
    public void saveEntityList(List<?> entities);
    
    /**
     * @描述: 更新实体到数据库
     */
    public void updateEntity(Object entity);
    
    /**
     * @描述: 根据条件更新实体到数据库
     */
    public void updateEntityByField(Object entity, Map<String, Object> condition);
    
    /**
     * @描述: 批量更新实体到数据库
     */
    public void updateEntityList(List<?> entities);
    
    /**
     * @描述: 更新表
     */
    public void updateTable(String tableName, ContentValues insertValue, Map<String, Object> condition);
    
    /**
     * @描述: 批量更新表
     */
    public void updateTableList(String tableName, List<ContentValues> insertValues, List<Map<String, Object>> conditions);
    
    /**
     * @描述: 删除实体到数据库
     */
    public void deleteEntity(Object entity);
    
    /**
     * @描述: 批量删除实体到数据库
     */
    public void deleteEntityList(List<?> entities);
    
    /**
     * @描述: 根据Id删除实体到数据库
     */
    public void deleteEntityById(Class<?> clazz, long id);
    
    /**
     * @描述: 根据Id批量删除实体到数据库
     */
    public void deleteEntityListById(Class<?> clazz, List<Long> ids);
    
    /**
     * @描述: 根据条件删除实体到数据库
     */
    public void deleteEntityByField(Class<?> clazz, Map<String, Object> condition);
    
    /**
     * @描述: 根据Id获取实体数据
     */
    public <T> T getEntityById(Class<T> clazz, long id);
    
    /**
     * @描述: 根据条件获取实体数据（样例selection: "id=? and name=?"）
     */
    public <T> T getEntity(Class<T> clazz, String selection, Object... selectionArgs);
    
    /**
     * @描述: 根据条件获取实体数据
     */
    public <T> T getEntity(Class<T> clazz, Map<String, Object> field);
    
    /**
     * @描述: 根据条件获取实体列表
     */
    <T> List<T> getEntityList(Class<T> clazz, Map<String, Object> condition, String orderBy);
    
    /**
     * @描述: 根据条件获取实体列表（样例selection: "id=? and name=?"）
     */
    <T> List<T> getEntityList(Class<T> c, String selection, Object... selectionArgs);
    
    /**
     * @描述: 根据条件分页获取实体列表
     */
    <T> List<T> getEntityPagination(Class<T> c, int pageIndex, int pageSize, String selection, Object... selectionArgs);
    
    /**
     * @描述: 根据条件分页获取实体列表
     */
    <T> List<T> getEntityPagination(Class<T> c, int pageIndex, int pageSize, Map<String, Object> condition, String orderBy);
    
    /**
     * @描述: 执行更新命令
     */
    public void executeUpdate(String sql, Object... objects);
}
