package com.lidroid.xutils.db.sqlite;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Replacement for xUtils 2's Selector: a query on one bean class's table, with one optional where
 * condition, order and limit. Values go into the SQL as parameters.
 */
public class Selector {

	private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<>", "<", "<=", ">", ">=", "LIKE");

	private Class<?> entityType;
	private String whereColumn;
	private String whereOp;
	private Object whereValue;
	private String orderColumn;
	private boolean desc;
	private int limit = -1;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		// Any operator outside this list throws IllegalArgumentException, whereas xUtils 2's where
		// also accepts IN and BETWEEN with a collection or array value.
		if (!OPERATORS.contains(op.toUpperCase())) {
			throw new IllegalArgumentException("unsupported operator: " + op);
		}
		this.whereColumn = columnName;
		this.whereOp = op;
		this.whereValue = value;
		return this;
	}

	public Selector orderBy(String columnName, boolean desc) {
		this.orderColumn = columnName;
		this.desc = desc;
		return this;
	}

	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/**
	 * 生成查询语句，参数值按顺序加入 args
	 */
	public String toSql(String tableName, List<String> args) {
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(tableName));
		if (whereColumn != null) {
			sql.append(" WHERE ").append(quote(whereColumn)).append(' ').append(whereOp).append(" ?");
			args.add(toArg(whereValue));
		}
		if (orderColumn != null) {
			sql.append(" ORDER BY ").append(quote(orderColumn)).append(desc ? " DESC" : " ASC");
		}
		if (limit >= 0) {
			sql.append(" LIMIT ?");
			args.add(String.valueOf(limit));
		}
		return sql.toString();
	}

	private static String toArg(Object value) {
		if (value instanceof Date) {
			return String.valueOf(((Date) value).getTime());
		}
		if (value instanceof Boolean) {
			return (Boolean) value ? "1" : "0";
		}
		return String.valueOf(value);
	}

	/** 标识符加双引号，DbUtils 也用它 */
	public static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
