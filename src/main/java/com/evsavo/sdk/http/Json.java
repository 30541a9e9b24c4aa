package com.evsavo.sdk.http;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * json辅助类。
 */
public class Json implements Externalizable, Iterable<Json>
{

	/**
	 * Externalizable still checks this UID when reading a stream, even though writeExternal and
	 * readExternal decide what the stream holds.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * json类型
	 */
	public Type type;

	/**
	 * 根据类型转换后的对象。type=NULL时obj=null。
	 */
	Object obj;

	/**
	 * Externalizable creates instances through this constructor and only then calls readExternal.
	 * Until that call, type and obj stay null, and any method that switches on type would throw
	 * NullPointerException.
	 */
	public Json()
	{
	}

	/**
	 * 构造函数
	 * 
	 * @param obj
	 *            为null,或者{@link JSONObject#NULL}，视为type=NULL
	 */
	public Json(Object obj)
	{
		// JSONObject.NULL is the library's marker for a JSON null, so it is folded into Type.NULL
		// with obj set to null; Type.NULL therefore always carries a null obj.
		if (obj == null || JSONObject.NULL.equals(obj))
		{
			this.type = Type.NULL;
			this.obj = null;
		}
		else if (obj instanceof JSONArray)
		{
			this.type = Type.ARRAY;
			this.obj = obj;
		}
		else if (obj instanceof Boolean)
		{
			this.type = Type.BOOL;
			this.obj = obj;
		}
		else if (obj instanceof Number)
		{
			this.type = Type.NUMBER;
			this.obj = obj;
		}
		else if (obj instanceof String)
		{
			this.type = Type.STRING;
			this.obj = obj;
		}
		else if (obj instanceof JSONObject)
		{
			this.type = Type.OBJECT;
			this.obj = obj;
		}
		else
		{
			// Any other class, such as a Map or a Json instance itself, is rejected with its class
			// name in the message.
			throw new IllegalArgumentException(obj.getClass().toString());
		}
	}

	/**
	 * Iterable&lt;Json&gt;转换成JSON数组
	 * 
	 * @param list
	 *            iterable
	 * @return json数组
	 */
	public final static JSONArray asJSONArray(Iterable<Json> list)
	{
		JSONArray ret = new JSONArray();
		// safeIter turns a null list into an empty one, so null yields []. Each element
		// contributes its raw obj, so a NULL-typed Json adds null.
		for (Json json : safeIter(list))
			ret.put(json.obj);
		return ret;
	}

	/**
	 * json数组转换成List&lt;Json&gt;
	 * 
	 * @param jarray
	 *            json数组
	 * @return list
	 */
	public final static List<Json> asList(JSONArray jarray)
	{
		ArrayList<Json> ret = new ArrayList<Json>();
		for (int i = 0, n = jarray.length(); i < n; ++i)
			ret.add(new Json(jarray.opt(i)));
		return ret;
	}

	/**
	 * 检查类型是否正确，否抛异常
	 */
	private final boolean assertType(Type... expect)
	{
		for (Type t : expect)
			if (this.type == t)
				return true;
		// IllegalAccessError is an Error, not an Exception, so the catch (Exception) blocks in
		// this class do not swallow a type mismatch. Example message: Type 'STRING', expect
		// '[ARRAY, OBJECT]'.
		throw new IllegalAccessError("Type '" + this.type + "', expect '" + Arrays.toString(expect) + "'");
	}

	public final static Json createArray(int[] array)
	{
		JSONArray jarray = new JSONArray();
		for (int i : array)
			jarray.put(i);
		return new Json(jarray);
	}

	public final static <T> Json createArray(T[] array)
	{
		JSONArray jarray = new JSONArray();
		for (T i : array)
			jarray.put(i);
		return new Json(jarray);
	}

	public final static Json createObject(Object[] keyCouples)
	{
		JSONObject obj = new JSONObject();
		int len = keyCouples.length;
		int i = 0;
		// Reads the array as alternating key and value, e.g. {"a", 1, "b", true} gives
		// {"a":1,"b":true}. The String cast sits outside the try, so a non-String key escapes as
		// ClassCastException. An odd length such as {"a", 1, "b"} fails when index 3 is read and
		// is reported as "unexpected type at index 3".
		while (i < len)
		{
			String key = (String) keyCouples[i];
			try
			{
				obj.putOpt(key, keyCouples[i + 1]);
				i += 2;
			}
			catch (Exception e)
			{
				throw new IllegalArgumentException("unexpected type at index " + (i + 1));
			}
		}
		return new Json(obj);
	}

