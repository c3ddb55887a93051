package com.branevex.db.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Backup format version 1 (the server's UserBackup version): unlike AppData, which builds the whole
 * snapshot in memory, the rows are streamed one by one as JSON into the gzip stream. Every model
 * class marked @BackedUp is written under its simple class name, followed by the default and the
 * whizlib preferences, each value tagged with its type:
 * {"appName": ..., "version": ..., "tables": {"UserTransaction": [...], ...},
 * "prefs": {"default": {"key": {"type": "int", "value": 1}}, "whizlib": {...}}}
 */
public class AppDataV2 {

    public static final String TAG = "AppDataV2";

    /**
     * Tables in the order they are written and restored. Only the classes marked @BackedUp are
     * taken; the others come from the server again after a restore. Contacts are left out: they
     * are read from the address book again, and a contact carries its profile Bitmap.
     */
    private static final Class<?>[] TABLES = new Class<?>[]{
            UserTransaction.class, MsgTemplate.class, UserAccount.class, Category.class,
            UserRecurringExpense.class, UserAlert.class, UserBiller.class, UserBill.class,
            BillerType.class, MerchantCategory.class, UserNotification.class,
            SplitGroup.class, SplitGroupMember.class, SplitTransaction.class,
            SplitTransactionData.class, AutoLinkBank.class};

    private static final String WHIZLIB_PREFS = "whizlib.preferences";

    /**
     * Receives progress as a value out of total, one step per table and per preference file.
     */
    public interface OnProgressUpdateListener {
        void onProgressUpdate(int progress, int total);
    }

    /**
     * Writes the backup to os and finishes the JSON, but leaves closing the stream (which writes
     * the gzip trailer) to the caller.
     */
    public static void doBackup(Context context, ConnectionSource cs, User user, GZIPOutputStream os,
                                OnProgressUpdateListener listener) throws Exception {
        Gson gson = AppData.getGson();
        JsonWriter writer = new JsonWriter(new OutputStreamWriter(os, "UTF-8"));
        int total = TABLES.length + 2;
        int step = 0;
        writer.beginObject();
        writer.name("appName").value(Utils.getAppName(context));
        writer.name("version").value(Utils.getAppVersion(context));
        writer.name("userId").value(user != null ? user.getId() : null);
        writer.name("tables").beginObject();
        for (Class<?> table : TABLES) {
            if (table.isAnnotationPresent(BackedUp.class)) {
                writeTable(gson, writer, DaoFactory.getInstance().createDao(cs, table, false), table);
            }
            publish(listener, ++step, total);
        }
        writer.endObject();
        writer.name("prefs").beginObject();
        writer.name("default");
        writePrefs(writer, PreferenceManager.getDefaultSharedPreferences(context));
        publish(listener, ++step, total);
        writer.name("whizlib");
        writePrefs(writer, context.getSharedPreferences(WHIZLIB_PREFS, Context.MODE_PRIVATE));
        publish(listener, ++step, total);
        writer.endObject();
        writer.endObject();
        writer.flush();
    }

    private static <T> void writeTable(Gson gson, JsonWriter writer, Dao<T, ?> dao, Class<?> table) throws Exception {
        writer.name(table.getSimpleName()).beginArray();
        CloseableIterator<T> rows = dao.closeableIterator();
        try {
            while (rows.hasNext()) {
                T row = rows.next();
                gson.toJson(row, table, writer);
            }
        } finally {
            rows.close();
        }
        writer.endArray();
    }

    private static void writePrefs(JsonWriter writer, SharedPreferences preferences) throws IOException {
        writer.beginObject();
        for (Map.Entry<String, ?> pref : preferences.getAll().entrySet()) {
            Object value = pref.getValue();
            writer.name(pref.getKey()).beginObject();
            if (value instanceof Boolean) {
                writer.name("type").value("boolean").name("value").value((Boolean) value);
            } else if (value instanceof Integer) {
                writer.name("type").value("int").name("value").value((Integer) value);
            } else if (value instanceof Long) {
                writer.name("type").value("long").name("value").value((Long) value);
            } else if (value instanceof Float) {
                writer.name("type").value("float").name("value").value((Float) value);
            } else if (value instanceof Set) {
                writer.name("type").value("set").name("value").beginArray();
                for (Object s : (Set<?>) value) {
                    writer.value((String) s);
                }
                writer.endArray();
            } else {
                writer.name("type").value("string").name("value").value(value != null ? value.toString() : null);
            }
            writer.endObject();
        }
        writer.endObject();
    }

    /**
     * Reads a backup written by doBackup and inserts its rows with the DAOs of cs, then merges the
     * preferences (keys missing from the backup keep their values). Tables unknown to this version
     * are skipped. Runs inside the caller's batch task, so a failure is thrown unchecked and rolls
     * the batch back.
     */
    public static void restore(Context context, ConnectionSource cs, User user, GZIPInputStream is,
                               OnProgressUpdateListener listener) {
        try {
            Gson gson = AppData.getGson();
            JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
            int total = TABLES.length + 2;
            int step = 0;
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("tables".equals(name)) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        Class<?> table = tableNamed(reader.nextName());
                        if (table == null) {
                            reader.skipValue();
                        } else {
                            readTable(gson, reader, DaoFactory.getInstance().createDao(cs, table, false), table);
                        }
                        publish(listener, ++step, total);
                    }
                    reader.endObject();
                } else if ("prefs".equals(name)) {
                    JsonObject prefs = new JsonParser().parse(reader).getAsJsonObject();
                    if (prefs.has("default")) {
                        readPrefs(prefs.getAsJsonObject("default"), PreferenceManager.getDefaultSharedPreferences(context));
                    }
                    if (prefs.has("whizlib")) {
                        readPrefs(prefs.getAsJsonObject("whizlib"), context.getSharedPreferences(WHIZLIB_PREFS, Context.MODE_PRIVATE));
                    }
                    publish(listener, total, total);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (Exception e) {
            Log.e(TAG, "error in restoring data", e);
            throw new RuntimeException(e);
        }
    }

    private static Class<?> tableNamed(String name) {
        for (Class<?> table : TABLES) {
            if (table.getSimpleName().equals(name) && table.isAnnotationPresent(BackedUp.class)) {
                return table;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> void readTable(Gson gson, JsonReader reader, Dao<T, ?> dao, Class<?> table) throws Exception {
        reader.beginArray();
        while (reader.hasNext() && reader.peek() != JsonToken.END_ARRAY) {
            T row = gson.fromJson(reader, table);
            dao.create(row);
        }
        reader.endArray();
    }

    private static void readPrefs(JsonObject prefs, SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, JsonElement> pref : prefs.entrySet()) {
            JsonObject entry = pref.getValue().getAsJsonObject();
            String type = entry.get("type").getAsString();
            JsonElement value = entry.get("value");
            String key = pref.getKey();
            if (value == null || value.isJsonNull()) {
                continue;
            }
            if ("boolean".equals(type)) {
                editor.putBoolean(key, value.getAsBoolean());
            } else if ("int".equals(type)) {
                editor.putInt(key, value.getAsInt());
            } else if ("long".equals(type)) {
                editor.putLong(key, value.getAsLong());
            } else if ("float".equals(type)) {
                editor.putFloat(key, value.getAsFloat());
            } else if ("set".equals(type)) {
                Set<String> set = new HashSet<String>();
                for (JsonElement s : value.getAsJsonArray()) {
                    set.add(s.getAsString());
                }
                editor.putStringSet(key, set);
            } else {
                editor.putString(key, value.getAsString());
            }
        }
        editor.commit();
    }

    private static void publish(OnProgressUpdateListener listener, int progress, int total) {
        if (listener != null) {
            listener.onProgressUpdate(progress, total);
        }
    }
}
