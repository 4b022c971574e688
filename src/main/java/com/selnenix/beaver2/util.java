package com.selnenix.beaver2;

/**
 * Maps the column types (int, bigint, decimal, string, blob, url, date) and keys (normal, key,
 * notnull) of a data set to the names used in the generated Model classes.
 */
public class util {

	/**
	 * The Beaver column type constant, e.g. "decimal" gives "DECIMAL"; an unknown type is a
	 * string.
	 */
	public static String getNormalToBeaverType(String type) {
		// The check calls equals on the literals, so a null type gives "STRING" instead of
		// throwing.
		if ("int".equals(type) || "bigint".equals(type) || "decimal".equals(type) || "blob".equals(type)
				|| "url".equals(type) || "date".equals(type)) {
			return type.toUpperCase();
		}
		return "STRING";
	}

	/**
	 * The Java type of a column's field, e.g. "bigint" gives "long"; an unknown type is a String.
	 */
	public static String getStrJavaType(String type) {
		if ("int".equals(type)) {
			return "int";
		} else if ("bigint".equals(type)) {
			return "long";
		} else if ("decimal".equals(type)) {
			return "java.math.BigDecimal";
		} else if ("blob".equals(type)) {
			return "byte[]";
		} else if ("date".equals(type)) {
			return "java.util.Date";
		}
		// "url" has no Java mapping of its own, so it becomes String while its Beaver type stays
		// URL. A null type also gives String.
		return "String";
	}

	/**
	 * The Beaver key constant, e.g. "notnull" gives "NOTNULL"; an unknown or empty key is normal.
	 */
	public static String getKeyToBeaverKeyType(String key) {
		// A null key gives "NORMAL" instead of throwing.
		if ("key".equals(key) || "notnull".equals(key)) {
			return key.toUpperCase();
		}
		return "NORMAL";
	}
}
