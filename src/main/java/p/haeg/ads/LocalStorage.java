/*
 * Persists small values in the app-private "com_geoedge_storage" SharedPreferences file and reads
 * and writes files under a GEFiles folder in the app's files directory. The constructor fills
 * static fields (prefs, a single shared editor, the folder path) that every instance then uses.
 * getInstance lazily builds the first instance through Builder and fetches the ConfigManager
 * alongside it. putStringSync commits synchronously, while the other setters apply asynchronously.
 * JSON values go through Gson, and failures are logged or reported rather than thrown.
 */
package p.haeg.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

/**
 * Lightweight key-value store backed by SharedPreferences,
 * with access to files kept in the app's files directory.
 */
public class LocalStorage {

    /**
     * Stays null until getInstance first runs; peekInstance returns it without creating one.
     */
    public static LocalStorage instance;
    public static SharedPreferences prefs;
    /**
     * One editor is shared by all writers, so pending edits from any caller go out with the next
     * apply or commit.
     */
    public static SharedPreferences.Editor editor;
    public static String filesDirPath;
    public static ConfigManager config;

    /**
     * Each construction overwrites the static fields, so the most recent context's preferences
     * serve every instance.
     */
    public LocalStorage(Context context) {
        prefs = context.getSharedPreferences("com_geoedge_storage", Context.MODE_PRIVATE);
        editor = prefs.edit();
        filesDirPath = context.getFilesDir() + "/GEFiles";
    }

    /**
     * Only the first call uses its context; later calls return the existing instance and ignore
     * the argument.
     */
    public static LocalStorage getInstance(Context context) {

        if (instance == null) {
            instance = new Builder(context)
                    .build();
            config = ConfigManager.getInstance(context);
        }

        return instance;
    }

    /**
     * Stays null until getInstance has created the instance.
     */
    public static ConfigManager getConfig() {
        return config;
    }

    public void putStringSync(String key, String string) {
        // commit() blocks until the value is written, unlike apply() in the other setters.
        editor.putString(key, string).commit();
    }

    public void putBoolean(String key, boolean b) {
        editor.putBoolean(key, b).apply();
    }

    public void remove(String key) {
        editor.remove(key).apply();
    }

    public void putString(String key, String string) {
        editor.putString(key, string).apply();
    }

    public void putLong(String key, long l) {
        editor.putLong(key, l).apply();
    }

    /**
     * filePath is taken relative to the GEFiles folder. Any exception is reported as
     * FILE_CORRUPTED with the full path and then yields "", so callers see the same result for an
     * empty file as for a failed read.
     */
    public String readFile(String filePath) {
        try {
            return FileUtils.readFile(filesDirPath, filePath);
        } catch (Exception e) {
            final String errorMessage = "Couldn't read local file: '" + filesDirPath + "/" + filePath + "'\n" + e.getMessage();
            AdRequestHelper.showAd(ErrorType.FILE_CORRUPTED, errorMessage);
            Logger.log(e);
            return "";
        }
    }

    public static LocalStorage peekInstance() {
        return instance;
    }

    public static class Builder {
        public final WeakReference<Context> contextRef;

        public Builder(Context context) {
            // A null context is rejected up front, and only the application context is kept, so no
            // Activity is retained.
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            contextRef = new WeakReference<>(context.getApplicationContext());
        }

        public LocalStorage build() {
            return new LocalStorage(contextRef.get());
        }

    }

    public <T> void putJson(String key, T value, Type typeOfInput) {
        try {
            // Android treats putString with a null value as removing the key.
            if (value == null) {
                editor.putString(key, null).apply();
            } else {
                final Gson gson = new GsonBuilder().create();
                // typeOfInput lets Gson serialize generic values by their declared type.
                final String json = gson.toJson(value, typeOfInput);
                putString(key, json);
            }
        } catch (JsonIOException e) {
            Logger.log(e);
        }
    }

    /**
     * The elements are written by their runtime type; getObject reads them back as the caller's
     * element class.
     */
    public <I> void putEnvelope(String key, RangeStack<I> value) {
        try {
            final Type type = RangeStack.class;
            putJson(key, value, type);
        } catch (RuntimeException e) {
            Logger.log(e);
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void removeKeys(String... keys) {
        // An empty key list returns without calling apply; otherwise every removal is batched into
        // a single apply.
        if (keys.length < 1) return;
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * Builds the type RangeStack<clazz> so elements deserialize as the caller's class; for
     * example, getObject("k", Foo.class) reads a RangeStack<Foo>. A missing key, or any runtime
     * failure, leaves the result as an empty RangeStack.
     */
    public <T> RangeStack<T> getObject(final String key, Class<T> clazz) {
        RangeStack<T> internalFeaturesEnvelope = new RangeStack<>();
        try {
            try {
                final Gson gson = new GsonBuilder().create();
                final String json = prefs.getString(key, null);
                if (json == null) return internalFeaturesEnvelope;
                final Type type = $Gson$Types.newParameterizedTypeWithOwner(null, RangeStack.class, clazz);
                internalFeaturesEnvelope = gson.fromJson(json, type);
            } catch (JsonSyntaxException | JsonIOException e) {
                final Gson gson = new GsonBuilder().create();
                final String json = prefs.getString(key, null);
                if (json == null) return internalFeaturesEnvelope;
                final Type type = $Gson$Types.newParameterizedTypeWithOwner(null, RangeStack.class, clazz);
                internalFeaturesEnvelope = gson.fromJson(json, type);
            }
        } catch (RuntimeException e) {
            // Runtime failures are logged and also reported as DEBUG with the full stack trace.
            Logger.log(e);
            AdRequestHelper.showAd(ErrorType.DEBUG, CommonUtils.stackTraceToString(e));
        }

        return internalFeaturesEnvelope;
    }

    public boolean hasKey(String key) {
        return prefs.contains(key);
    }

    public void storeFile(String ruleId, String responseBody, String existsKey, String lastModifiedKey) {
        // Both flags change only when the write succeeds: existsKey becomes true and
        // lastModifiedKey gets the current epoch milliseconds. A failed write leaves both
        // unchanged.
        if (FileUtils.writeFile(filesDirPath, responseBody, ruleId)) {
            putBoolean(existsKey, true);
            putLong(lastModifiedKey, System.currentTimeMillis());
        }
    }
}
