// Stand-in for the Bukkit API (stubs/): only what StatBounty calls, written from those calls.
package org.bukkit.inventory.meta;

import java.util.Map;

/** The meta of an item that wears: its damage counts up towards the material's durability. */
public class Damageable extends ItemMeta {
    private int damage;

    public int getDamage() {
        return damage;
    }

    public void setDamage(int damage) {
        this.damage = damage;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> out = super.serialize();
        if (damage != 0) {
            out.put("damage", damage);
        }
        return out;
    }

    @Override
    protected void load(Map<?, ?> values) {
        super.load(values);
        damage = values.get("damage") instanceof Number number ? number.intValue() : 0;
    }
}
