/*
 * Gson serializer that writes each Double as a JSON string rounded with DecimalFormat "##0.00", so
 * 3.14159 becomes "3.14", 5 becomes "5.00" and 0.5 becomes "0.50".
 */
package com.galmetra.qmsd.common.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DecimalFormat;

/**
 * 
 * Gson使用中double类型的序列化类
 * 
 */
public class DoubleTypeAdapter4Gson  implements JsonSerializer<Double>{

	@Override
	public JsonElement serialize(Double src, Type typeOfSrc,
			JsonSerializationContext context) {
			DecimalFormat df=new DecimalFormat("##0.00");
			String temp=df.format(src);
			System.out.println(temp);
			return new JsonPrimitive(temp);
	}

}
