package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Replacement for xUtils 2's DbUtils. Stores beans in the app's SQLite database "xUtils.db": one
 * table per bean class (its full name with '.' as '_'), one column per non-static field of type
 * String, a number, boolean or Date, keyed by the field "id" (or "_id"), an INTEGER PRIMARY KEY
 * AUTOINCREMENT. A table is created on first use. Values go into the SQL as parameters.
 */
public class DbUtils {

	private static final String DB_NAME = "xUtils.db";
	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

	private SQLiteDatabase database;
	private Set<Class<?>> createdTables = new HashSet<Class<?>>();

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * 同一个数据库文件共用一个连接
	 */
	public static synchronized DbUtils create(Context context) {
		String path = context.getDatabasePath(DB_NAME).getPath();
		DbUtils dbUtils = INSTANCES.get(path);
		if (dbUtils == null || !dbUtils.database.isOpen()) {
			dbUtils = new DbUtils(context.getApplicationContext().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
			INSTANCES.put(path, dbUtils);
		}
		return dbUtils;
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<?> type = selector.getEntityType();
		List<Field> columns = getColumns(type);
		List<T> list = new ArrayList<T>();
		try {
			createTableIfNotExist(type);
			List<String> args = new ArrayList<String>();
			String sql = selector.toSql(tableName(type), args);
			Cursor cursor = database.rawQuery(sql, args.toArray(new String[args.size()]));
			try {
				Constructor<?> constructor = type.getDeclaredConstructor();
				constructor.setAccessible(true);
				while (cursor.moveToNext()) {
					Object entity = constructor.newInstance();
					for (Field field : columns) {
						int index = cursor.getColumnIndex(field.getName());
						if (index >= 0 && !cursor.isNull(index)) {
							field.set(entity, readValue(cursor, index, field.getType()));
						}
					}
					list.add((T) entity);
				}
			} finally {
				cursor.close();
			}
		} catch (SQLException | ReflectiveOperationException e) {
			throw new DbException(e);
		}
		return list;
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = findAll(selector.limit(1));
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * id 为 0 时插入新行并把生成的 id 写回对象，否则按 id 替换那一行
	 */
	public void saveOrUpdate(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		List<Field> columns = getColumns(type);
		Field idField = getIdField(type, columns);
		try {
			createTableIfNotExist(type);
			Object id = idField.get(entity);
			boolean newRow = id == null || ((Number) id).longValue() == 0;

			StringBuilder names = new StringBuilder();
			StringBuilder marks = new StringBuilder();
			List<Object> args = new ArrayList<Object>();
			for (Field field : columns) {
				if (field == idField && newRow) {
					continue;
				}
				if (args.size() > 0) {
					names.append(',');
					marks.append(',');
				}
				names.append(Selector.quote(field.getName()));
				marks.append('?');
				args.add(field.get(entity));
			}
			String sql = "INSERT OR REPLACE INTO " + Selector.quote(tableName(type)) + " (" + names + ") VALUES (" + marks + ")";
			SQLiteStatement statement = database.compileStatement(sql);
			try {
				for (int i = 0; i < args.size(); i++) {
					bind(statement, i + 1, args.get(i));
				}
				long rowId = statement.executeInsert();
				if (newRow) {
					Class<?> idType = idField.getType();
					if (idType == int.class || idType == Integer.class) {
						idField.set(entity, (int) rowId);
					} else {
						idField.set(entity, rowId);
					}
				}
			} finally {
				statement.close();
			}
		} catch (SQLException | IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		try {
			// A missing table is created here before the delete, whereas xUtils 2's deleteAll
			// returns at once when the table does not exist.
			createTableIfNotExist(entityType);
			database.execSQL("DELETE FROM " + Selector.quote(tableName(entityType)));
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private void createTableIfNotExist(Class<?> type) throws DbException {
		if (createdTables.contains(type)) {
			return;
		}
		List<Field> columns = getColumns(type);
		Field idField = getIdField(type, columns);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(Selector.quote(tableName(type))).append(" (");
		for (int i = 0; i < columns.size(); i++) {
			Field field = columns.get(i);
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(Selector.quote(field.getName())).append(' ');
			sql.append(field == idField ? "INTEGER PRIMARY KEY AUTOINCREMENT" : columnType(field.getType()));
		}
		sql.append(')');
		database.execSQL(sql.toString());
		createdTables.add(type);
	}

	private static String tableName(Class<?> type) {
		return type.getName().replace('.', '_');
	}

	// 类及其父类中可存储的非 static、非 transient 字段
	private static List<Field> getColumns(Class<?> type) {
		List<Field> columns = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
						|| columnType(field.getType()) == null) {
					continue;
				}
				field.setAccessible(true);
				columns.add(field);
			}
		}
		return columns;
	}

	private static Field getIdField(Class<?> type, List<Field> columns) throws DbException {
		for (Field field : columns) {
			Class<?> t = field.getType();
			if (("id".equals(field.getName()) || "_id".equals(field.getName()))
					&& (t == int.class || t == Integer.class || t == long.class || t == Long.class)) {
				return field;
			}
		}
		throw new DbException("no integer field 'id' in " + type.getName());
	}

	private static String columnType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == byte.class || type == Byte.class
				|| type == boolean.class || type == Boolean.class || type == Date.class) {
			return "INTEGER";
		}
		return null;
	}

	private static void bind(SQLiteStatement statement, int index, Object value) {
		if (value == null) {
			statement.bindNull(index);
		} else if (value instanceof String) {
			statement.bindString(index, (String) value);
		} else if (value instanceof Float || value instanceof Double) {
			statement.bindDouble(index, ((Number) value).doubleValue());
		} else if (value instanceof Number) {
			statement.bindLong(index, ((Number) value).longValue());
		} else if (value instanceof Boolean) {
			statement.bindLong(index, (Boolean) value ? 1 : 0);
		} else {
			statement.bindLong(index, ((Date) value).getTime());
		}
	}

	private static Object readValue(Cursor cursor, int index, Class<?> type) {
		if (type == String.class) {
			return cursor.getString(index);
		}
		if (type == int.class || type == Integer.class) {
			return cursor.getInt(index);
		}
		if (type == long.class || type == Long.class) {
			return cursor.getLong(index);
		}
		if (type == short.class || type == Short.class) {
			return cursor.getShort(index);
		}
		if (type == byte.class || type == Byte.class) {
			return (byte) cursor.getInt(index);
		}
		if (type == boolean.class || type == Boolean.class) {
			return cursor.getInt(index) != 0;
		}
		if (type == float.class || type == Float.class) {
			return cursor.getFloat(index);
		}
		if (type == double.class || type == Double.class) {
			return cursor.getDouble(index);
		}
		return new Date(cursor.getLong(index));
	}
}
