/*
 * Maps annotated Java entity classes to SQLite tables through reflection and runs create, read,
 * update and delete queries on an Android SQLiteDatabase. getInstance keeps one DAO per database
 * name, and each DAO wraps a helper built by reflection and opens its writable database lazily
 * through getDatabase. Each entity operation first gets a cached ColumnInfo from
 * getColumnInfoByEntityType, holding the table name, the primary key and the field-to-column and
 * field-to-type maps. It then builds WHERE clauses with getSelection and getSelectionArgs, writes
 * rows through getContentValuesByEntity, and reads rows back through adaptEntity or
 * adaptEntityList, which pass getCursorVal values to the setters. Failures are rethrown as
 * SqlClientException.
 */
package android.enhance.wzlong.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.enhance.wzlong.utils.LogUtil;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The private constructor means instances come only from getInstance, so all callers using one
 * database name share the same ColumnInfo cache and the same open database.
 */
@SuppressLint("NewApi")
public class SqlClientDaoImpl implements ISqlClientDao {
	
	/**
	 * Registry of DAOs keyed by database name. The synchronized wrapper makes each single get or
	 * put atomic, and LinkedHashMap keeps the names in the order they were first requested.
	 * Nothing in this class removes entries.
	 */
	public static final Map<String, SqlClientDaoImpl> sqlClientDaoImplMap = Collections.synchronizedMap(new LinkedHashMap<String, SqlClientDaoImpl>());
	
	/**
	 * Per-class mapping cache, filled lazily by getColumnInfoByEntityType. It is a plain HashMap,
	 * and its reads and writes happen inside that synchronized method.
	 */
	private final Map<Class<?>, ColumnInfo> columnInfoMap = new HashMap<Class<?>, ColumnInfo>();
	/**
	 * Helper used to open the database in getDatabase and to name it in the closeDB log line.
	 */
	private AdvancedSQLiteOpenHelper advancedSQLiteOpenHelper;
	/**
	 * Current handle. It stays null until the first getDatabase call and is replaced whenever
	 * getDatabase finds it closed.
	 */
	private SQLiteDatabase database;
	
	private SqlClientDaoImpl(AdvancedSQLiteOpenHelper advancedSQLiteOpenHelper) {
		this.advancedSQLiteOpenHelper = advancedSQLiteOpenHelper;
	}
	
	/**
	 * Synchronized so two threads cannot both build a DAO for the same name. The helper class is
	 * ignored when an instance already exists for dbName. Otherwise the first constructor reported
	 * by reflection decides how the helper is built: with no parameters, or with a single String
	 * that receives dbName. Any other signature throws. All exceptions, including that one, are
	 * caught and logged, so the method returns null and caches nothing, and the next call tries
	 * again.
	 */
	public synchronized static final SqlClientDaoImpl getInstance(String dbName, Class<? extends AdvancedSQLiteOpenHelper> sqLiteOpenHelperClass) {
		
		SqlClientDaoImpl sqlClientDaoImpl = sqlClientDaoImplMap.get(dbName);
		
		if (sqlClientDaoImpl == null) {
			
			try {
				// The order of getConstructors is not specified, so the choice is predictable only
				// when the helper class has one public constructor. A class with no public
				// constructor gives an empty array, and the index fails into the catch below.
				Constructor<?> constructor = sqLiteOpenHelperClass.getConstructors()[0];
				Class<?>[] types = constructor.getParameterTypes();
				AdvancedSQLiteOpenHelper advancedSQLiteOpenHelper;
				if (types == null || types.length == 0) {
					advancedSQLiteOpenHelper = sqLiteOpenHelperClass.newInstance();
				} else if (types.length == 1 && types[0] == String.class) {
					advancedSQLiteOpenHelper = (AdvancedSQLiteOpenHelper) constructor.newInstance(dbName);
				} else {
					throw new SqlClientException("Class [" + sqLiteOpenHelperClass.getName() + " constructor method error.\n");
				}
				
				sqlClientDaoImpl = new SqlClientDaoImpl(advancedSQLiteOpenHelper);
				// Cached only after the helper was built, so a failed attempt leaves no entry
				// behind.
				sqlClientDaoImplMap.put(dbName, sqlClientDaoImpl);
			} catch (Exception e) {
				// The exception is logged and not rethrown, so the caller sees only a null result.
				LogUtil.e(e, "Class [" + sqLiteOpenHelperClass.getName() + " constructor method error.\n");
			}
		}
		
		return sqlClientDaoImpl;
	}

