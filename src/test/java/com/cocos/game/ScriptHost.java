package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The engine's part, for trying the game's native side by hand: launches AppActivity through its launcher
 * intent, creates the script environment, then makes each call of the file named by -Dcalls (one a line:
 * class, static method, JSON array of arguments) and prints what it returned and what reached the script.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptHost {
    @Test
    public void run() throws Exception {
        Script.start();
        print();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt")))) {
            String[] parts = line.trim().split("\\s+", 3);
            if (parts.length < 2 || parts[0].startsWith("#")) continue;
            JSONArray args = new JSONArray(parts.length > 2 ? parts[2] : "[]");
            Object result;
            try {
                result = call(Class.forName(parts[0]), parts[1], args);
            } catch (InvocationTargetException e) {
                result = "threw " + e.getCause();
            } catch (Throwable e) {
                result = "threw " + e;
            }
            System.out.println("> " + parts[0] + "." + parts[1] + args + " = " + result);
            print();
        }
    }

    /** Calls the public static method with that name and argument count whose types the JSON values convert to. */
    static Object call(Class<?> owner, String name, JSONArray args) throws Exception {
        for (Method method : owner.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(name) || types.length != args.length() || !Modifier.isStatic(method.getModifiers())) continue;
            Object[] values = new Object[types.length];
            try {
                for (int i = 0; i < types.length; i++) {
                    Class<?> type = types[i];
                    if (type == int.class || type == Integer.class) values[i] = args.getInt(i);
                    else if (type == long.class || type == Long.class) values[i] = args.getLong(i);
                    else if (type == float.class || type == Float.class) values[i] = (float) args.getDouble(i);
                    else if (type == double.class || type == Double.class) values[i] = args.getDouble(i);
                    else if (type == boolean.class || type == Boolean.class) values[i] = args.getBoolean(i);
                    else values[i] = args.isNull(i) ? null : args.get(i).toString();
                }
            } catch (JSONException e) {
                continue; // another overload may take these values
            }
            Object result = method.invoke(null, values);
            return method.getReturnType() == void.class ? "(void)" : result;
        }
        throw new NoSuchMethodException(owner.getName() + "." + name + " with " + args.length() + " arguments");
    }

    private static void print() {
        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JsbBridge")) {
            System.out.println("  script <- " + item.msg);
        }
        ShadowLog.clear();
    }
}
