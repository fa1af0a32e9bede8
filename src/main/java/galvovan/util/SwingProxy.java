/*
 * A proxy over an object's public interfaces that runs each call on the thread its implementing method names with
 * SwingProxyThread: onEDT = true on the event thread (later, when called from another thread, so a modal
 * dialog shown there does not block the caller), onEDT = false on a new thread when called on the event
 * thread. Calls already on the right thread, and unmarked methods, run directly.
 */
package galvovan.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

public final class SwingProxy implements InvocationHandler {

    private final Object target;

    private SwingProxy(Object target) {
        this.target = target;
    }

    @SuppressWarnings("unchecked")
    public static <T> T newSwingProxy(T target) {
        Set<Class<?>> interfaces = new LinkedHashSet<>();
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                if (Modifier.isPublic(i.getModifiers())) {
                    interfaces.add(i);
                }
            }
        }
        return (T) Proxy.newProxyInstance(target.getClass().getClassLoader(),
                interfaces.toArray(new Class<?>[0]), new SwingProxy(target));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Method implementation = target.getClass().getMethod(method.getName(), method.getParameterTypes());
        SwingProxyThread mark = implementation.getAnnotation(SwingProxyThread.class);
        if (mark == null || mark.onEDT() == SwingUtilities.isEventDispatchThread()) {
            return call(method, args);
        }
        if (method.getReturnType() == void.class) {
            Runnable task = () -> {
                try {
                    call(method, args);
                } catch (RuntimeException ex) {
                    throw ex;
                } catch (Exception ex) {
                    throw new IllegalStateException(ex);
                }
            };
            start(mark.onEDT(), task);
            return null;
        }
        // a call with a result waits for it
        FutureTask<Object> task = new FutureTask<>(() -> call(method, args));
        start(mark.onEDT(), task);
        try {
            return task.get();
        } catch (ExecutionException ex) {
            throw ex.getCause();
        }
    }

    private static void start(boolean onEDT, Runnable task) {
        if (onEDT) {
            SwingUtilities.invokeLater(task);
        } else {
            new Thread(task, "SwingProxy").start();
        }
    }

    private Object call(Method method, Object[] args) throws Exception {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException ex) {
            if (ex.getCause() instanceof Exception) {
                throw (Exception) ex.getCause();
            }
            throw (Error) ex.getCause();
        }
    }
}
