package app.windowlayout;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.KClass;

/**
 * Backs a proxy of java.util.function.Consumer loaded by another class loader: accept(value) hands
 * a value of the expected class to the callback; equals, hashCode and toString answer for the proxy
 * itself.
 */
public final class ConsumerHandler implements InvocationHandler {
    private final KClass classToken;
    private final Function1 callback;

    public ConsumerHandler(KClass classToken, Function1 callback) {
        this.classToken = classToken;
        this.callback = callback;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        int count = args == null ? 0 : args.length;
        if (name.equals("accept") && count == 1) {
            // A value of another class is a caller's error and fails like a bad cast.
            if (!classToken.isInstance(args[0])) {
                throw new ClassCastException("Value cannot be cast to " + classToken.getQualifiedName());
            }
            callback.invoke(args[0]);
            return null;
        }
        if (name.equals("equals") && count == 1) {
            return proxy == args[0];
        }
        if (name.equals("hashCode") && count == 0) {
            return callback.hashCode();
        }
        if (name.equals("toString") && count == 0) {
            return callback.toString();
        }
        throw new UnsupportedOperationException("Unexpected method call object:" + name);
    }
}