	/**
	 * 判断{@code str == null or empty str.length() == 0}
	 * 
	 * @param str
	 *            字符串
	 * @return 为null或是""
	 */
	public final static boolean empty(String str)
	{
		return str == null || str.length() == 0;
	}

	/**
	 * 解析字符串为json，以"["开头时解析为数组，否则解析为对象；空串视为"{}"。
	 * 
	 * @param str
	 *            json字符串
	 * @return json
	 */
	public final static Json parse(final String str)
	{
		// A null string is treated the same as an empty one.
		final String json = empty(str) ? "{}" : str;
		// Only this check trims; the untrimmed text goes to the parser. For example, "  [1,2]" is
		// parsed as an array.
		if (json.trim().startsWith("["))
		{
			try
			{
				return new Json(new JSONArray(json));
			}
			catch (Exception e)
			{
				throw new IllegalArgumentException("JSONArray: " + json);
			}
		}
		try
		{
			// Anything not starting with '[', including a bare number or a quoted string, goes to
			// JSONObject and fails there. That failure prints the stack trace and is rethrown with
			// the input text.
			return new Json(new JSONObject(json));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new IllegalArgumentException("JSONObject: " + json);
		}
	}

	/**
	 * 返回一个空list，若原list==null;
	 */
	public final static <T> Iterable<T> safeIter(final Iterable<T> list)
	{
		return list == null ? new ArrayList<T>(0) : list;
	}

	/**
	 * put at end
	 * 
	 * @param value
	 */
	public final Json add(Object value)
	{
		// As in put and putAt, a Json argument is unwrapped to its obj.
		assertType(Type.ARRAY);
		try
		{
			if (value instanceof Json)
				value = ((Json) value).obj;
			((JSONArray) obj).put(value);
			return this;
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("" + value);
		}
	}

	/**
	 * 若{@link #type}!=array，抛异常
	 * 
	 * @return jsonarray
	 */
	public final JSONArray asArray()
	{
		assertType(Type.ARRAY);
		return (JSONArray) obj;
	}

	/**
	 * 若{@link #type}不能显示转换为bool类型,返回{@code defaultVal};<br />
	 * 若{@link #type}为string时，则"true"(忽略大小写)为true,"false"(忽略大小写)为false,其它返回{@code defaultVal};<br />
	 * 若{@link #type}为 bool类型,返回其toBoolean;<br />
	 * 若{@link #type}为 number类型,返回其（int)0时为false,其它为true;
	 * 
	 * @param defVal
	 *            默认值
	 * @return
	 */
	public final Boolean asBool(Boolean defVal)
	{
		Boolean ret = defVal;
		// NULL, ARRAY and OBJECT match no case and return defVal unchanged.
		switch (type)
		{
			case BOOL:
				ret = (Boolean) obj;
				break;
			case NUMBER:
				// The number is truncated first, so 0.5 gives false and 2 gives true.
				ret = ((Number) obj).intValue() != 0;
				break;
			case STRING:
				// Other strings, such as "1" or "yes", leave defVal in place.
				if ("true".equalsIgnoreCase((String) obj))
					ret = true;
				else if ("false".equalsIgnoreCase((String) obj))
					ret = false;
				break;
		}
		return ret;
	}

	public final boolean asBool()
	{
		// Passing null as the default lets a failed conversion be detected and mapped to false;
		// the other primitive as* variants map it to 0 the same way.
		Boolean ret = asBool(null);
		if (ret == null)
			return false;
		return ret;
	}

	public final double asDouble()
	{
		Double ret = asDouble(null);
		if (ret == null)
			return 0;
		return ret;
	}

