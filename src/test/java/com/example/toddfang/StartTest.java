/*
 * Starts the mod twice in the same temporary folder, each time as a separate Java process through
 * Console.start. The first run answers help, here, intent 42, brain and an invalid subcommand. The
 * second run only asks for the brain and must find both the intent and Todd's health line again.
 */
package com.example.toddfang;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// J3 and J5 through the start: the mod loads, its commands answer, and the bond and Todd outlive a restart.
class StartTest {

    @Test
    void loadsAnswersAndKeepsTheBondAcrossARestart(@TempDir Path dir) throws Exception {
        // The last line is a subcommand that does not exist, so the console must print the command
        // parser's "Incorrect argument" error.
        String first = Console.start(dir, List.of(), "/todd help", "/todd here", "/todd intent 42", "/todd brain",
                "/todd nonsense");
        assertTrue(first.contains("[Todd] Todd Fang 4 caricato"), first);
        assertTrue(first.contains("/todd brain"), first);
        assertTrue(first.contains("Todd at 8 blocks"), first);
        assertTrue(first.contains("| health 50 | knives"), first);
        assertTrue(first.contains("Incorrect argument for command"), first);
        assertTrue(first.contains("Stopped."), first);
        // This file must exist before the second start, since the intent 42 check there depends on
        // state that outlives the first process.
        assertTrue(Files.exists(dir.resolve("run/world/todd_fang_chronicle.dat")));

        String second = Console.start(dir, List.of(), "/todd brain");
        assertTrue(second.contains("intent 42 (WARY)"), second);
        assertTrue(second.contains("| health 50 | knives"), "Todd is back with the world: " + second);
        assertTrue(second.contains("Stopped."), second);
    }
}
