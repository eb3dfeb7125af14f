/*
 * Provides reflection helpers that find the foreground Activity and list or read an object's
 * fields. getFields starts at the object's class and moves up through its superclasses, stopping
 * at any class named in skipTypes. It then passes the collected fields through filterFields or
 * filterNonStringFields, depending on a flag. getCurrentActivity reads the internal activity
 * records of android.app.ActivityThread. skipTypes and messageQueueTypes are built once, when the
 * class initializes, and are shared by isSkippedClass and shouldSkip. Most listed reflection
 * failures are swallowed and become null or an empty result.
 */
package p.haeg.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.MessageQueue;
import android.os.Trace;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class ActivityTracker {

    /**
     * Exact class names at which getFields stops. A subclass of View is not matched itself, but
     * the walk ends when it reaches View, and View's own fields are not collected.
     */
    public static final Set<String> skipTypes = getDefaultSkipTypes();
    /**
     * The names that shouldSkip matches.
     */
    public static final Set<String> messageQueueTypes = getMessageQueueTypes();

    /**
     * Checked once, when the class initializes.
     */
    public static final boolean appCompatPresent = CommonUtils.isClassAvailable("androidx.appcompat.app.AppCompatActivity");

    /**
     * Builds a new mutable set on each call.
     */
    public static Set<String> getDefaultSkipTypes() {
        Set<String> rvr = new HashSet<>();
        rvr.add(View.class.getName());
        rvr.add(TelephonyManager.class.getName());
        rvr.add(Intent.class.getName());
        rvr.add(Method.class.getName());
        rvr.add(Logger.class.getName());
        rvr.add(Trace.class.getName());
        rvr.add(Sensor.class.getName());
        return rvr;
    }

    // Reads ActivityThread's internal activity records and returns the first one that is not paused
    public static Activity getCurrentActivity() {
        // Returns null if the map is missing, if no record is unpaused, or if any of the caught
        // reflection errors occurs. A record that lacks the "paused" or "activity" field ends the
        // whole search with null instead of moving on to the next record.
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThreadClass.getMethod("currentActivityThread");
            // The method is static, so it is invoked with no receiver.
            Object currentActivityThread = currentActivityThreadMethod.invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            // The field is not public, so reading it requires setAccessible.
            activitiesField.setAccessible(true);
            Map<?, ?> activities = (Map<?, ?>) activitiesField.get(currentActivityThread);

            if (activities == null) {
                return null;
            }

            // Records are visited in the map's own iteration order, so "first unpaused" depends on
            // that order.
            for (Object activityRecord : activities.values()) {
                Class<?> activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityRecord);
                    return activity;
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException |
                 OutOfMemoryError | NoSuchFieldException ignored) {
        }
        return null;
    }


    public static boolean isContextOrActivity(Object data) {
        // The && short-circuits, so the AppCompatActivity instanceof check runs only when that
        // class was found on the classpath.
        return data instanceof Context || appCompatPresent && data instanceof AppCompatActivity;
    }

    /**
     * Looks only in the object's own class, not its superclasses. It returns null when the field
     * is missing, when its value is null (isInstance(null) is false), or when the value is not of
     * the requested type. For example, a field holding a HashMap, read with Map.class, is returned
     * cast to Map.
     */
    public static <T> T getFieldValue(Object data, String fieldName, Class<T> type) {
        try {
            Class<?> clazz = data.getClass();
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            Object value = field.get(data);
            if (type.isInstance(value)) {
                return type.cast(value);
            }
        } catch (IllegalAccessException | NoSuchFieldException | TypeNotPresentException e) {
            p.haeg.ads.Logger.ignoreException(e);
        }
        return null;
    }

    // Collects declared fields of the object's class and up to five superclasses
    public static Field[] getFields(Object object, boolean filterEventsFromSdk, boolean skipContexts) {
        // A null object returns an empty array. When skipContexts is set, so does a Context or
        // AppCompatActivity.
        if (object == null || skipContexts && isContextOrActivity(object)) {
            return new Field[0];
        }
        List<Field> fields = new ArrayList<>();
        Class<?> clazz = object.getClass();
        int countClass = 0;

        // countClass runs from 0 to 5 before the check fails, so at most six classes are read: the
        // object's own class plus five ancestors.
        while (true) {
            try {
                // A skipped class ends the walk before its fields are added. Passing Object leaves
                // clazz null on the next pass.
                if (clazz == null || countClass > 5 || isSkippedClass(clazz))
                    break;
                Field[] classFields = clazz.getDeclaredFields();
                fields.addAll(Arrays.asList(classFields));
                clazz = clazz.getSuperclass();
                countClass++;
            } catch (NoClassDefFoundError | OutOfMemoryError ignored) {
                break;
            }
        }

        if (filterEventsFromSdk) {
            return filterFields(fields);
        } else {
            return filterNonStringFields(fields);
        }
    }

    /**
     * clazz must be non-null on entry. The search tries each superclass in turn and returns null
     * once it passes Object. An OutOfMemoryError also moves the search to the superclass.
     */
    public static Field findField(Class<?> clazz, String targetField) {
        while (true) {
            try {
                return clazz.getDeclaredField(targetField);
            } catch (NoSuchFieldException | OutOfMemoryError ignored) {
                clazz = clazz.getSuperclass();
                if (clazz == null) {
                    return null;
                }
            }
        }
    }

    public static Set<String> getMessageQueueTypes() {
        Set<String> rvr = new HashSet<>();
        rvr.add(MessageQueue.class.getName());
        return rvr;
    }


    /**
     * Keeps the input order. A field is dropped if CommonUtils reports its type as primitive-like
     * or reports it as an SDK field.
     */
    public static Field[] filterFields(List<Field> fields) {
        List<Field> filteredFields = new ArrayList<>();
        for (Field field : fields) {
            if (!CommonUtils.isPrimitiveLike(field.getType()) && !CommonUtils.isSdkField(field)) {
                filteredFields.add(field);
            }
        }
        return filteredFields.toArray(new Field[filteredFields.size()]);
    }

    /**
     * Drops a field when isDifferentPrimitive(type, String.class) holds or when CommonUtils marks
     * it as an SDK field.
     */
    public static Field[] filterNonStringFields(List<Field> fields) {
        List<Field> filteredFields = new ArrayList<>();
        for (Field field : fields) {
            if (!(CommonUtils.isDifferentPrimitive(field.getType(), String.class)) && !CommonUtils.isSdkField(field)) {
                filteredFields.add(field);
            }
        }
        return filteredFields.toArray(new Field[filteredFields.size()]);
    }

    /**
     * Compares simple names only, so types with the same simple name in different packages both
     * match. Only this class's declared fields are searched, and the first match in
     * getDeclaredFields order wins.
     */
    public static Field findFieldByTypeName(Class<?> objectClazz, String fieldTypeName) {
        for (Field field : objectClazz.getDeclaredFields()) {
            if (TextUtils.equals(field.getType().getSimpleName(), fieldTypeName)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Message queues are never walked into.
     */
    public static boolean shouldSkip(Object object) {
        // The class name must match exactly. A null object returns false.
        return object != null && messageQueueTypes.contains(object.getClass().getName());
    }

    public static boolean isSkippedClass(Class<?> clazz) {
        // Treats null as skipped, which also ends the superclass walk in getFields.
        return clazz == null || skipTypes.contains(clazz.getName());
    }

    public static boolean getFieldLevel(int value) {
        // True for any positive value. Zero and negative values give false.
        return value > 0;
    }

    /**
     * Returns null both when an error is caught and when the field holds null, so callers cannot
     * tell the two apart.
     */
    public static Object getFieldValue(Object object, Field field) {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException | OutOfMemoryError | TypeNotPresentException e) {
            return null;
        }
    }
}
