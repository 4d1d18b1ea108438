// Stand-in for the Bukkit API (stubs/): only what StatBounty calls, written from those calls.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

/** Name, lore, enchantments, flags and persistent data of an item. */
public class ItemMeta {
    private String displayName;
    private List<String> lore;
    private final Map<Enchantment, Integer> enchants = new EnumMap<>(Enchantment.class);
    private final Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private final PersistentDataContainer persistentData = new PersistentDataContainer();

    /** Potions get a PotionMeta, items with durability a Damageable, others a plain ItemMeta. */
    public static ItemMeta forType(Material type) {
        if (type == Material.POTION) {
            return new PotionMeta();
        }
        return type.getMaxDurability() > 0 ? new Damageable() : new ItemMeta();
    }

    public static ItemMeta deserialize(Material type, Map<?, ?> values) {
        ItemMeta meta = forType(type);
        meta.load(values);
        return meta;
    }

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    /** A copy of the lore, or null when there is none. */
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(List.of(itemFlags));
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return persistentData;
    }

    /**
     * This stub ignores ignoreLevelRestriction and stores any level, and returns true only when
     * the enchantment was absent; Bukkit refuses a level outside the enchantment's range unless
     * the restriction is ignored, and also returns true when an existing level changes.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return enchants.put(enchantment, level) == null;
    }

    public boolean removeEnchant(Enchantment enchantment) {
        return enchants.remove(enchantment) != null;
    }

    public boolean hasEnchant(Enchantment enchantment) {
        return enchants.containsKey(enchantment);
    }

    public int getEnchantLevel(Enchantment enchantment) {
        return enchants.getOrDefault(enchantment, 0);
    }

    /** The meta as plain values: what YAML stores, and what makes two items similar. */
    public Map<String, Object> serialize() {
        Map<String, Object> out = new LinkedHashMap<>();
        if (displayName != null) {
            out.put("display-name", displayName);
        }
        if (lore != null) {
            out.put("lore", new ArrayList<>(lore));
        }
        if (!enchants.isEmpty()) {
            Map<String, Object> levels = new LinkedHashMap<>();
            enchants.forEach((enchantment, level) -> levels.put(enchantment.name(), level));
            out.put("enchants", levels);
        }
        if (!flags.isEmpty()) {
            out.put("flags", flags.stream().map(Enum::name).toList());
        }
        if (!persistentData.isEmpty()) {
            out.put("persistent-data", persistentData.toMap());
        }
        return out;
    }

    protected void load(Map<?, ?> values) {
        displayName = values.get("display-name") == null ? null : String.valueOf(values.get("display-name"));
        if (values.get("lore") instanceof List<?> lines) {
            lore = new ArrayList<>();
            lines.forEach(line -> lore.add(String.valueOf(line)));
        }
        if (values.get("enchants") instanceof Map<?, ?> levels) {
            levels.forEach((name, level) -> enchants.put(Enchantment.valueOf(String.valueOf(name)), ((Number) level).intValue()));
        }
        if (values.get("flags") instanceof List<?> names) {
            names.forEach(name -> flags.add(ItemFlag.valueOf(String.valueOf(name))));
        }
        if (values.get("persistent-data") instanceof Map<?, ?> data) {
            persistentData.load(data);
        }
    }
}
