package me.tormetia.holaantispam.yaml;

import java.io.InputStream;

/**
 * Reads one YAML document; SnakeYAML does the parsing.
 */
public class Yaml {
    private final org.yaml.snakeyaml.Yaml yaml = new org.yaml.snakeyaml.Yaml();

    public Object load(InputStream input) {
        return yaml.load(input);
    }
}