	/**
	 * 若{@link #type}不能显示转换为double类型,返回{@code defaultVal};<br />
	 * 若{@link #type}为string时，按数字解析，解析失败返回{@code defaultVal};<br />
	 * 若{@link #type}为 bool类型,返回其toBoolean?1.0:0.0;<br />
	 * 若{@link #type}为 number类型,返回其doubleValue;
	 * 
	 * @param defVal
	 *            默认值
	 * @return
	 */
	public final Double asDouble(Double defVal)
	{
		Double ret = defVal;
		switch (type)
		{
			case BOOL:
				ret = ((Boolean) obj) ? 1. : 0.;
				break;
			case NUMBER:
				ret = ((Number) obj).doubleValue();
				break;
			case STRING:
				try
				{
					// Double.valueOf accepts text such as " 2.5 " with surrounding spaces and
					// "1e3"; a failed parse keeps defVal.
					ret = Double.valueOf((String) obj);
				}
				catch (Exception e)
				{
				}
				break;
		}
		return ret;
	}

	public final float asFloat()
	{
		Float ret = asFloat(null);
		if (ret == null)
			return 0;
		return ret;
	}

	/**
	 * 若{@link #type}不能显示转换为float类型,返回{@code defaultVal};<br />
	 * 若{@link #type}为string时，按数字解析，解析失败返回{@code defaultVal};<br />
	 * 若{@link #type}为 bool类型,返回其toBoolean?1f:0f;<br />
	 * 若{@link #type}为 number类型,返回其floatValue;
	 * 
	 * @param defVal
	 *            默认值
	 * @return
	 */
	public final Float asFloat(Float defVal)
	{
		Float ret = defVal;
		switch (type)
		{
			case BOOL:
				ret = (Boolean) obj ? 1f : 0f;
				break;
			case NUMBER:
				ret = ((Number) obj).floatValue();
				break;
			case STRING:
				try
				{
					ret = Float.valueOf((String) obj);
				}
				catch (Exception e)
				{
				}
				break;
		}
		return ret;
	}

	public final int asInt()
	{
		Integer ret = asInt(null);
		if (ret == null)
			return 0;
		return ret;
	}

	/**
	 * 若{@link #type}不能显示转换为int类型,返回{@code defaultVal};<br />
	 * 若{@link #type}为string时，按整数解析，解析失败返回{@code defaultVal};<br />
	 * 若{@link #type}为 bool类型,返回其toBoolean?1:0;<br />
	 * 若{@link #type}为 number类型,返回其intValue;
	 * 
	 * @param defVal
	 *            默认值
	 * @return
	 */
	public final Integer asInt(Integer defVal)
	{
		Integer ret = defVal;
		switch (type)
		{
			case BOOL:
				ret = (Boolean) obj ? 1 : 0;
				break;
			case NUMBER:
				ret = ((Number) obj).intValue();
				break;
			case STRING:
				try
				{
					// Integer.valueOf takes only whole decimal text, so "3.5", "" or "3000000000"
					// keeps defVal, whereas a NUMBER 3.9 is truncated to 3 by intValue.
					ret = Integer.valueOf((String) obj);
				}
				catch (Exception e)
				{
				}
				break;
		}
		return ret;
	}

	public final long asLong()
	{
		Long ret = asLong(null);
		if (ret == null)
			return 0;
		return ret;
	}

	/**
	 * 若{@link #type}不能显示转换为long类型,返回{@code defaultVal};<br />
	 * 若{@link #type}为string时，按整数解析，解析失败返回{@code defaultVal};<br />
	 * 若{@link #type}为 bool类型,返回其toBoolean?1:0;<br />
	 * 若{@link #type}为 number类型,返回其longValue;
	 * 
	 * @param defVal
	 *            默认值
	 * @return
	 */
	public final Long asLong(Long defVal)
	{
		Long ret = defVal;
		switch (type)
		{
			case BOOL:
				ret = (Boolean) obj ? 1L : 0L;
				break;
			case NUMBER:
				ret = ((Number) obj).longValue();
				break;
			case STRING:
				try
				{
					// As in asInt, only whole numbers parse; text beyond the long range fails and
					// keeps defVal.
					ret = Long.valueOf((String) obj);
				}
				catch (Exception e)
				{
				}
				break;
		}
		return ret;
	}

	public final JSONObject asObject()
	{
		assertType(Type.OBJECT);
		return (JSONObject) obj;
	}

	/**
	 * 同{@link #asStr(String)}，默认值为null
	 */
	public final String asStr()
	{
		return asStr(null);
	}

