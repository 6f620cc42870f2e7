package com.daldator.rotatris.controllers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Records the calls made on a listener interface: for each method, the last argument of every call. */
final class Recorder {
    private final Map<String, List<Object>> calls = new HashMap<>();

    <T> T as(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? 0 : "Recorder";
            }
            synchronized (this) {
                calls.computeIfAbsent(m.getName(), k -> new ArrayList<>()).add(args == null ? null : args[args.length - 1]);
            }
            return null;
        }));
    }

    /** The last argument of every call of the named method, in call order. */
    synchronized List<Object> of(String method) {
        return new ArrayList<>(calls.getOrDefault(method, List.of()));
    }

    int count(String method) {
        return of(method).size();
    }

    synchronized void clear() {
        calls.clear();
    }
}
