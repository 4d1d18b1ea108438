// Stand-in for the Bukkit API (stubs/): only what StatBounty calls, written from those calls.
package org.bukkit.attribute;

import java.util.ArrayList;
import java.util.List;

/** A base value and the modifiers added to it. */
public class AttributeInstance {
    private final double baseValue;
    private final List<AttributeModifier> modifiers = new ArrayList<>();

    public AttributeInstance(double baseValue) {
        this.baseValue = baseValue;
    }

    public void addModifier(AttributeModifier modifier) {
        modifiers.add(modifier);
    }

    public void removeModifier(AttributeModifier modifier) {
        modifiers.remove(modifier);
    }

    /** The base value plus every added amount; ADD_NUMBER is the only operation. */
    public double getValue() {
        return baseValue + modifiers.stream().mapToDouble(AttributeModifier::getAmount).sum();
    }
}
