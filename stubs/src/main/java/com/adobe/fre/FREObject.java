// Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre), which no registry serves.
package com.adobe.fre;

import java.util.HashMap;
import java.util.Map;

/** An ActionScript value: a string, number or boolean, or an object with named properties. */
public class FREObject {
    private final Object value;
    private final Map<String, FREObject> properties;

    FREObject(Object value, Map<String, FREObject> properties) {
        this.value = value;
        this.properties = properties;
    }

    /**
     * This stub never checks the calling thread, so nothing here throws FREWrongThreadException,
     * unlike the AIR runtime, which throws it when an FREObject is made or used off the runtime's
     * thread.
     */
    public static FREObject newObject(boolean value) throws FREWrongThreadException {
        return new FREObject(value, null);
    }

    public static FREObject newObject(double value) throws FREWrongThreadException {
        return new FREObject(value, null);
    }

    public static FREObject newObject(int value) throws FREWrongThreadException {
        return new FREObject(value, null);
    }

    public static FREObject newObject(String value) throws FREWrongThreadException {
        return new FREObject(value, null);
    }

    /** A new ActionScript object; this stand-in knows only the dynamic class "Object". */
    public static FREObject newObject(String className, FREObject[] constructorArgs)
            throws FRETypeMismatchException, FREInvalidObjectException, FREASErrorException, FRENoSuchNameException,
            FREWrongThreadException {
        if (!"Object".equals(className)) {
            throw new FRENoSuchNameException("No class " + className);
        }
        return new FREObject(null, new HashMap<>());
    }

    /** The property's value, or null where the object has none (ActionScript's undefined or null). */
    public FREObject getProperty(String name) throws FRETypeMismatchException, FREInvalidObjectException,
            FREASErrorException, FRENoSuchNameException, FREWrongThreadException {
        return object().get(name);
    }

    public void setProperty(String name, FREObject value) throws FRETypeMismatchException, FREInvalidObjectException,
            FREASErrorException, FRENoSuchNameException, FREWrongThreadException {
        object().put(name, value);
    }

    public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return as(Number.class).intValue();
    }

    public double getAsDouble() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return as(Number.class).doubleValue();
    }

    public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return as(Boolean.class);
    }

    public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return as(String.class);
    }

    @Override
    public String toString() {
        return properties != null ? properties.toString() : String.valueOf(value);
    }

    private Map<String, FREObject> object() throws FRETypeMismatchException {
        if (properties == null) {
            throw new FRETypeMismatchException(value + " is not an object");
        }
        return properties;
    }

    private <T> T as(Class<T> type) throws FRETypeMismatchException {
        if (!type.isInstance(value)) {
            throw new FRETypeMismatchException(this + " is not a " + type.getSimpleName());
        }
        return type.cast(value);
    }
}
