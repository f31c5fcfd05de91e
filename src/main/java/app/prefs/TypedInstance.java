/*
 * Builds placeholder objects by reflection and fills the null fields of object graphs with them.
 * createDefault picks an empty or zero value by type and, for other classes, calls a constructor
 * with recursively defaulted arguments through newInstanceOf, matching parameters with boxedType
 * when no exact constructor exists. fillFields walks an object's own fields, assigning such
 * defaults where they are null and descending into collections, arrays and nested objects, with
 * isBeanClass deciding which classes it treats as plain objects. A TypedInstance pairs a built
 * value with its class; equality, hashing and text come from the value alone.
 */
package app.prefs;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public final class TypedInstance {
    public final Class type;
    public final Object value;

    public TypedInstance(Class type, Object value) {
        this.type = type;
        this.value = value;
    }

    /**
     * Builds an empty or zero default: a zero-length array, an ArrayList, HashSet, TreeSet or
     * LinkedList, a HashMap or TreeMap (whichever the type accepts), zero, false, the zero char or
     * an empty string; other classes are constructed with defaulted arguments. Boxed and primitive
     * forms share a branch and the result is always boxed, so int gives Integer 0.
     */
    public static Object createDefault(Class type) throws ReflectionException {
        boolean array = type.isArray();
        Object result = null;
        if (array) {
            Class componentType = type.getComponentType();
            if (componentType != null) {
                result = Array.newInstance(componentType, 0);
            }
        } else if (Collection.class.isAssignableFrom(type)) {
            // Checks run from ArrayList to LinkedList, so Collection and List get ArrayList, Set
            // gets HashSet, SortedSet gets TreeSet, and types none of the first three fit, such as
            // Queue or Deque, get LinkedList.
            result = type.isAssignableFrom(ArrayList.class) ? new ArrayList<>()
                    : type.isAssignableFrom(HashSet.class) ? new HashSet<>()
                    : type.isAssignableFrom(TreeSet.class) ? new TreeSet<>() : new LinkedList<>();
        } else if (!type.equals(Byte.class) && !type.equals(byte.class)) {
            if (Map.class.isAssignableFrom(type)) {
                // Map and other supertypes of HashMap get HashMap; SortedMap and any other Map
                // type HashMap does not satisfy get TreeMap.
                result = type.isAssignableFrom(HashMap.class) ? new HashMap<>() : new TreeMap<>();
            } else if (!type.equals(Short.class) && !type.equals(short.class)) {
                if (!type.equals(Integer.class) && !type.equals(int.class)) {
                    if (!type.equals(Long.class) && !type.equals(long.class)) {
                        if (!type.equals(Boolean.class) && !type.equals(boolean.class)) {
                            if (!type.equals(Double.class) && !type.equals(double.class)) {
                                if (!type.equals(Float.class) && !type.equals(float.class)) {
                                    if (type.equals(String.class)) {
                                        result = "";
                                    } else if (type.equals(Character.class) || type.equals(char.class)) {
                                        result = '\0';
                                    } else if (isBeanClass(type)) {
                                        // Uses the first declared constructor.
                                        // getDeclaredConstructors has no defined order, so which
                                        // constructor is first is not fixed. An interface has none.
                                        if (type.getDeclaredConstructors().length == 0) {
                                            throw new ReflectionException("no constructor in " + type.getName());
                                        }
                                        // Example: a sole constructor (int, String) gives args {0,
                                        // ""} and argTypes {Integer, String}.
                                        Class[] paramTypes = type.getDeclaredConstructors()[0].getParameterTypes();
                                        int length = paramTypes.length;
                                        Object[] args = new Object[length];
                                        for (int i = 0; i < paramTypes.length; i++) {
                                            args[i] = createDefault(paramTypes[i]);
                                        }
                                        Class[] argTypes = new Class[length];
                                        int i = 0;
                                        while (true) {
                                            // FileUtils.class stands in for the type of a null argument.
                                            Class argType = FileUtils.class;
                                            if (i >= length) {
                                                break;
                                            }
                                            Object arg = args[i];
                                            if (arg != null) {
                                                argType = arg.getClass();
                                            }
                                            argTypes[i] = argType;
                                            i++;
                                        }
                                        TypedInstance instance;
                                        try {
                                            // getDeclaredConstructor matches types exactly, so in
                                            // the example (int, String) is not found for {Integer,
                                            // String} and control moves to the catch.
                                            instance = newInstanceOf(type.getDeclaredConstructor(argTypes), args);
                                        } catch (NoSuchMethodException noSuchMethod) {
                                            // No exact match: take the first constructor whose parameters accept the arguments.
                                            l2: for (Constructor constructor : type.getDeclaredConstructors()) {
                                                Class[] ctorParamTypes = constructor.getParameterTypes();
                                                // Only constructors with as many parameters as
                                                // arguments are tried; continue l2 moves on to the
                                                // next constructor at the first mismatch.
                                                if (ctorParamTypes.length == length) {
                                                    for (int j = 0; j < length; j++) {
                                                        // Both sides are boxed before comparing, so int
                                                        // accepts Integer, and a placeholder-typed null
                                                        // argument matches any parameter; in the example the
                                                        // (int, String) constructor is chosen here.
                                                        if (argTypes[j] != FileUtils.class
                                                                && !boxedType(ctorParamTypes[j]).isAssignableFrom(boxedType(argTypes[j]))) {
                                                            continue l2;
                                                        }
                                                    }
                                                    instance = newInstanceOf(constructor, args);
                                                    return instance.value;
                                                }
                                            }
                                            // When no constructor fits, the original lookup
                                            // failure is wrapped and thrown.
                                            throw new ReflectionException(noSuchMethod);
                                        }
                                        return instance.value;
                                    }
                                } else {
                                    result = 0.0F;
                                }
                            } else {
                                result = 0.0;
                            }
                        } else {
                            result = Boolean.FALSE;
                        }
                    } else {
                        result = 0L;
                    }
                } else {
                    result = 0;
                }
            } else {
                result = (short) 0;
            }
        } else {
            result = (byte) 0;
        }
        return result;
    }

    /**
     * Records the raw class of the given type with the value; a type that is not a Class after
     * unwrapping leaves the recorded type null.
     */
    public static TypedInstance wrap(Class clazz, Object value) {
        Type type = clazz;
        if (type instanceof ParameterizedType) {
            type = ((ParameterizedType) type).getRawType();
        }
        if (!(type instanceof Class)) {
            clazz = null;
            type = null;
        }
        return new TypedInstance((Class) type, value);
    }

    public static TypedInstance newInstanceOf(Constructor constructor, Object... args) throws ReflectionException {
        try {
            Class declaringClass = constructor.getDeclaringClass();
            // Accessibility is forced only when the constructor or its class is not public and not
            // already accessible; a public constructor of a public class is called as it is.
            if ((!Modifier.isPublic(constructor.getModifiers())
                    || !Modifier.isPublic(constructor.getDeclaringClass().getModifiers()))
                    && !constructor.isAccessible()) {
                constructor.setAccessible(true);
            }
            return wrap(declaringClass, constructor.newInstance(args));
        } catch (Exception exception) {
            // Every failure, including an exception thrown by the constructor body or an attempt
            // on an abstract class, surfaces as ReflectionException.
            throw new ReflectionException(exception);
        }
    }

    // Recursively replaces null non-primitive fields with default instances.
    public static void fillFields(Object target) throws ReflectionException {
        // Only fields declared on the runtime class are visited, so inherited fields are left as
        // they are. Static, final and primitive fields are skipped, and so are the fields of the
        // platform's own java.* classes.
        Class clazz = target.getClass();
        // The java. prefix test also stops descent into boxed types that isBeanClass accepts, such
        // as Short and Character. A null target throws NullPointerException at getClass.
        if (!clazz.equals(Object.class) && isBeanClass(clazz) && !clazz.getName().startsWith("java.")) {
            for (Field field : target.getClass().getDeclaredFields()) {
                Class fieldType = field.getType();
                if (fieldType != null && !fieldType.isPrimitive()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                        // Makes private and protected fields readable and writable for the get and
                        // set below.
                        field.setAccessible(true);
                        Object current;
                        try {
                            current = field.get(target);
                        } catch (IllegalAccessException exception) {
                            throw new ReflectionException(exception);
                        }
                        if (current == null) {
                            // An interface field type other than a collection or map has no
                            // constructor, so createDefault throws ReflectionException here.
                            Object fresh = createDefault(fieldType);
                            // The default is filled before assignment, so target never holds a
                            // half-filled child. A default of the target's own class is left
                            // unfilled, or each would make another without end.
                            if (!fieldType.equals(clazz)) {
                                fillFields(fresh);
                            }
                            try {
                                field.set(target, fresh);
                            } catch (IllegalAccessException exception) {
                                throw new ReflectionException(exception);
                            }
                        } else if (Collection.class.isAssignableFrom(fieldType)) {
                            for (Object element : (Collection) current) {
                                if (element != null) {
                                    fillFields(element);
                                }
                            }
                        } else if (fieldType.isArray()) {
                            // Array.get boxes primitive elements, and fillFields does nothing for
                            // those boxed java. classes.
                            int length = Array.getLength(current);
                            for (int i = 0; i < length; i++) {
                                Object element = Array.get(current, i);
                                if (element != null) {
                                    fillFields(element);
                                }
                            }
                        } else if (isBeanClass(fieldType)) {
                            // Non-null String, boxed-number, Boolean and Map fields are left as
                            // they are; only bean-typed values are descended into.
                            fillFields(current);
                        }
                    }
                }
            }
        }
    }

    /**
     * Treats a class as a plain object unless it is an array, Collection, Map, String, Byte,
     * Integer, Long, Boolean, Double or Float; Short, Character, primitives and interfaces
     * therefore count as beans, and null gives false.
     */
    public static boolean isBeanClass(Class clazz) {
        if (clazz == null) {
            return false;
        }
        return !clazz.isArray() && !Collection.class.isAssignableFrom(clazz) && !clazz.equals(Byte.class)
                && !Map.class.isAssignableFrom(clazz) && !clazz.equals(Integer.class) && !clazz.equals(Long.class)
                && !clazz.equals(Boolean.class) && !clazz.equals(Double.class) && !clazz.equals(Float.class)
                && !clazz.equals(String.class);
    }

    public static Class boxedType(Class clazz) {
        if (clazz == null) {
            return null;
        }
        // Maps each primitive, void included, to its wrapper so isAssignableFrom can compare
        // primitive parameters with boxed argument classes; other classes and null pass through.
        if (clazz.isPrimitive()) {
            if (boolean.class == clazz) {
                return Boolean.class;
            }
            if (int.class == clazz) {
                return Integer.class;
            }
            if (long.class == clazz) {
                return Long.class;
            }
            if (short.class == clazz) {
                return Short.class;
            }
            if (byte.class == clazz) {
                return Byte.class;
            }
            if (double.class == clazz) {
                return Double.class;
            }
            if (float.class == clazz) {
                return Float.class;
            }
            if (char.class == clazz) {
                return Character.class;
            }
            if (void.class == clazz) {
                clazz = Void.class;
            }
        }
        return clazz;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof TypedInstance) {
            Object otherValue = ((TypedInstance) o).value;
            // Only value is compared, so instances with different recorded types but equal values
            // are equal, matching hashCode; value must be non-null or these methods throw
            // NullPointerException.
            return this.value.equals(otherValue);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return value.hashCode();
    }

    @Override
    public final String toString() {
        return value.toString();
    }
}
