package com.example.toddfang.config;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.toddfang.Console;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// J4: the common file as a server owner edits it, read at the next start.
class ConfigFileTest {

    @Test
    void editedValuesAreInForceAfterARestart(@TempDir Path dir) throws Exception {
        Console.start(dir, List.of(), "/todd config");
        Path file = dir.resolve("run/config/toddfang-common.toml");
        String toml = Files.readString(file);
        assertTrue(toml.contains("encounterMinMinutes = 15") && toml.contains("knives = 5"), toml);
        // min and max the wrong way round; knives and sightSpeed out of their ranges (0..32, 0.1..10)
        Files.writeString(file, toml.replace("encounterMinMinutes = 15", "encounterMinMinutes = 30")
                .replace("encounterMaxMinutes = 20", "encounterMaxMinutes = 25")
                .replace("knives = 5", "knives = 40").replace("sightSpeed = 1.0", "sightSpeed = 0.01"));

        String out = Console.start(dir, List.of(), "/todd config", "/todd here", "/todd brain");
        assertTrue(out.contains("encounters 30-25 min"), out);
        assertTrue(out.contains("incontri 25-30 min"), out); // what ToddConfig.apply handed to Pacing
        assertTrue(out.contains("knives 32 | sight 0.1 "), out); // clamped, as Forge corrects them
        assertTrue(out.contains("| knives 32"), out); // and Todd carries them
        assertTrue(Files.readString(file).contains("knives = 32"), "the corrected value is written back");
    }
}
