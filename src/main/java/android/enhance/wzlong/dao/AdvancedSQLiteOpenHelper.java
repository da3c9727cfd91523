/*
 * Base SQLite open helper whose subclasses give only the database name and version; the context
 * comes from BaseApplication and the cursor factory is null.
 */
package android.enhance.wzlong.dao;

import android.database.sqlite.SQLiteOpenHelper;
import android.enhance.wzlong.app.BaseApplication;

/**
 * @描述: 数据库帮助类
 */
public abstract class AdvancedSQLiteOpenHelper extends SQLiteOpenHelper {
    
    public AdvancedSQLiteOpenHelper(String DATABASE_NAME, int DATABASE_VERSION) {
        super(BaseApplication.getAppContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }
    
}
