package com.branevex.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes dates as epoch milliseconds. Reads epoch milliseconds, as a number or as a string of
 * digits, or a "yyyy-MM-dd'T'HH:mm:ss.SSSZ" string.
 */
public final class DateTypeAdapter extends TypeAdapter<Date> {

	@Override
	public void write(JsonWriter writer, Date value) throws IOException {
		if (value == null) {
			writer.nullValue();
			return;
		}
		writer.value(value.getTime());
	}

	@Override
	public Date read(JsonReader reader) throws IOException {
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
			return null;
		}
		String text = reader.nextString();
		if (text.matches("-?\\d+")) {
			return new Date(Long.parseLong(text));
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(text);
		} catch (ParseException e) {
			throw new IOException("Unparseable date: " + text, e);
		}
	}
}
