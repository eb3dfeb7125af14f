/*
 * Static helpers shared across the SDK: thread dispatch through the main Looper or TaskExecutor,
 * MD5 hex digests, class and SDK availability checks, a random chance test, reflection checks
 * against a fixed set of value-like classes, bounded substrings, URL extraction from text or JSON,
 * and Android activity and process checks. The class keeps no state beyond two static constants,
 * CLASS_SET and URL_PATTERN, which are built once when the class loads.
 */
package p.haeg.ads;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CommonUtils {

    /**
     * Lookups go by exact Class, so subclasses and unlisted array shapes, such as char[] or
     * Long[][][], do not match.
     */
    public final static Set<Class<?>> CLASS_SET = createPrimitiveClassSet();

    /**
     * Case-insensitive. A match starts at one of the listed schemes, followed by a colon and one
     * or more // or \\ separators, and runs over the allowed character class until the first
     * character outside it.
     */
    public static final Pattern URL_PATTERN = Pattern.compile("((https?|ftp|gopher|telnet|file|Unsure|http):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)", Pattern.CASE_INSENSITIVE);

    /**
     * On the main thread the runnable runs inline right away, and any Exception is logged instead
     * of thrown; on any other thread the runnable is handed to TaskExecutor.
     */
    public static void runOnBackground(Runnable runnable) {
        if (CommonUtils.isMainThread()) {
            try {
                runnable.run();
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        } else {
            TaskExecutor.getInstance().execute(runnable);
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        // Posts even when already on the main thread, so the runnable runs on a later loop turn
        // and never inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns negative bytes into 0..255, and the loop pads each value
                // to two digits. Byte 0x0A therefore becomes "0a" rather than "a", and the 16-byte
                // digest gives 32 hex characters.
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & aMessageDigest));
                while (h.length() < 2)
                    h.insert(0, "0");
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * When the class is found, Class.forName also initializes it, so its static initializers run
     * during this call.
     */
    public static boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * A network the app's config does not list, or lists without a value, counts as enabled.
     */
    public static boolean isSdkEnabled(Map<AdSdk, Boolean> networksConfig, AdSdk adSdk) {
        if (networksConfig == null) {
            return true;
        }
        Boolean enabled = networksConfig.get(adSdk);
        return enabled == null || enabled;
    }

    public static boolean isMainThread() {
        // API 23 and later ask the main Looper directly; older versions compare the current thread
        // with the Looper's thread.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Looper.getMainLooper().isCurrentThread() : Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public static void runDelayed(Runnable runnable, long delayInMillis) {
        TaskExecutor.getInstance().executeDelayed(runnable, delayInMillis);
    }

    public static boolean chance(Double chance) {
        // nextFloat returns a value in [0, 1). A chance of 0.25 therefore returns true about a
        // quarter of the time, 1.0 or more always returns true, and a negative value never does. A
        // null argument fails on unboxing.
        return ((float) new Random().nextFloat()) <= chance;
    }

    public static String stackTraceToString(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * actualClass matters only for the equality test. For a requested int.class and an actual
     * Integer.class, the classes differ and int.class is in CLASS_SET, so the result is true.
     */
    public static boolean isDifferentPrimitive(Class<?> requestedClass, Class<?> actualClass) {
        if (requestedClass == actualClass) return false;
        return isPrimitiveLike(requestedClass);
    }

    public static boolean isPrimitiveLike(Class<?> clazz) {
        return CLASS_SET.contains(clazz);
    }

    public static boolean isPrimitiveLike(Object obj) {
        // Also counts any enum as primitive-like; obj must not be null.
        return CLASS_SET.contains(obj.getClass()) || obj.getClass().isEnum();
    }

    public static boolean isSdkField(Field field) {
        // Tests the field's declared type, not the class that declares the field; a type with no
        // Package yields false.
        Package pkg = field.getType().getPackage();
        if (pkg != null && pkg.getName() != null) {
            return pkg.getName().startsWith("com.appharbr") || pkg.getName().startsWith("p.haeg.ads");
        }
        return false;
    }

    public static Set<Class<?>> createPrimitiveClassSet() {
        Set<Class<?>> primitiveClasses = new HashSet<>();
        primitiveClasses.add(Boolean[].class);
        primitiveClasses.add(Boolean.class);
        primitiveClasses.add(boolean[].class);
        primitiveClasses.add(boolean.class);
        primitiveClasses.add(Character[].class);
        primitiveClasses.add(Character.class);
        primitiveClasses.add(char.class);
        primitiveClasses.add(Byte[].class);
        primitiveClasses.add(Byte.class);
        primitiveClasses.add(byte[].class);
        primitiveClasses.add(byte.class);
        primitiveClasses.add(Short[].class);
        primitiveClasses.add(Short.class);
        primitiveClasses.add(short[].class);
        primitiveClasses.add(short.class);
        primitiveClasses.add(Integer[].class);
        primitiveClasses.add(Integer.class);
        primitiveClasses.add(int[].class);
        primitiveClasses.add(int.class);
        primitiveClasses.add(Long[].class);
        primitiveClasses.add(Long[][].class);
        primitiveClasses.add(Long.class);
        primitiveClasses.add(long[].class);
        primitiveClasses.add(long.class);
        primitiveClasses.add(Float[].class);
        primitiveClasses.add(Float.class);
        primitiveClasses.add(float[].class);
        primitiveClasses.add(float.class);
        primitiveClasses.add(Double[].class);
        primitiveClasses.add(Double.class);
        primitiveClasses.add(double[].class);
        primitiveClasses.add(double.class);
        primitiveClasses.add(Void.class);
        primitiveClasses.add(void.class);
        primitiveClasses.add(Class.class);
        primitiveClasses.add(Class[].class);
        primitiveClasses.add(String.class);
        primitiveClasses.add(BigInteger.class);
        primitiveClasses.add(BigDecimal.class);
        primitiveClasses.add(AtomicBoolean.class);
        primitiveClasses.add(AtomicInteger.class);
        primitiveClasses.add(AtomicLong.class);
        return primitiveClasses;
    }


    public static String substring(String s, int start, int end) {
        // A null or empty string, or a negative start, returns s unchanged. The end is clamped to
        // the length, so ("abcdef", 0, 5000) gives "abcdef", but start must still not exceed the
        // clamped end.
        if (TextUtils.isEmpty(s) || start < 0) {
            return s;
        }
        return s.substring(
                start,
                Math.min(end, s.length())
        );
    }

    public static Set<String> extractUrls(final String input) {
        // Uses a HashSet, so a URL that appears several times is returned once, in no set order.
        Set<String> allMatches = new HashSet<>();
        final Matcher matcher = URL_PATTERN.matcher(input);
        while (matcher.find()) {
            allMatches.add(matcher.group(0));
        }
        return allMatches;
    }

    public static Set<String> extractUrls(JSONObject json) {

        Set<String> urls = new HashSet<>();

        if (json == null) return urls;

        // Matches each string that JsonUtils.collectStrings gathers from the object and merges all
        // hits into one de-duplicated set.
        for (String value : JsonUtils.collectStrings(json)) {
            final Matcher matcher = URL_PATTERN.matcher(value);
            while (matcher.find()) {
                urls.add(matcher.group(0));
            }
        }
        return urls;
    }

    public static <T> boolean contains(T[] array, T item) {
        return array != null && Arrays.asList(array).contains(item);
    }

    public static <T> boolean containsOrEmpty(T[] array, T item) {
        // A null or empty array counts as matching every item, unlike contains, which returns
        // false for a null array.
        if (array == null || array.length < 1) return true;
        return Arrays.asList(array).contains(item);
    }

    public static boolean finishActivity(WeakReference<Activity> activityReference) {
        if (activityReference != null && activityReference.get() != null && !activityReference.get().isDestroyed()) {
            // The checks are repeated inside the task because the activity can be destroyed or
            // collected before the task runs.
            CommonUtils.runOnBackground(() -> {
                if (activityReference.get() != null && !activityReference.get().isDestroyed()) {
                    activityReference.get().onBackPressed();
                    if (activityReference.get() != null) {
                        activityReference.get().finish();
                        activityReference.clear();
                    }
                }
            });
            // True means the finish was scheduled, not that it has already happened.
            return true;
        }
        return false;
    }

    public static boolean isProcessForeground(Context context, String processName) {
        if (context == null || TextUtils.isEmpty(processName)) {
            return false;
        }
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processList = mActivityManager.getRunningAppProcesses();
        if (processList == null || processList.isEmpty()) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processList) {
            // Only a foreground entry with the given name whose pid matches this process counts,
            // so the answer concerns the calling process itself.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && !TextUtils.isEmpty(process.processName)
                    && process.processName.equals(processName)
                    && process.pid == android.os.Process.myPid()) {
                return true;
            }
        }
        return false;
    }
}