	/**
	 * 若{@link #type}为{@link Type#BOOL}，{@link Type#NUMBER}或{@link Type#STRING}，返回值的toString()
	 * 
	 * @param defVal
	 *            其它类型时的默认值
	 * @return
	 */
	public final String asStr(String defVal)
	{
		String ret = defVal;
		switch (type)
		{
			case BOOL:
			case NUMBER:
			case STRING:
				// No break is needed because this is the last case. A number prints in its boxed
				// form, so a Double 5.0 gives "5.0" while an Integer 5 gives "5".
				ret = obj.toString();
		}
		return ret;
	}

	@Override
	protected Object clone()
	{
		// Containers are copied deeply by printing and reparsing them, so changes to the copy
		// never reach this object. Numbers are always rebuilt as Double, so an Integer 5 comes
		// back as 5.0.
		switch (type)
		{
			case NULL:
				return new Json(null);
			case BOOL:
				return new Json(Boolean.valueOf(((Boolean) obj).booleanValue()));
			case NUMBER:
				return new Json(Double.valueOf(((Number) obj).doubleValue()));
			case STRING:
				return new Json(new String((String) obj));
			case ARRAY:
				return Json.parse(asArray().toString());
			case OBJECT:
				return Json.parse(asObject().toString());
		}
		return null;
	}

	/**
	 * 获取指定key对应的json，{@link #type}!={@link Type#OBJECT}时抛异常
	 * 
	 * @param key
	 *            key
	 * @param defVal
	 *            默认的json
	 * @return key对应的值不存在或为null时，返回{@code defVal}
	 */
	public final Json get(String key, Json defVal)
	{
		assertType(Type.OBJECT);
		Json ret = defVal;
		do
		{
			// isNull is true both when the key is absent and when it maps to JSONObject.NULL, so
			// both cases yield defVal rather than a NULL-typed Json.
			if (((JSONObject) obj).isNull(key))
				break;
			Object val = ((JSONObject) obj).opt(key);
			if (val == null)
				break;
			ret = new Json(val);
		} while (false);
		return ret;
	}

	/**
	 * 获取指定key对应array的json。
	 * 
	 * @param key
	 *            {@link JSONObject key}
	 * @return 值的类型为#{@link Type#ARRAY}的json或者null。
	 */
	public final Json getArray(String key)
	{
		return getArray(key, null);
	}

	/**
	 * 获取指定key对应array的json。
	 * 
	 * @param key
	 *            {@link JSONObject key}
	 * @param defVal
	 *            段key的类型不是#{@link Type#ARRAY}时，返回{@code defVal}
	 * @return 值的类型为#{@link Type#ARRAY}的json或者{@code defVal}。
	 */
	public final Json getArray(String key, JSONArray defVal)
	{
		// A missing key and a non-array value both end in this branch. A non-null defVal is
		// wrapped, not copied, so changes made through the result reach defVal itself.
		Json json = get(key, null);
		if (json == null || json.type != Type.ARRAY)
		{
			if (defVal == null)
				json = null;
			else
				json = new Json(defVal);
		}
		return json;
	}

	/**
	 * 获取指定index对应的json。
	 * 
	 * @return 值的类型为#{@link Type#ARRAY}的json或者null。
	 */
	public final Json getArrayAt(int index)
	{
		return getArrayAt(index, null);
	}

	/**
	 * 获取指定index对应的json。
	 * 
	 * @param defVal
	 *            当index处的类型不是#{@link Type#ARRAY}时，返回{@code defVal}
	 * @return 值的类型为#{@link Type#ARRAY}的json或者{@code defVal}。
	 */
	public final Json getArrayAt(int index, JSONArray defVal)
	{
		Json json = getAt(index, null);
		if (json == null || json.type != Type.ARRAY)
		{
			if (defVal == null)
				json = null;
			else
				json = new Json(defVal);
		}
		return json;
	}

	/**
	 * 获取索引处的json，{@link #type}!={@link Type#ARRAY}时抛异常。
	 * 
	 * @param index
	 *            索引
	 * @param defVal
	 *            索引处的值不存在或为null时，返回{@code defVal}
	 * @return 索引处的json或者{@code defVal}。
	 */
	public final Json getAt(int index, Json defVal)
	{
		assertType(Type.ARRAY);
		Json ret = defVal;
		do
		{
			// As in get, an index out of range and a JSON null both return defVal. A negative
			// index is not counted from the end here; it simply finds nothing.
			if (((JSONArray) obj).isNull(index))
				break;
			Object val = ((JSONArray) obj).opt(index);
			if (val == null)
				break;
			ret = new Json(val);
		} while (false);

		return ret;
	}

