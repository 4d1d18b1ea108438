// Stand-in for the Bukkit API (stubs/): only what StatBounty calls, written from those calls.
package org.bukkit.persistence;

import java.util.function.Function;

public final class PersistentDataType<Z> {
    public static final PersistentDataType<Byte> BYTE = new PersistentDataType<>(Byte::valueOf);
    public static final PersistentDataType<Integer> INTEGER = new PersistentDataType<>(Integer::valueOf);
    public static final PersistentDataType<String> STRING = new PersistentDataType<>(Function.identity());

    private final Function<String, Z> parser;

    private PersistentDataType(Function<String, Z> parser) {
        this.parser = parser;
    }

    Z parse(String raw) {
        return parser.apply(raw);
    }
}