    @SuppressWarnings("unchecked")
	@Override
	public <T> T getEntityById(Class<T> type, long id) {
		
		Cursor cursor = null;
		
		try {
			ColumnInfo columnInfo = getColumnInfoByEntityType(type);
			if (columnInfo.getPrimaryField() == null || columnInfo.getPrimaryColumn() == null) {
				throw new SqlClientException("Entity " + type.getName() + " primary key not found.\n");
			}
			SQLiteDatabase database = getDatabase();
			// Passing null columns selects every column. adaptEntity then keeps only the columns
			// that the entity maps.
			cursor = database.query(columnInfo.getTableName(), null, columnInfo.getPrimaryColumn() + " = ?", new String[] { getStrFromObj(id) }, null, null, null);
			return adaptEntity(cursor, type);
		} catch (Exception e) {
			// Every public method repeats this pattern: a SqlClientException passes through with
			// its message intact, while any other exception is logged with its stack trace and
			// replaced by a new SqlClientException that carries no cause.
			if (e instanceof SqlClientException) {
				throw (SqlClientException) e;
			}
			Log.e("DB_ANDROID_TAG", "Get entity " + type.getName() + " by Id failred.\n", e);
			throw new SqlClientException("Get entity " + type.getName() + " by Id failred.\n");
		} finally {
			// The finally block closes the cursor even when adapting fails. The returned entity
			// holds no reference to the cursor, so closing it here does not affect the result.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}
	
	@Override
	public <T> T getEntity(Class<T> type, Map<String, Object> selectionMap) {
		
		Cursor cursor = null;
		
		try {
			ColumnInfo columnInfo = getColumnInfoByEntityType(type);
			SQLiteDatabase database = getDatabase();
			cursor = database.query(columnInfo.getTableName(), null, getSelection(columnInfo, selectionMap), getSelectionArgs(selectionMap), null, null, null);
			return adaptEntity(cursor, type);
		} catch (Exception e) {
			if (e instanceof SqlClientException) {
				throw (SqlClientException) e;
			}
			Log.e("DB_ANDROID_TAG", "Get entity " + type.getName() + " by selectionMap failred.\n", e);
			throw new SqlClientException("Get entity " + type.getName() + " by selectionMap failred.\n");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getEntity(Class<T> type, String sql, Object... selectionArgs) {
		
		Cursor cursor = null;
		
		try {
			
			SQLiteDatabase database = getDatabase();
			cursor = database.rawQuery(sql, getStrArrays(selectionArgs));
			if (isBasicType(type)) {
				if (cursor.moveToNext()) {
					// The first result column is read whatever its name.
					return getCursorVal(cursor, type, cursor.getColumnNames()[0]);
				} else {
					
					// With no row, primitive targets get a boxed zero or false because the caller
					// may unbox the result. Boxed and object types fall through to null, and so
					// does char.class, which has no default here.
					if (type == int.class) {
						return (T) Integer.valueOf(0);
					}
					
					if (type == long.class) {
						return (T) Long.valueOf(0l);
					}
					
					if (type == double.class) {
						return (T) Double.valueOf(0.0d);
					}
					
					if (type == float.class) {
						return (T) Float.valueOf(0f);
					}
					
					if (type == boolean.class) {
						return (T) Boolean.valueOf(false);						
					}
					
					if (type == short.class) {
						return (T) Short.valueOf((short) 0);
					}
					
					if (type == byte.class) {
						return (T) Byte.valueOf((byte) 0);
					}
					
					return null;
				}
			} else {
				return adaptEntity(cursor, type);
			}
		} catch (Exception e) {
			if (e instanceof SqlClientException) {
				throw (SqlClientException) e;
			}
			// type may be null in map mode, so the message names Map instead of dereferencing it.
			Log.e("DB_ANDROID_TAG", "Get entity " + (type == null ? Map.class.getName() : type.getName()) + " by selectionArgs failred.\n", e);
			throw new SqlClientException("Get entity " + (type == null ? Map.class.getName() : type.getName()) + " by selectionArgs failred.\n");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}
	
	@Override
	public <T> List<T> getEntityList(Class<T> type, Map<String, Object> selectionMap, String order) {
		
		Cursor cursor = null;
		
		try {
			ColumnInfo columnInfo = getColumnInfoByEntityType(type);
			SQLiteDatabase database = getDatabase();
			cursor = database.query(columnInfo.getTableName(), null, getSelection(columnInfo, selectionMap), getSelectionArgs(selectionMap), null, null, getColumnOrder(order, columnInfo));
			return adaptEntityList(cursor, type, 0, 0);
		} catch (Exception e) {
			if (e instanceof SqlClientException) {
				throw (SqlClientException) e;
			}
			Log.e("DB_ANDROID_TAG", "Get entity " + type.getName() + " list by selectionMap failred.\n", e);
			throw new SqlClientException("Get entity " + type.getName() + " list by selectionMap failred.\n");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> List<T> getEntityList(Class<T> type, String sql, Object... selectionArgs) {
		
		Cursor cursor = null;
		
		try {
			
			SQLiteDatabase database = getDatabase();
			cursor = database.rawQuery(sql, getStrArrays(selectionArgs));
			if (isBasicType(type)) {
				List<T> list = new ArrayList<T>();
				while (cursor.moveToNext()) {
					list.add(getCursorVal(cursor, type, cursor.getColumnNames()[0]));
				}
				return list;
			} else {
				return adaptEntityList(cursor, type, 0, 0);				
			}
		} catch (Exception e) {
			if (e instanceof SqlClientException) {
				throw (SqlClientException) e;
			}
			Log.e("DB_ANDROID_TAG", "Get entity " + (type == null ? Map.class.getName() : type.getName()) + " list by selectionArgs failred.\n", e);
			throw new SqlClientException("Get entity " + (type == null ? Map.class.getName() : type.getName()) + " list by selectionArgs failred.\n");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}
	
	@Override
	public <T> List<T> getEntityPagination(Class<T> type, int offset, int size, Map<String, Object> selectionMap, String order) {
		
		Cursor cursor = null;
		
		try {
			ColumnInfo columnInfo = getColumnInfoByEntityType(type);
			SQLiteDatabase database = getDatabase();
			cursor = database.query(columnInfo.getTableName(), null, getSelection(columnInfo, selectionMap), getSelectionArgs(selectionMap), null, null, getColumnOrder(order, columnInfo));
			return adaptEntityList(cursor, type, offset, size);
		} catch (Exception e) {
			if (e instanceof SqlClientException) {
				throw (SqlClientException) e;
			}
			Log.e("DB_ANDROID_TAG", "Get entity " + type.getName() + " list by selectionMap failred.\n", e);
			throw new SqlClientException("Get entity " + type.getName() + " list by selectionMap failred.\n");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> List<T> getEntityPagination(Class<T> type, int offset, int size, String sql, Object... selectionArgs) {
		
		Cursor cursor = null;
		
		try {
			
			SQLiteDatabase database = getDatabase();
			cursor = database.rawQuery(sql, getStrArrays(selectionArgs));
			if (isBasicType(type)) {
				List<T> list = new ArrayList<T>();
				// Positioning at offset - 1 makes the next moveToNext land on row offset. For
				// example, offset 3 moves to 2 and then reads 3. An offset past the end leaves
				// moveToNext false and gives an empty list. A negative offset is ignored here, so
				// reading starts at the first row.
				if (offset > 0) {
					cursor.moveToPosition(offset - 1);
				}
				// A size of zero or less means no limit.
				while (cursor.moveToNext() && (size <= 0 || list.size() < size)) {
					list.add(getCursorVal(cursor, type, cursor.getColumnNames()[0]));
				}
				return list;
			} else {
				return adaptEntityList(cursor, type, offset, size);
			}
		} catch (Exception e) {
			if (e instanceof SqlClientException) {
				throw (SqlClientException) e;
			}
			Log.e("DB_ANDROID_TAG", "Get entity " + (type == null ? Map.class.getName() : type.getName()) + " list by selectionArgs failred.\n", e);
			throw new SqlClientException("Get entity " + (type == null ? Map.class.getName() : type.getName()) + " list by selectionArgs failred.\n");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}
	
	@Override
	public Cursor getEntityCursor(Class<?> type, Map<String, Object> selectionMap, String order) {
		
		try {
			ColumnInfo columnInfo = getColumnInfoByEntityType(type);
			SQLiteDatabase database = getDatabase();
			return database.query(columnInfo.getTableName(), null, getSelection(columnInfo, selectionMap), getSelectionArgs(selectionMap), null, null, getColumnOrder(order, columnInfo));
		} catch (Exception e) {
			if (e instanceof SqlClientException) {
				throw (SqlClientException) e;
			}
			Log.e("DB_ANDROID_TAG", "Get entity " + type.getName() + " list by selectionMap failred.\n", e);
			throw new SqlClientException("Get entity " + type.getName() + " list by selectionMap failred.\n");
		}
	}
	
	@Override
	public Cursor getEntityCursor(String sql, Object... selectionArgs) {
		
		try {
			SQLiteDatabase database = getDatabase();
			return database.rawQuery(sql, getStrArrays(selectionArgs));
		} catch (Exception e) {
			if (e instanceof SqlClientException) {
				throw (SqlClientException) e;
			}
			Log.e("DB_ANDROID_TAG", "Sql [ " + sql + "] execute failred.\n", e);
			throw new SqlClientException("Sql [ " + sql + "] execute failred.\n");
		}
	}
	
	@Override
	public void saveEntity(Object object) {
		
		try {
			ColumnInfo columnInfo = getColumnInfoByEntityType(object.getClass());
			SQLiteDatabase database = getDatabase();
			long id = database.insertOrThrow(columnInfo.getTableName(), null, getContentValuesByEntity(object));
			// 主键自增时回写生成的编号
			if (columnInfo.getIncrementType() == 1) { 
				Class<?> type = columnInfo.getTypeByFieldName(columnInfo.getPrimaryField());
				Method setMethod = object.getClass().getMethod("set" + columnInfo.getPrimaryField().substring(0, 1).toUpperCase(
						Locale.ENGLISH) + columnInfo.getPrimaryField().substring(1), type);
				if (type == int.class || type == Integer.class) {
					// A row id above Integer.MAX_VALUE is truncated by this cast. Keys of other
					// types get no write-back.
					setMethod.invoke(object, (int) id);
				} else if (type == long.class || type == Long.class) {
					setMethod.invoke(object, id);
				}
			}
		} catch (Exception e) {
			if (e instanceof SqlClientException) {
				throw (SqlClientException) e;
			}
			Log.e("DB_ANDROID_TAG", "Save entity " + object.getClass().getName() + " failred.\n", e);
			throw new SqlClientException("Save entity " + object.getClass().getName() + " failred.\n");
		}
	}
	
	@Override
	public void saveEntityList(List<?> list) {
		
		try {
			SQLiteDatabase database = getDatabase();
			for (Object object : list) {
				ColumnInfo columnInfo = getColumnInfoByEntityType(object.getClass());
				long id = database.insertOrThrow(columnInfo.getTableName(), null, getContentValuesByEntity(object));
				// 主键自增时回写生成的编号
				if (columnInfo.getIncrementType() == 1) { 
					Class<?> type = columnInfo.getTypeByFieldName(columnInfo.getPrimaryField());
					Method setMethod = object.getClass().getMethod("set" + columnInfo.getPrimaryField().substring(0, 1).toUpperCase(
							Locale.ENGLISH) + columnInfo.getPrimaryField().substring(1), type);
					if (type == Integer.class || type == int.class) {
						setMethod.invoke(object, (int) id);
					} else if (type == Long.class || type == long.class) {
						setMethod.invoke(object, id);
					}
				}
			}
		} catch (Exception e) {
			if (e instanceof SqlClientException) {
				throw (SqlClientException) e;
			}
			Log.e("DB_ANDROID_TAG", "Save entity " + list.get(0).getClass().getName() + " list failred.\n", e);
			throw new SqlClientException("Save entity " + list.get(0).getClass().getName() + " list failred.\n");
		}
	}
	
	@Override
	public void updateEntity(Object object) {
		
		try {
			ColumnInfo columnInfo = getColumnInfoByEntityType(object.getClass());
			if (columnInfo.getPrimaryField() == null || columnInfo.getPrimaryColumn() == null) {
				throw new SqlClientException("Entity " + object.getClass().getName() + " primary key not found.\n");
			}
			Method getMethod = object.getClass().getMethod("get" + columnInfo.getPrimaryField().substring(0, 1).toUpperCase(Locale.ENGLISH) + 
					columnInfo.getPrimaryField().substring(1));
			String value = getStrFromObj(getMethod.invoke(object)); 
			SQLiteDatabase database = getDatabase();
			database.update(columnInfo.getTableName(), getContentValuesByEntity(object), columnInfo.getPrimaryColumn() + " = ?", new String[] { value});
		} catch (Exception e) {
			if (e instanceof SqlClientException) {
				throw (SqlClientException) e;
			}
			Log.e("DB_ANDROID_TAG", "Update entity " + object.getClass().getName() + " failred.\n", e);
			throw new SqlClientException("Update entity " + object.getClass().getName() + " failred.\n");
		}
	}
	
	@Override
	public void updateEntityByField(Object object, Map<String, Object> selectionMap) {
		
		try {
			ColumnInfo columnInfo = getColumnInfoByEntityType(object.getClass());
			SQLiteDatabase database = getDatabase();
			database.update(columnInfo.getTableName(), 
					getContentValuesByEntity(object), 
					getSelection(columnInfo, selectionMap), 
					getSelectionArgs(selectionMap));
		} catch (Exception e) {
			if (e instanceof SqlClientException) {
				throw (SqlClientException) e;
			}
			Log.e("DB_ANDROID_TAG", "Update entity " + object.getClass().getName() + " failred.\n", e);
			throw new SqlClientException("Update entity " + object.getClass().getName() + " failred.\n");
		}
	}
	
	@Override
	public void updateTable(String tableName, ContentValues contentValues, Map<String, Object> whereArgs) {
		
		try {
			SQLiteDatabase database = getDatabase();
			database.update(tableName, contentValues, getSelection(null, whereArgs), getSelectionArgs(whereArgs));
		} catch (Exception e) {
			if (e instanceof SqlClientException) {
				throw (SqlClientException) e;
			}
			Log.e("DB_ANDROID_TAG", "Update table " + tableName + " failred.\n", e);
			throw new SqlClientException("Update table " + tableName + " failred.\n");
		}
	}
	
	@Override
	public void updateEntityList(List<?> list) {
		
		try {
			SQLiteDatabase database = getDatabase();
			for (Object object : list) {
				ColumnInfo columnInfo = getColumnInfoByEntityType(object.getClass());
				if (columnInfo.getPrimaryField() == null || columnInfo.getPrimaryColumn() == null) {
					throw new SqlClientException("Entity " + object.getClass().getName() + " primary key not found.\n");
				}
				Method getMethod = object.getClass().getMethod("get" + columnInfo.getPrimaryField().substring(0, 1).toUpperCase(Locale.ENGLISH) + 
						columnInfo.getPrimaryField().substring(1));
				String value = getStrFromObj(getMethod.invoke(object)); 
				database.update(columnInfo.getTableName(), getContentValuesByEntity(object), columnInfo.getPrimaryColumn() + " = ?", new String[] { value });
			}
		} catch (Exception e) {
			if (e instanceof SqlClientException) {
				throw (SqlClientException) e;
			}
			Log.e("DB_ANDROID_TAG", "Update entity " + list.get(0).getClass().getName() + " list failred.\n", e);
			throw new SqlClientException("Update entity " + list.get(0).getClass().getName() + " list failred.\n");
		}
	}
	
	@Override
	public void updateTableList(String tableName, List<ContentValues> contentValueList, List<Map<String, Object>> whereArgsList) {
		
		if (contentValueList == null || contentValueList.isEmpty() 
				|| whereArgsList == null || whereArgsList.isEmpty()) {
			return;
		}
		
		if (contentValueList.size() != whereArgsList.size()) {
			throw new SqlClientException("Update table " + tableName + " failred.\n");
		}
		
		try {
			SQLiteDatabase database = getDatabase();
			for (int i = 0, size = contentValueList.size(); i < size; i++) {
				ContentValues contentValues = contentValueList.get(i);
				Map<String, Object> whereArgs = whereArgsList.get(i);
				database.update(tableName, contentValues, getSelection(null, whereArgs), getSelectionArgs(whereArgs));
			}
		} catch (Exception e) {
			if (e instanceof SqlClientException) {
				throw (SqlClientException) e;
			}
			Log.e("DB_ANDROID_TAG", "Update table " + tableName + " failred.\n", e);
			throw new SqlClientException("Update table " + tableName + " failred.\n");
		}
	}

	@Override
	public void deleteEntity(Object object) {
		
		try {
			ColumnInfo columnInfo = getColumnInfoByEntityType(object.getClass());
			if (columnInfo.getPrimaryField() == null || columnInfo.getPrimaryColumn() == null) {
				throw new SqlClientException("Entity " + object.getClass().getName() + " primary key not found.\n");
			}
			Method getMethod = object.getClass().getMethod("get" + columnInfo.getPrimaryField().substring(0, 1).toUpperCase(Locale.ENGLISH) + 
					columnInfo.getPrimaryField().substring(1));
			String value = getStrFromObj(getMethod.invoke(object));
			SQLiteDatabase database = getDatabase();
			database.delete(columnInfo.getTableName(), columnInfo.getPrimaryColumn() + " = ?", new String[] { value });
		} catch (Exception e) {
			if (e instanceof SqlClientException) {
				throw (SqlClientException) e;
			}
			Log.e("DB_ANDROID_TAG", "Delete entity " + object.getClass().getName() + " failred.\n", e);
			throw new SqlClientException("Delete entity " + object.getClass().getName() + " failred.\n");
		}
	}
	
	@Override
	public void deleteEntityList(List<?> list) {
		
		try {
			SQLiteDatabase database = getDatabase();
			for (Object object : list) {
				ColumnInfo columnInfo = getColumnInfoByEntityType(object.getClass());
				if (columnInfo.getPrimaryField() == null || columnInfo.getPrimaryColumn() == null) {
					throw new SqlClientException("Entity " + object.getClass().getName() + " primary key not found.\n");
				}
				Method getMethod = object.getClass().getMethod("get" + columnInfo.getPrimaryField().substring(0, 1).toUpperCase(Locale.ENGLISH) + 
						columnInfo.getPrimaryField().substring(1));
				String value = getStrFromObj(getMethod.invoke(object));
				database.delete(columnInfo.getTableName(), columnInfo.getPrimaryColumn() + " = ?", new String[] { value });
			}
		} catch (Exception e) {
			if (e instanceof SqlClientException) {
				throw (SqlClientException) e;
			}
			Log.e("DB_ANDROID_TAG", "Delete entity " + list.get(0).getClass().getName() + " list failred.\n", e);
			throw new SqlClientException("Delete entity " + list.get(0).getClass().getName() + " list failred.\n");
		}
	}
	
	@Override
	public void deleteEntityById(Class<?> type, long id) {
		
		try {
			ColumnInfo columnInfo = getColumnInfoByEntityType(type);
			if (columnInfo.getPrimaryField() == null || columnInfo.getPrimaryColumn() == null) {
				throw new SqlClientException("Entity " + type.getName() + " primary key not found.\n");
			}
			SQLiteDatabase database = getDatabase();
			database.delete(columnInfo.getTableName(), columnInfo.getPrimaryColumn() + " = ?", new String[] { getStrFromObj(id) });
		} catch (Exception e) {
			if (e instanceof SqlClientException) {
				throw (SqlClientException) e;
			}
			Log.e("DB_ANDROID_TAG", "Delete entity " + type.getName() + " failred.\n", e);
			throw new SqlClientException("Delete entity " + type.getName() + " failred.\n");
		}
	}
	
	@Override
	public void deleteEntityListById(Class<?> type, List<Long> pids) {
		
		try {
			SQLiteDatabase database = getDatabase();
			ColumnInfo columnInfo = getColumnInfoByEntityType(type);
			if (columnInfo.getPrimaryField() == null || columnInfo.getPrimaryColumn() == null) {
				throw new SqlClientException("Entity " + type.getName() + " primary key not found.\n");
			}
			StringBuffer sbs = new StringBuffer(columnInfo.getPrimaryColumn()).append(" in (");
			String[] whereArgs = new String[pids.size()];
			int index = -1;
			for (Iterator<Long> iterator = pids.iterator(); iterator.hasNext();) {
				index += 1;
				whereArgs[index] = getStrFromObj(iterator.next());
				sbs.append("?");
				if (iterator.hasNext()) {
					sbs.append(", ");
				}
			}
			sbs.append(")");
			
			database.delete(columnInfo.getTableName(), sbs.toString(), whereArgs);
		} catch (Exception e) {
			if (e instanceof SqlClientException) {
				throw (SqlClientException) e;
			}
			Log.e("DB_ANDROID_TAG", "Delete entity " + type.getName() + " list failred.\n", e);
			throw new SqlClientException("Delete entity " + type.getName() + " list failred.\n");
		}
	}
	
	@Override
	public void deleteEntityByField(Class<?> type, Map<String, Object> selectionMap) {
		
		try {
			ColumnInfo columnInfo = getColumnInfoByEntityType(type);
			SQLiteDatabase database = getDatabase();
			database.delete(columnInfo.getTableName(), getSelection(columnInfo, selectionMap), getSelectionArgs(selectionMap));
		} catch (Exception e) {
			if (e instanceof SqlClientException) {
				throw (SqlClientException) e;
			}
			Log.e("DB_ANDROID_TAG", "Delete entity " + type.getName() + " failred.\n", e);
			throw new SqlClientException("Delete entity " + type.getName() + " failred.\n");
		}
	}
	
	@Override
	public void executeUpdate(String sql, Object... args) {
		
		try {
			SQLiteDatabase database = getDatabase();
			database.execSQL(sql, args);
		} catch (Exception e) {
			if (e instanceof SqlClientException) {
				throw (SqlClientException) e;
			}
			Log.e("DB_ANDROID_TAG", "Execute update failred.\n", e);
			throw new SqlClientException("Execute update failred.\n");
		}
	}
	
	@Override
	public void closeDB() {
		
		if (database != null && database.isOpen()) {
			try {
				database.close();
				LogUtil.i("Close database " + advancedSQLiteOpenHelper.getDatabaseName() + " success.\n");
			} catch (Exception e) {
				Log.e("DB_ANDROID_TAG", "Close database failred.\n", e);
			}
		}
	}
	
	@Override
	public SQLiteDatabase getDatabase() {
		if (database == null || !database.isOpen()) {
			database = advancedSQLiteOpenHelper.getWritableDatabase();
		}
		return database;
	}
	
	private synchronized final ColumnInfo getColumnInfoByEntityType(Class<?> type) {
		
		ColumnInfo columnInfo = columnInfoMap.get(type);
		if (columnInfo == null) {
			
			columnInfo = new ColumnInfo();
			columnInfo.setClassName(type.getName());
			Table table = type.getAnnotation(Table.class);
			columnInfo.setTableName(table == null || table.name().equals("") ? type.getSimpleName() : table.name());
			
			List<Field> cacheFields = new ArrayList<Field>();
			// Walks from the class up to Object, keeping only instance fields that are not final.
			// Fields with neither @Id nor @Column are dropped later.
			for (Class<?> currentType = type; currentType != Object.class; currentType = currentType.getSuperclass()) {
				Field[] fields = currentType.getDeclaredFields();
				if (fields != null && fields.length > 0) {
					for (Field field : fields) {
						if (!Modifier.isStatic(field.getModifiers()) 
								&& !Modifier.isFinal(field.getModifiers())) {
							cacheFields.add(field);
						}
					}
				}
			}
			
			// cacheFields lists subclass fields first, so walking it backwards visits superclass
			// fields first. When a name repeats, the field visited later sets the stored column
			// and type, while the map keeps the name's first position.
			for (int i=cacheFields.size()-1; i>=0; i--) {
				
				Field field = cacheFields.get(i);
				
				Id id = field.getAnnotation(Id.class);
				Column column = field.getAnnotation(Column.class);
				
				// @Id takes precedence over @Column on the same field. If several @Id fields
				// exist, the last one visited becomes the primary key.
				if (id != null) {
					
					String fieldName = field.getName();
					String columnName = id.name().equals("") ? fieldName : id.name();
					columnInfo.setPrimaryField(fieldName);
					columnInfo.setPrimaryColumn(columnName);
					columnInfo.setIncrementType(id.increment());
					
					columnInfo.fieldColumnMap.put(fieldName, columnName);
					columnInfo.columnFieldMap.put(columnName, fieldName);
					columnInfo.fieldTypeMap.put(fieldName, field.getType());
				} else if (column != null) {
					String fieldName = field.getName();
					String columnName = column.name().equals("") ? fieldName : column.name();
					
					columnInfo.fieldColumnMap.put(fieldName, columnName);
					columnInfo.columnFieldMap.put(columnName, fieldName);
					columnInfo.fieldTypeMap.put(fieldName, field.getType());
				}
			}
			
			// Cached even when no field is mapped, so later calls do not rescan the class.
			columnInfoMap.put(type, columnInfo);
			
			return columnInfo;
		} else {
			return columnInfo;
		}
	}
	
	/**
	 * Lists the types read as a single column value in the raw-SQL methods. It matches the
	 * branches of getCursorVal.
	 */
	private final boolean isBasicType(Class<?> type) {
		return type == String.class 
				|| type == int.class || type == Integer.class 
				|| type == long.class || type == Long.class
				|| type == double.class || type == Double.class
				|| type == float.class || type == Float.class
				|| type == boolean.class || type == Boolean.class 
				|| type == short.class || type == Short.class
				|| type == byte.class || type == Byte.class
				|| type == char.class || type == Character.class
				|| type == Date.class || type == java.sql.Date.class
				|| type == Time.class || type == Timestamp.class
				|| type == byte[].class; 
	}
	
	/**
	 * Converts one column to the target type. For a non-primitive type, SQL NULL gives null; for a
	 * primitive type, the typed getter runs even on NULL. A boolean is true only when the integer
	 * is exactly 1. A byte is narrowed from a short, so 300 becomes 44. A char takes the first
	 * character, and an empty string gives null. Date types read epoch milliseconds. Any unlisted
	 * type gives null.
	 */
	@SuppressWarnings("unchecked")
	private final <T> T getCursorVal(Cursor cursor, Class<T> fieldType, String columnName) {
		
		Object value = null;
		// getColumnIndexOrThrow throws when the column is absent from the result, which a caller
		// sees as a wrapped failure.
		if (!fieldType.isPrimitive() && cursor.isNull(cursor.getColumnIndexOrThrow(columnName))) {
			return null;
		}
		if (fieldType == String.class) {
			value = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
		} else if (fieldType == int.class || fieldType == Integer.class) {
			value = cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
		} else if (fieldType == long.class || fieldType == Long.class) {
			value = cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
		} else if (fieldType == double.class || fieldType == Double.class) {
			value = cursor.getDouble(cursor.getColumnIndexOrThrow(columnName));
		} else if (fieldType == float.class || fieldType == Float.class) {
			value = cursor.getFloat(cursor.getColumnIndexOrThrow(columnName));
		} else if (fieldType == boolean.class || fieldType == Boolean.class) {
			value = cursor.getInt(cursor.getColumnIndexOrThrow(columnName)) == 1;
		} else if (fieldType == short.class || fieldType == Short.class) {
			value = cursor.getShort(cursor.getColumnIndexOrThrow(columnName));
		} else if (fieldType == byte.class || fieldType == Byte.class) {
			value = (byte) cursor.getShort(cursor.getColumnIndexOrThrow(columnName));
		} else if (fieldType == char.class || fieldType == Character.class) {
			String columnStrVal = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
			if (columnStrVal != null && !columnStrVal.equals("")) {
				value = columnStrVal.charAt(0);
			}
		} else if (fieldType == Date.class || fieldType == java.sql.Date.class
				|| fieldType == Time.class || fieldType == Timestamp.class) {
			long dateTimeMillis = cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
			if (fieldType == Date.class) {
				value = new Date(dateTimeMillis);
			} else if (fieldType == java.sql.Date.class) {
				value = new java.sql.Date(dateTimeMillis);
			} else if (fieldType == Time.class) {
				value = new Time(dateTimeMillis);
			} else if (fieldType == Timestamp.class) {
				value = new Timestamp(dateTimeMillis);
			}
		} else if (fieldType == byte[].class) {
			value = cursor.getBlob(cursor.getColumnIndexOrThrow(columnName));
		}
		return (T) value;
	}
	
	/**
	 * Consumes one row with moveToNext, so the cursor must still be before that row; no row gives
	 * null. Entity mode needs a public no-argument constructor for newInstance and a public setter
	 * "set" plus the capitalised field name taking the exact field type. Map mode stores each
	 * column as a string. Any failure here, including a SqlClientException from ColumnInfo,
	 * becomes a generic SqlClientException.
	 */
	@SuppressWarnings("unchecked")
	private final <T> T adaptEntity(Cursor cursor, Class<T> type) {
		
		boolean hasElement = cursor.moveToNext();
		try {
			if (hasElement) {
				
				String[] columnNames = cursor.getColumnNames();
				
				ColumnInfo columnInfo = null;
				if (type != null && type != Map.class) {
					columnInfo = getColumnInfoByEntityType(type);
				}
				
				Map<String, String> map = null;
				T object = null;
				if (columnInfo == null) {
					map = new LinkedHashMap<String, String>();
				} else {
					object = type.newInstance();
				}
				
				for (int i=0; i<columnNames.length; i++) {
					String columnName = columnNames[i];
					if (columnInfo == null) {
						map.put(columnName, cursor.getString(cursor.getColumnIndexOrThrow(columnName)));
					} else {
						// Skipping unmapped columns lets "select *" or joins with extra columns
						// fill an entity without error.
						if (!columnInfo.getColumnList().contains(columnName)) {
							continue;
						}
						String fieldName = columnInfo.getFieldByColumn(columnName);
						Class<?> fieldType = columnInfo.getTypeByFieldName(fieldName);
						Method setMethod = type.getMethod("set" + fieldName.substring(0, 1).toUpperCase(Locale.ENGLISH) + 
								fieldName.substring(1), fieldType);
						Object value = getCursorVal(cursor, fieldType, columnName); 
						// A null value is skipped, leaving the field at its constructor default.
						// Passing null to a primitive setter would throw.
						if (value != null) {
							setMethod.invoke(object, value);
						}
					}
				}
				
				if (columnInfo == null) {
					return (T) map;
				} else {
					return object;
				}
			}
		} catch (Exception e) {
			Log.e("DB_ANDROID_TAG", "Adapt entity failred.\n", e);
			throw new SqlClientException("Adapt entity failred.\n");
		}
		
		return null;
	}
	
	@SuppressWarnings("unchecked")
	private final <T> List<T> adaptEntityList(Cursor cursor, Class<T> type, int offset, int size) {
		
		List<T> list = new ArrayList<T>();
		try {
			
			if (cursor.getCount() > 0) {
				
				String[] columnNames = cursor.getColumnNames();
				
				ColumnInfo columnInfo = null;
				if (type != null && type != Map.class) {
					columnInfo = getColumnInfoByEntityType(type);
				}
				
				if (offset > 0) {
					// An offset equal to or beyond the row count returns an empty list. For
					// example, 25 rows with offset 25 return nothing.
					if (cursor.getCount() <= offset) {
						return list;
					}
					cursor.moveToPosition(offset - 1);
				}
				
				// Reached only when the cursor has rows, so a negative offset on an empty result
				// still returns an empty list instead of throwing.
				if (offset < 0) {
					throw new SqlClientException("startIndex can not less then zero.\n");
				}
				
				int index = 0;
				// index counts the rows added so far. size of zero or less means no limit.
				while (cursor.moveToNext() && (size <= 0 || index < size)) {
					index += 1;
					
					Map<String, String> map = null;
					T object = null; 
					
					if (columnInfo == null) {
						map = new LinkedHashMap<String, String>();	 
					} else {
						object = type.newInstance();
					}
					
					for (int i=0; i<columnNames.length; i++) {
						String columnName = columnNames[i];
						if (columnInfo == null) {
							map.put(columnName, cursor.getString(cursor.getColumnIndexOrThrow(columnName)));
						} else {
							if (!columnInfo.getColumnList().contains(columnName)) {
								continue;
							}
							
							String fieldName = columnInfo.getFieldByColumn(columnName);
							Class<?> fieldType = columnInfo.getTypeByFieldName(fieldName);
							Method setMethod = type.getMethod("set" + fieldName.substring(0, 1).toUpperCase(Locale.ENGLISH) + 
									fieldName.substring(1), fieldType);
							Object value = getCursorVal(cursor, fieldType, columnName);
							if (value != null) {
								setMethod.invoke(object, value);
							}
						}
					}
					
					if (columnInfo == null) {
						list.add((T) map);	
					} else {
						list.add(object);
					}
				}
			}
		} catch (Exception e) {
			Log.e("DB_ANDROID_TAG", "Adapt entity " + type.getName() + " list failred.\n", e);
			throw new SqlClientException("Adapt entity " + type.getName() + " list failred.\n");
		}
		
		return list;
	}
	
	/**
	 * Builds "a = ? and b = ?" from the map keys. With a ColumnInfo, keys are field names
	 * translated to columns, and an unknown field throws. With null, keys are used as column
	 * names. Placeholder order follows the map's iteration order, which must match
	 * getSelectionArgs; both iterate the same unchanged keySet. The empty string for no criteria
	 * means no WHERE clause.
	 */
	private final String getSelection(ColumnInfo columnInfo, Map<String, Object> selectionMap) {
		
		if (selectionMap == null || selectionMap.isEmpty()) {
			return "";
		}
		
		StringBuffer sb = new StringBuffer();
		Set<String> keySet = selectionMap.keySet();
		for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {
			String field = iterator.next();
			if (columnInfo != null) {
				field = columnInfo.getColumnByField(field);
			}
			sb.append(field).append(" = ?");
			if (iterator.hasNext()) {
				sb.append(" and ");
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Returns null for no criteria so no arguments are bound. Each value is converted by
	 * getStrFromObj in key order.
	 */
	private final String[] getSelectionArgs(Map<String, Object> selectionMap) {
		
		if (selectionMap == null || selectionMap.isEmpty()) {
			return null;
		}
		
		Set<String> keySet = selectionMap.keySet();
		String[] selectionArgs = new String[keySet.size()];
		
		int index = -1;
		for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {
			index += 1;
			String field = iterator.next();
			Object selectionVal = selectionMap.get(field);
			selectionArgs[index] = getStrFromObj(selectionVal);
			
			// 布尔值按 1/0 存储
			if (selectionVal instanceof Boolean) {
				// Booleans become "1" or "0" so they compare equal to the integers written by
				// getContentValuesByEntity.
				selectionArgs[index] = (Boolean) selectionVal ? "1" : "0";
			}
		}
		
		return selectionArgs;
	}
	
	/**
	 * Reads each mapped column through its getter, using the "is" prefix for boolean fields (field
	 * "active" calls isActive()) and "get" for all others. A null value of any non-key column is
	 * written as SQL NULL. Booleans become 1 or 0, chars one-character strings, and date types
	 * epoch milliseconds. A value of a type not listed below is left out.
	 */
	private final ContentValues getContentValuesByEntity(Object object) {
		
		try {
			Class<?> type = object.getClass();
			ColumnInfo columnInfo = getColumnInfoByEntityType(type);
			ContentValues contentValues = new ContentValues();
			
			Set<String> columnList = columnInfo.getColumnList();
			for (Iterator<String> iterator = columnList.iterator(); iterator.hasNext();) {
				String columnName = iterator.next();
				String fieldName = columnInfo.getFieldByColumn(columnName);
				Class<?> fieldType = columnInfo.getTypeByFieldName(fieldName);
				String prefix = "get";
				if (fieldType == boolean.class || fieldType == Boolean.class) {
					prefix = "is";
				}
				Method getMethod = type.getMethod(prefix + fieldName.substring(0, 1).toUpperCase(Locale.ENGLISH) + 
						fieldName.substring(1));
				Object fieldVal = getMethod.invoke(object);
				
				// 主键为空或为 0 时不写入，交给数据库生成
				boolean isLegal = false; 
				// Non-key columns are always written. The primary key is written only when it has
				// a real value, so an id of 0 on insert lets SQLite assign one, and on update
				// leaves the stored key unchanged.
				if (!columnName .equals(columnInfo.getPrimaryColumn())) {
					isLegal = true;
				} else {
					
					String fieldValStri = getStrFromObj(fieldVal);
					
					// The null check comes first because getStrFromObj returns null for null, so
					// equals is never called on a null string. "0.0" covers float and double keys.
					if (fieldVal != null 
							&& (!fieldValStri.equals("")
									&& !fieldValStri.equals("0") && !fieldValStri.equals("0.0"))) {
						isLegal = true;
					}
				}
				
				if (isLegal) {
					if (fieldVal == null) {
						contentValues.putNull(columnName);
					} else if (fieldType == String.class) {
						contentValues.put(columnName, (String) fieldVal);
					} else if (fieldType == int.class || fieldType == Integer.class) {
						contentValues.put(columnName, (Integer) fieldVal);
					} else if (fieldType == long.class || fieldType == Long.class) {
						contentValues.put(columnName, (Long) fieldVal);
					} else if (fieldType == double.class || fieldType == Double.class) {
						contentValues.put(columnName, (Double) fieldVal);
					} else if (fieldType == float.class || fieldType == Float.class) {
						contentValues.put(columnName, (Float) fieldVal);
					} else if (fieldType == boolean.class || fieldType == Boolean.class) {
						contentValues.put(columnName, (Boolean) fieldVal ? 1 : 0);
					} else if (fieldType == short.class || fieldType == Short.class) {
						contentValues.put(columnName, (Short) fieldVal);
					} else if (fieldType == byte.class || fieldType == Byte.class) {
						contentValues.put(columnName, (Byte) fieldVal);
					} else if (fieldType == char.class || fieldType == Character.class) {
						contentValues.put(columnName, ((Character) fieldVal).toString());
					} else if (fieldType == Date.class
							|| fieldType == java.sql.Date.class
							|| fieldType == Time.class
							|| fieldType == Timestamp.class) {
						if (fieldType == Date.class) {
							contentValues.put(columnName, ((Date) fieldVal).getTime());
						} else if (fieldType == java.sql.Date.class) {
							contentValues.put(columnName, ((java.sql.Date) fieldVal).getTime());
						} else if (fieldType == Time.class) {
							contentValues.put(columnName, ((Time) fieldVal).getTime());
						} else if (fieldType == Timestamp.class) {
							contentValues.put(columnName, ((Timestamp) fieldVal).getTime());
						}
					} else if (fieldType == byte[].class) {
						contentValues.put(columnName, (byte[]) fieldVal);
					}
				}
			}
			
			return contentValues;
		} catch (Exception e) {
			Log.e("DB_ANDROID_TAG", "Get entity " + object.getClass().getName() + " content values failred.\n", e);
			throw new SqlClientException("Get entity " + object.getClass().getName() + " content values failred.\n");
		}
	}
	
	/**
	 * Splits order at commas and replaces the first word of each part, a field name, with its
	 * column while keeping the rest. For example, with createTime mapped to create_time,
	 * "createTime desc, name" becomes "create_time desc, name". The trailing ", " is cut at the
	 * last comma. Null or empty order returns null, meaning no ORDER BY, and an unknown field
	 * throws.
	 */
	private final String getColumnOrder(String order, ColumnInfo columnInfo) {
		
		if (order != null && !order.equals("")) {
			Pattern pattern = Pattern.compile("([^,])+");
			StringBuffer sb = new StringBuffer();
			Matcher matcher = pattern.matcher(order);
			while (matcher.find()) {
				String group = matcher.group();
				group = group.trim();
				
				int sindex = group.indexOf(" ");
				if (sindex != -1) {
					String sgroup = group.substring(0, sindex);
					sgroup = sgroup.trim();
					// String.replace changes every occurrence of the field name in the part, not
					// only the leading word.
					sb.append(group.replace(sgroup, columnInfo.getColumnByField(sgroup))).append(", ");
				} else {
					sb.append(columnInfo.getColumnByField(group)).append(", ");
				}
			}
			
			String columnOrder = sb.substring(0, sb.lastIndexOf(","));
			return columnOrder;
		}
		
		return null;
	}
	
	/**
	 * Null stays null, a String is returned as is, and anything else uses toString. For example,
	 * Long 42 gives "42" and Double 0.0 gives "0.0".
	 */
	private final String getStrFromObj(Object object) {
		return object == null ? null : object instanceof String ? (String) object : object.toString();
	}
    
    /**
     * A null array stays null, so rawQuery binds nothing. Null elements stay null.
     */
    private final String[] getStrArrays(Object[] objs) {
    	
    	if (objs == null) {
    		return null;
    	}
    	
    	String[] strArrays = new String[objs.length];
    	for (int i=0; i<strArrays.length; i++) {
    		strArrays[i] = getStrFromObj(objs[i]);
    	}
    	return strArrays;
    }
	
	/**
	 * Closes the database when this DAO is collected. While an instance is held in
	 * sqlClientDaoImplMap it stays reachable, so this does not run for it.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		closeDB();
	}
	
	/**
	 * Unchecked, so the DAO methods throw it without declaring it. It has no constructor that
	 * takes a cause, so the original stack trace appears only in the log line written before it is
	 * thrown.
	 */
	public static final class SqlClientException extends RuntimeException {

		private static final long serialVersionUID = 1L;
		
		public SqlClientException() {}
		
		public SqlClientException(String message) {
			super(message);
		}
	}
	
	/**
	 * Mapping of one entity class, built by getColumnInfoByEntityType and shared through the
	 * cache. fieldColumnMap and columnFieldMap are filled together as inverses. Their
	 * LinkedHashMap order fixes the order of ContentValues entries. The maps are public and
	 * mutable, so a change made anywhere affects every later query for that class.
	 */
	public static final class ColumnInfo {
		private String className;
		private String tableName;
		private String primaryField;
		private String primaryColumn;
		private int incrementType;
		
		public final Map<String, String> fieldColumnMap = new LinkedHashMap<String, String>();
		public final Map<String, String> columnFieldMap = new LinkedHashMap<String, String>();
		public final Map<String, Class<?>> fieldTypeMap = new LinkedHashMap<String, Class<?>>();
		
		/**
		 * @return 
		 * 返回类全名
		 */
		public final String getClassName() {
			return className;
		}
		
		/**
		 * @param className
		 * 设置类全名
		 */
		public final void setClassName(String className) {
			this.className = className;
		}
		
		/**
		 * @return 
		 * 返回表名
		 */
		public final String getTableName() {
			return tableName;
		}
		
		/**
		 * @param tableName
		 * 设置表名
		 */
		public final void setTableName(String tableName) {
			this.tableName = tableName;
		}
		
		/**
		 * @return 
		 * 返回主键对应属性
		 */
		public final String getPrimaryField() {
			return primaryField;
		}

		/**
		 * @param primaryField
		 * 设置主键对应属性
		 */
		public final void setPrimaryField(String primaryField) {
			this.primaryField = primaryField;
		}
		
		/**
		 * @return 
		 * 返回表主键字段
		 */
		public final String getPrimaryColumn() {
			return primaryColumn;
		}
		
		/**
		 * @param primaryColumn
		 * 设置表主键字段
		 */
		public final void setPrimaryColumn(String primaryColumn) {
			this.primaryColumn = primaryColumn;
		}
		
		/**
		 * @return 
		 * 返回主键编号类型
		 */
		public final int getIncrementType() {
			return incrementType;
		}
		
		/**
		 * @param incrementType 
		 * 设置主键编号类型
		 */
		public final void setIncrementType(int incrementType) {
			this.incrementType = incrementType;
		}
		
		/**
		 * @return
		 * 返回类属性字符串数据集合
		 */
		public final Set<String> getFieldList() {
			// A live key-set view, so it reflects later changes to fieldColumnMap.
			return fieldColumnMap.keySet(); 
		}
		
		/**
		 * @return
		 * 返回表字段字符串数据集合
		 */
		public final Set<String> getColumnList() {
			// Live key set of columnFieldMap. adaptEntity uses it as a membership test before
			// calling getFieldByColumn.
			return columnFieldMap.keySet();
		}
		
		/**
		 * @param columnName
		 * 表字段属性
		 * @return
		 * 根据表字段返回对应属性
		 */
		public final String getFieldByColumn(String columnName) {
			// Throws instead of returning null, so callers need no null check. adaptEntity checks
			// getColumnList first so unmapped result columns are skipped rather than raising this.
			String fieldName = columnFieldMap.get(columnName);
			if (fieldName == null) {
				throw new SqlClientException("Table [" + tableName + "] does not has column [" + columnName + "]");
			}
			return fieldName;
		}
		
		/**
		 * @param fieldName
		 * 类属性字符串
		 * @return
		 * 根据对应属性返回表字段
		 */
		public final String getColumnByField(String fieldName) {
			// Used by getSelection and getColumnOrder, so a misspelled field name in a selection
			// map or order string surfaces here as a SqlClientException.
			String columnName = fieldColumnMap.get(fieldName);
			if (columnName == null) {
				throw new SqlClientException("Class [" + className + "] does not has field [" + fieldName + "]");
			}
			return columnName;
		}
		
		/**
		 * @param fieldName
		 * 类属性字符串
		 * @return
		 * 返回属性对应类型
		 */
		public final Class<?> getTypeByFieldName(String fieldName) {
			// Supplies the exact parameter type used to look up setters by reflection.
			Class<?> fieldType = fieldTypeMap.get(fieldName);
			if (fieldType == null) {
				throw new SqlClientException("Class [" + className + "] does not has field [" + fieldName + "]");
			}
			return fieldType;
		}
		
		
		/**
		 * @param columnName
		 * 表字段字符串
		 * @return
		 * 返回字段对应类型
		 */
		public final Class<?> getTypeByColumnName(String columnName) {
			// Chains the column-to-field and field-to-type lookups; each throws SqlClientException
			// for an unknown name.
			Class<?> fieldType = getTypeByFieldName(getFieldByColumn(columnName));
			if (fieldType == null) {
				throw new SqlClientException("Class [" + className + "] does not has field ["  + getFieldByColumn(columnName) + "]");
			}
			return fieldType;
		}
	}
}