	/**
	 * 获取指定key对应的boolean
	 * 
	 * @param key
	 *            key
	 * @param defVal
	 *            defVal
	 * @return defVal,keys中的key对应的的object没有，则返回{@code defVal}<br/>
	 *         否则{@link #asBool(Boolean)}
	 */
	public final Boolean getBool(String key, Boolean defVal)
	{
		Json obj = get(key, null);
		// A missing key returns defVal directly; a present value that cannot be converted also
		// ends at defVal through asBool.
		return obj == null ? defVal : obj.asBool(defVal);
	}

	/**
	 * 同{@link #getBool(String, Boolean)}
	 */
	public final boolean getBool(String key)
	{
		// The false default keeps the Boolean non-null, so unboxing it cannot fail; the other
		// primitive getters rely on their 0 defaults the same way.
		return getBool(key, false);
	}

	/**
	 * 获取指定index对应的boolean
	 * 
	 * @param index
	 *            index
	 * @param defVal
	 *            defVal
	 * @return defVal,index处的值的类型不能转换bool时，则返回{@code defVal}<br/>
	 *         否则{@link #asBool(Boolean)}
	 */
	public final Boolean getBoolAt(int index, Boolean defVal)
	{
		Json obj = getAt(index, null);
		return obj == null ? defVal : obj.asBool(defVal);
	}

	/**
	 * 同{@link #getBoolAt(int, Boolean)}
	 */
	public final boolean getBoolAt(int index)
	{
		return getBoolAt(index, false);
	}

	/**
	 * {@link #getDouble(String, Double)}，默认值为0
	 */
	public final double getDouble(String key)
	{
		return getDouble(key, 0.);
	}

	/**
	 * 获取指定key对应的double
	 * 
	 * @param key
	 *            key
	 * @param defVal
	 *            defVal
	 * @return defVal,keys中的key对应的的object没有，则返回{@code defVal}<br/>
	 *         否则{@link #asDouble(Double)}
	 */
	public final Double getDouble(String key, Double defVal)
	{
		Json obj = get(key, null);
		return obj == null ? defVal : obj.asDouble(defVal);
	}

	/**
	 * {@link #getDoubleAt(int, Double)}，默认值为0
	 */
	public final double getDoubleAt(int index)
	{
		return getDoubleAt(index, 0.);
	}

	/**
	 * 获取指定index对应的double
	 * 
	 * @param index
	 *            index
	 * @param defVal
	 *            defVal
	 * @return defVal,index处的值的类型不能转换double时，则返回{@code defVal}<br/>
	 *         否则{@link #asDouble(Double)}
	 */
	public final Double getDoubleAt(int index, Double defVal)
	{
		Json obj = getAt(index, null);
		return obj == null ? defVal : obj.asDouble(defVal);
	}

	public final float getFloat(String key)
	{
		return getFloat(key, 0.f);
	}

	public final Float getFloat(String key, Float defVal)
	{
		Json obj = get(key, null);
		return obj == null ? defVal : obj.asFloat(defVal);
	}

	public final float getFloatAt(int index)
	{
		return getFloatAt(index, 0.f);
	}

	public final Float getFloatAt(int index, Float defVal)
	{
		Json obj = getAt(index, null);
		return obj == null ? defVal : obj.asFloat(defVal);
	}

	public final int getInt(String key)
	{
		return getInt(key, 0);
	}

	public final Integer getInt(String key, Integer defVal)
	{
		Json obj = get(key, null);
		return obj == null ? defVal : obj.asInt(defVal);
	}

	public final int getIntAt(int index)
	{
		return getIntAt(index, 0);
	}

	public final Integer getIntAt(int index, Integer defVal)
	{
		Json obj = getAt(index, null);
		return obj == null ? defVal : obj.asInt(defVal);
	}

	public final long getLong(String key)
	{
		return getLong(key, 0L);
	}

	public final Long getLong(String key, Long defVal)
	{
		Json obj = get(key, null);
		return obj == null ? defVal : obj.asLong(defVal);
	}

