// Stand-in for Gson under obfuscated names (com.google.a.*).
package com.google.a.a;

import com.google.gson.FieldNamingStrategy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for Gson's @SerializedName under its obfuscated name: a() is the JSON key of the field.
 * The served Gson does not know this annotation, so a Gson that reads or writes the annotated
 * models is built with {@link #NAMING}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface b {

	String a();

	/** Names each field by its annotation, or by its own name where it has none. */
	FieldNamingStrategy NAMING = field -> {
		b name = field.getAnnotation(b.class);
		return name != null ? name.a() : field.getName();
	};
}
