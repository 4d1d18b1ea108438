// Stand-in for the Bukkit API (stubs/): only what StatBounty calls, written from those calls.
package org.bukkit.inventory.meta;

import java.util.Map;

import org.bukkit.potion.PotionType;

public class PotionMeta extends ItemMeta {
    private PotionType basePotionType;

    public void setBasePotionType(PotionType type) {
        this.basePotionType = type;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> out = super.serialize();
        if (basePotionType != null) {
            out.put("potion-type", basePotionType.name());
        }
        return out;
    }

    @Override
    protected void load(Map<?, ?> values) {
        super.load(values);
        basePotionType = values.get("potion-type") == null ? null : PotionType.valueOf(String.valueOf(values.get("potion-type")));
    }
}