	public final long getLongAt(int index)
	{
		return getLongAt(index, 0L);
	}

	public final Long getLongAt(int index, Long defVal)
	{
		Json obj = getAt(index, null);
		return obj == null ? defVal : obj.asLong(defVal);
	}

	/**
	 * 获取指定key对应object的json。<br/>
	 * 同{@link #getObject(String, JSONObject)}，defVal=null
	 */
	public final Json getObject(String key)
	{
		return getObject(key, null);
	}

	/**
	 * 获取指定key对应object的json。
	 * 
	 * @param key
	 *            {@link JSONObject key}
	 * @param defVal
	 *            段key的类型不是#{@link Type#OBJECT}时，返回{@code defVal}
	 * @return 值的类型为#{@link Type#OBJECT}的json或者{@code defVal}。
	 */
	public final Json getObject(String key, JSONObject defVal)
	{
		Json json = get(key, null);
		if (json == null || json.type != Type.OBJECT)
		{
			if (defVal == null)
				json = null;
			else
				json = new Json(defVal);
		}
		return json;
	}

	/**
	 * 获取指定index对应的json。
	 * 
	 * @return 值的类型为#{@link Type#OBJECT}的json或者null。
	 */
	public final Json getObjectAt(int index)
	{
		return getObjectAt(index, null);
	}

	/**
	 * 获取指定index对应的json。
	 * 
	 * @param defVal
	 *            当index处的类型不是#{@link Type#OBJECT}时，返回{@code defVal}
	 * @return 值的类型为#{@link Type#OBJECT}的json或者{@code defVal}。
	 */
	public final Json getObjectAt(int index, JSONObject defVal)
	{
		Json json = getAt(index, null);
		if (json == null || json.type != Type.OBJECT)
		{
			if (defVal == null)
				json = null;
			else
				json = new Json(defVal);
		}
		return json;
	}

	public final String getStr(String key)
	{
		// Returns null for missing keys and also for array or object values, since asStr converts
		// only scalars.
		return getStr(key, null);
	}

	public final String getStr(String key, String defVal)
	{
		Json obj = get(key, null);
		return obj == null ? defVal : obj.asStr(defVal);
	}

	public final String getStrAt(int index)
	{
		return getStrAt(index, null);
	}

	public final String getStrAt(int index, String defVal)
	{
		Json obj = getAt(index, null);
		return obj == null ? defVal : obj.asStr(defVal);
	}

	@Override
	public final Iterator<Json> iterator()
	{
		assertType(Type.ARRAY);
		// The iterator reads elements through getAt, so a JSON null element comes out as null
		// rather than as a NULL-typed Json.
		return new JsonArrayIterator(this);
	}

	/**
	 * 获取所有key的迭代对象，{@link #type}!={@link Type#OBJECT}时抛异常
	 */
	public final Iterable<String> keys()
	{
		assertType(Type.OBJECT);
		// Every new iteration over the result takes a fresh snapshot of the key names.
		return new JsonKeyIterable(this);
	}

	/**
	 * {@link JSONObject#length()}/{@link JSONArray#length()}
	 */
	public int length()
	{
		assertType(Type.ARRAY, Type.OBJECT);
		return type == Type.ARRAY ? ((JSONArray) obj).length() : ((JSONObject) obj).length();
	}

	/**
	 * set the value of the key indexed.
	 * 
	 * @param key
	 *            json object key
	 * @param value
	 */
	public final Json put(String key, Object value)
	{
		assertType(Type.OBJECT);
		do
		{
			// An empty or null key is ignored silently, and this is returned unchanged.
			if (empty(key))
				break;
			try
			{
				// A Json value is unwrapped to its obj, so the JSONObject holds only plain
				// org.json values. putOpt does nothing when the value is null, so put(key, null)
				// does not remove an existing key.
				if (value instanceof Json)
					value = ((Json) value).obj;
				((JSONObject) obj).putOpt(key, value);
			}
			catch (Exception e)
			{
				throw new IllegalArgumentException("" + value);
			}
		} while (false);
		return this;
	}

