// Stand-in for AndroidEventBus (org.simple.eventbus), which no reachable registry serves: keeps the
// registered objects and, on post(event, tag), calls each of their @Subscriber methods whose tag equals
// the post's tag and whose single parameter accepts the event, on the thread the method's mode asks for.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventBus {

    private static final String TAG = "EventBus";
    private static final EventBus DEFAULT = new EventBus();

    private static final Map<Class<?>, Class<?>> BOXES = new HashMap<>();

    static {
        BOXES.put(boolean.class, Boolean.class);
        BOXES.put(byte.class, Byte.class);
        BOXES.put(char.class, Character.class);
        BOXES.put(short.class, Short.class);
        BOXES.put(int.class, Integer.class);
        BOXES.put(long.class, Long.class);
        BOXES.put(float.class, Float.class);
        BOXES.put(double.class, Double.class);
    }

    /** Registered objects, each at most once (compared by identity). */
    private final List<Object> subscribers = new ArrayList<>();
    private Handler mainHandler;

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        if (subscriber != null && indexOf(subscriber) < 0) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        int index = indexOf(subscriber);
        if (index >= 0) {
            subscribers.remove(index);
        }
    }

    public void post(Object event, String tag) {
        if (event == null) {
            return;
        }
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscribers);
        }
        for (Object target : targets) {
            for (Method method : subscriberMethods(target.getClass())) {
                Subscriber annotation = method.getAnnotation(Subscriber.class);
                Class<?> type = method.getParameterTypes()[0];
                Class<?> boxed = type.isPrimitive() ? BOXES.get(type) : type;
                if (annotation.tag().equals(tag) && boxed.isInstance(event)) {
                    deliver(target, method, event, annotation.mode());
                }
            }
        }
    }

    private int indexOf(Object subscriber) {
        for (int i = 0; i < subscribers.size(); i++) {
            if (subscribers.get(i) == subscriber) {
                return i;
            }
        }
        return -1;
    }

    /** The one-parameter @Subscriber methods of the class and its app-level superclasses, overrides once. */
    private static List<Method> subscriberMethods(Class<?> clazz) {
        List<Method> result = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Class<?> c = clazz; c != null && !isFrameworkClass(c.getName()); c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getParameterTypes().length != 1) {
                    continue;
                }
                if (!seen.add(method.getName() + "(" + method.getParameterTypes()[0].getName() + ")")) {
                    continue;
                }
                if (method.isAnnotationPresent(Subscriber.class)) {
                    method.setAccessible(true);
                    result.add(method);
                }
            }
        }
        return result;
    }

    private static boolean isFrameworkClass(String name) {
        return name.startsWith("java.") || name.startsWith("javax.")
                || name.startsWith("android.") || name.startsWith("androidx.");
    }

    private void deliver(final Object target, final Method method, final Object event, ThreadMode mode) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                invoke(target, method, event);
            }
        };
        if (mode == ThreadMode.POST_THREAD) {
            call.run();
        } else if (mode == ThreadMode.ASYNC) {
            Thread thread = new Thread(call, "EventBus-async");
            thread.setDaemon(true);
            thread.start();
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            mainHandler().post(call);
        }
    }

    private synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private void invoke(Object target, Method method, Object event) {
        synchronized (this) {
            // A delivery that waited for another thread is dropped if the receiver left meanwhile.
            if (indexOf(target) < 0) {
                return;
            }
        }
        try {
            method.invoke(target, event);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "subscriber " + method + " failed", e.getCause());
        } catch (IllegalAccessException e) {
            Log.e(TAG, "subscriber " + method + " not callable", e);
        }
    }
}
