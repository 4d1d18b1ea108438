// Stand-in for the Bukkit API (stubs/): only what StatBounty calls, written from those calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

/** Nested keyed values addressed by dotted paths such as players.<uuid>.points. */
public class ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * The deep flag is ignored, and only this section's own top-level keys come back; Bukkit with
     * deep set to true also lists nested keys as dotted paths.
     */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(values.keySet());
    }

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        Object child = values.get(path.substring(0, dot));
        return child instanceof ConfigurationSection section ? section.get(path.substring(dot + 1)) : null;
    }

    /** This section's own value at the path, or def when it has none; no defaults are consulted. */
    public Object get(String path, Object def) {
        Object value = get(path);
        return value == null ? def : value;
    }

    /** Sets the value at the path, making the sections on the way; null removes it. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) {
                values.remove(path);
            } else {
                values.put(path, value);
            }
            return;
        }
        String head = path.substring(0, dot);
        if (!(values.get(head) instanceof ConfigurationSection)) {
            if (value == null) {
                return;
            }
            values.put(head, new ConfigurationSection());
        }
        ((ConfigurationSection) values.get(head)).set(path.substring(dot + 1), value);
    }

    /**
     * Defaults are never consulted here; Bukkit's contains(path) is also true when only the
     * defaults have a value at the path.
     */
    public boolean contains(String path) {
        return get(path) != null;
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? def : String.valueOf(value);
    }

    /**
     * A missing value gives 0 here, whereas Bukkit first falls back to the defaults' number at
     * that path.
     */
    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number number ? number.longValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean bool ? bool : def;
    }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            list.forEach(element -> out.add(String.valueOf(element)));
        }
        return out;
    }

    public List<Integer> getIntegerList(String path) {
        List<Integer> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object element : list) {
                if (element instanceof Number number) {
                    out.add(number.intValue());
                } else {
                    try {
                        out.add(Integer.valueOf(String.valueOf(element).trim()));
                    } catch (NumberFormatException ignored) {
                        // Entries that are not numbers are left out.
                    }
                }
            }
        }
        return out;
    }

    public ItemStack getItemStack(String path) {
        return get(path) instanceof ItemStack item ? item : null;
    }

    /** Copies in every key of the defaults that this section lacks, section by section. */
    protected void copyMissing(ConfigurationSection defaults) {
        defaults.values.forEach((key, value) -> {
            Object own = values.get(key);
            if (own instanceof ConfigurationSection section && value instanceof ConfigurationSection defaultSection) {
                section.copyMissing(defaultSection);
            } else if (own == null) {
                values.put(key, copy(value));
            }
        });
    }

    private static Object copy(Object value) {
        if (value instanceof ConfigurationSection section) {
            ConfigurationSection out = new ConfigurationSection();
            out.copyMissing(section);
            return out;
        }
        if (value instanceof ItemStack item) {
            return item.clone();
        }
        return value instanceof List<?> list ? new ArrayList<>(list) : value;
    }

    /** The plain maps and lists that YAML writes; an item becomes its serialized form. */
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        values.forEach((key, value) -> out.put(key, value instanceof ConfigurationSection section ? section.toMap()
                : value instanceof ItemStack item ? item.serialize() : value));
        return out;
    }

    /** Reads what YAML loaded: maps become sections, and a map tagged as an item becomes the item. */
    protected void load(Map<?, ?> map) {
        map.forEach((key, value) -> {
            if (value instanceof Map<?, ?> child && child.containsKey(ItemStack.SERIALIZED_TYPE_KEY)) {
                values.put(String.valueOf(key), ItemStack.deserialize(child));
            } else if (value instanceof Map<?, ?> child) {
                ConfigurationSection section = new ConfigurationSection();
                section.load(child);
                values.put(String.valueOf(key), section);
            } else {
                values.put(String.valueOf(key), value);
            }
        });
    }
}