	/**
	 * set the value at index; a negative index counts from the end
	 * 
	 * @param value
	 */
	public final Json putAt(int index, Object value)
	{
		assertType(Type.ARRAY);
		// With length 3, -1 becomes 2. An index that is still negative, such as -4 becoming -1,
		// fails inside put and is rethrown as IllegalArgumentException.
		if (index < 0)// 从结尾开始
			index += ((JSONArray) obj).length();
		try
		{
			if (value instanceof Json)
				value = ((Json) value).obj;
			((JSONArray) obj).put(index, value);
			return this;
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("index " + index + ", value " + value);
		}
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
	{
		// Reads the two strings in the order writeExternal wrote them: first the enum name, then
		// the value text.
		type = Type.valueOf(input.readUTF());
		String objval = (String) input.readObject();
		switch (type)
		{
			case NULL:
				obj = null;
				break;
			case BOOL:
				obj = Boolean.valueOf(objval);
				break;
			case NUMBER:
				// Every number comes back as Double, so an Integer 7 written as "7" reads back as
				// 7.0.
				obj = Double.valueOf(objval);
				break;
			case STRING:
				obj = objval;
				break;
			case ARRAY:
				try
				{
					obj = new JSONArray(objval);
				}
				catch (Exception e)
				{
				}
				break;
			case OBJECT:
				try
				{
					obj = new JSONObject(objval);
				}
				catch (Exception e)
				{
				}
				break;
		}
	}

	/**
	 * 若{@link #type}!={@link Type#ARRAY}，抛异常。<br />
	 * {@link JSONArray#length()}是需要的长度。<br />
	 * 若{@code clazz}是String，Integer，Long，Float，Double，Boolean，JSONObject或者JSONArray，逐个转换填入，其它类型不填充元素。
	 * 
	 * @param clazz
	 *            class,not null
	 * @param buff
	 *            若为null，或者容量小于{@link JSONArray#length()}，即{@code(buff==null||buff.length<length())},
	 *            则创建一个{@code new T[length()]}。
	 * @return buff
	 */
	@SuppressWarnings("unchecked")
	public final <T> T[] toArray(Class<T> clazz, T[] buff)
	{
		assertType(Type.ARRAY);
		// The array is filled from the last index down to 0. A longer buff keeps its extra slots
		// untouched; for example, a buff of length 5 holding 3 elements changes only slots 0 to 2.
		int len = ((JSONArray) obj).length();
		Object ret;
		if (buff == null || buff.length < len)
			ret = Array.newInstance(clazz, len);
		else
			ret = buff;

		// Numeric and Boolean targets get 0 or false for missing or unconvertible elements, and
		// String targets get null. A clazz not listed here gets the array back with nothing filled
		// in.
		if (clazz == String.class)
		{
			while (--len >= 0)
				Array.set(ret, len, getStrAt(len));
		}
		else if (clazz == Integer.class)
		{
			while (--len >= 0)
				Array.set(ret, len, getIntAt(len, 0));
		}
		else if (clazz == Long.class)
		{
			while (--len >= 0)
				Array.set(ret, len, getLongAt(len, 0L));
		}
		else if (clazz == Float.class)
		{
			while (--len >= 0)
				Array.set(ret, len, getFloatAt(len, 0.f));
		}
		else if (clazz == Double.class)
		{
			while (--len >= 0)
				Array.set(ret, len, getDoubleAt(len, 0.));
		}
		else if (clazz == Boolean.class)
		{
			while (--len >= 0)
				Array.set(ret, len, getBoolAt(len, Boolean.FALSE));
		}
		else if (clazz == JSONObject.class)
		{
			while (--len >= 0)
				Array.set(ret, len, ((JSONArray) obj).optJSONObject(len));
		}
		else if (clazz == JSONArray.class)
		{
			while (--len >= 0)
				Array.set(ret, len, ((JSONArray) obj).optJSONArray(len));
		}

		return (T[]) ret;
	}

	@Override
	public final String toString()
	{
		// For example, an Integer 5 gives type=NUMBER,obj=5.
		return "type=" + type + ",obj=" + obj;
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException
	{
		// A NULL value is written as "", which readExternal ignores for that type; containers are
		// written as their JSON text and reparsed on read. The text goes as an object, since
		// writeUTF takes no more than 64 KB.
		output.writeUTF(type.toString());
		output.writeObject(obj == null ? "" : obj.toString());
	}

}
