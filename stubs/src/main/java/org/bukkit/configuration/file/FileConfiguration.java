// Bukkit stand-in: a YAML tree read by dotted paths such as "auto-clean.enabled".
package org.bukkit.configuration.file;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public abstract class FileConfiguration {
    protected Map<String, Object> root = new LinkedHashMap<>();

    private Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            node = node instanceof Map<?, ?> map ? map.get(key) : null;
        }
        return node;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    public int getInt(String path) {
        return get(path) instanceof Number number ? number.intValue() : 0;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    private List<?> getList(String path) {
        return get(path) instanceof List<?> values ? values : List.of();
    }

    /**
     * Turns every element into text, where Bukkit keeps only strings and primitive wrappers.
     */
    public List<String> getStringList(String path) {
        return getList(path).stream().map(String::valueOf).collect(Collectors.toList());
    }

    public List<Integer> getIntegerList(String path) {
        return getList(path).stream().filter(Number.class::isInstance).map(value -> ((Number) value).intValue())
            .collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        Map<String, Object> node = root;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            node = (Map<String, Object>) node.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
        }
        // A null value is stored, where Bukkit removes the key.
        node.put(keys[keys.length - 1], value);
    }
}
