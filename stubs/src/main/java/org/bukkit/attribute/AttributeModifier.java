// Stand-in for the Bukkit API (stubs/): only what StatBounty calls, written from those calls.
package org.bukkit.attribute;

import org.bukkit.NamespacedKey;

public class AttributeModifier {
    public enum Operation {
        ADD_NUMBER
    }

    private final double amount;

    /** Only ADD_NUMBER exists, and the key isn't looked up, so only the amount is kept. */
    public AttributeModifier(NamespacedKey key, double amount, Operation operation) {
        this.amount = amount;
    }

    public double getAmount() {
        return amount;
    }
}
