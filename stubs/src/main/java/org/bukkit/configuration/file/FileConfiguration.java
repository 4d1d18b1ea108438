// Stand-in for the Bukkit API (stubs/): only what StatBounty calls, written from those calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.ConfigurationSection;

/** A configuration kept in a file, with optional defaults that copyDefaults copies in. */
public abstract class FileConfiguration extends ConfigurationSection {
    private FileConfiguration defaults;

    public FileConfiguration getDefaults() {
        return defaults;
    }

    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    /** This configuration's section at the path; where it has no value there, the defaults' one. */
    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) == null && defaults != null ? defaults.getConfigurationSection(path)
                : super.getConfigurationSection(path);
    }

    public Options options() {
        return new Options();
    }

    public abstract String saveToString();

    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public final class Options {
        /** With true, every key of the defaults that the configuration lacks is copied in now. */
        public Options copyDefaults(boolean value) {
            if (value && defaults != null) {
                copyMissing(defaults);
            }
            return this;
        }
    }
}
