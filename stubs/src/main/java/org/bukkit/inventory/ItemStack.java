// Stand-in for the Bukkit API (stubs/): only what StatBounty calls, written from those calls.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

/** A type, an amount and a meta; getItemMeta hands out a copy, setItemMeta takes one. */
public class ItemStack {
    /** The key that marks a map in YAML as a serialized item, with the class name as its value. */
    public static final String SERIALIZED_TYPE_KEY = "==";

    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /** Air has no meta; every other item gets a copy, so changes need setItemMeta. */
    public ItemMeta getItemMeta() {
        return type == Material.AIR ? null : ItemMeta.deserialize(type, meta == null ? Map.of() : meta.serialize());
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : ItemMeta.deserialize(type, itemMeta.serialize());
        return true;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        meta().addEnchant(enchantment, level, true);
    }

    public int removeEnchantment(Enchantment enchantment) {
        int level = meta().getEnchantLevel(enchantment);
        meta().removeEnchant(enchantment);
        return level;
    }

    public boolean containsEnchantment(Enchantment enchantment) {
        return meta().hasEnchant(enchantment);
    }

    /** Same type and meta, whatever the amounts: such stacks stack. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && metaValues().equals(other.metaValues());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemStack item && isSimilar(item) && amount == item.amount;
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + amount;
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + ", " + metaValues() + "}";
    }

    /** The plain values YAML stores, tagged with this class's name. */
    public Map<String, Object> serialize() {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put(SERIALIZED_TYPE_KEY, ItemStack.class.getName());
        out.put("type", type.name());
        out.put("amount", amount);
        Map<String, Object> metaValues = metaValues();
        if (!metaValues.isEmpty()) {
            out.put("meta", metaValues);
        }
        return out;
    }

    public static ItemStack deserialize(Map<?, ?> values) {
        Material type = Material.valueOf(String.valueOf(values.get("type")));
        Object amount = values.get("amount");
        ItemStack item = new ItemStack(type, amount instanceof Number number ? number.intValue() : 1);
        if (values.get("meta") instanceof Map<?, ?> meta) {
            item.meta = ItemMeta.deserialize(type, meta);
        }
        return item;
    }

    private ItemMeta meta() {
        if (meta == null) {
            meta = ItemMeta.forType(type);
        }
        return meta;
    }

    private Map<String, Object> metaValues() {
        return meta == null ? Map.of() : meta.serialize();
    }
}
