// Stand-in for the kjframe library class, written for this project.
package org.kymjs.kjframe;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.database.annotate.Id;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stores beans in SQLite, one table per class with a column per field (String, int, long,
 * boolean, float, double). The key is the @Id field, or a field named id; an int or long key is
 * assigned by the database.
 */
public class KJDB {
	private final Context context;

	private KJDB(Context context) {
		this.context = context;
	}

	/** Opens the database of the running application. */
	public static KJDB create() {
		try {
			return new KJDB((Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Inserts the bean as a new row. */
	public void save(Object entity) {
		Field key = key(entity.getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(entity.getClass())) {
				Object v = f.get(entity);
				if (f.equals(key) && autoKey(f)) {
					continue;
				}
				values.put(f.getName(), v == null ? null
						: v instanceof Boolean ? ((Boolean) v ? "1" : "0") : String.valueOf(v));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		SQLiteDatabase db = open(entity.getClass());
		try {
			db.insert(name(entity.getClass()), null, values);
		} finally {
			db.close();
		}
	}

	public void deleteByWhere(Class<?> clazz, String where) {
		SQLiteDatabase db = open(clazz);
		try {
			db.delete(name(clazz), where, null);
		} finally {
			db.close();
		}
	}

	/** Beans whose rows match the SQL where clause; empty when none. */
	public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		List<T> list = new ArrayList<T>();
		SQLiteDatabase db = open(clazz);
		Cursor c = db.query(name(clazz), null, where, null, null, null, null);
		try {
			List<Field> fields = columns(clazz);
			while (c.moveToNext()) {
				T bean = clazz.getDeclaredConstructor().newInstance();
				for (Field f : fields) {
					int i = c.getColumnIndex(f.getName());
					String s = i < 0 ? null : c.getString(i);
					if (s != null) {
						f.set(bean, value(f.getType(), s));
					}
				}
				list.add(bean);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			c.close();
			db.close();
		}
		return list;
	}

	private static String name(Class<?> clazz) {
		return clazz.getName().replace('.', '_');
	}

	/** Opens the database and creates the class's table when missing. */
	private SQLiteDatabase open(Class<?> clazz) {
		SQLiteDatabase db = context.openOrCreateDatabase("kjdb.db", Context.MODE_PRIVATE, null);
		Field key = key(clazz);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name(clazz) + " (");
		for (Field f : columns(clazz)) {
			sql.append(f.getName()).append(' ').append(sqlType(f.getType()));
			if (f.equals(key)) {
				sql.append(autoKey(f) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
			sql.append(',');
		}
		sql.setCharAt(sql.length() - 1, ')');
		db.execSQL(sql.toString());
		return db;
	}

	private static List<Field> columns(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = clazz; c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!f.isSynthetic() && (f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0
						&& sqlType(f.getType()) != null) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	private static Field key(Class<?> clazz) {
		Field named = null;
		for (Field f : columns(clazz)) {
			if (f.isAnnotationPresent(Id.class)) {
				return f;
			}
			if (f.getName().equals("id")) {
				named = f;
			}
		}
		return named;
	}

	private static boolean autoKey(Field f) {
		Class<?> t = f.getType();
		return t == int.class || t == Integer.class || t == long.class || t == Long.class;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		return t == float.class || t == Float.class || t == double.class || t == Double.class ? "REAL" : null;
	}

	private static Object value(Class<?> t, String s) {
		if (t == String.class) {
			return s;
		}
		if (t == int.class || t == Integer.class) {
			return Integer.valueOf(s);
		}
		if (t == long.class || t == Long.class) {
			return Long.valueOf(s);
		}
		if (t == boolean.class || t == Boolean.class) {
			return "1".equals(s);
		}
		return t == float.class || t == Float.class ? (Object) Float.valueOf(s) : Double.valueOf(s);
	}
}
