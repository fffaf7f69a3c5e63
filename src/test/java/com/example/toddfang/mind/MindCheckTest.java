/*
 * Runs MindCheck's class through Console.run in a temporary directory and passes only when it
 * exits with code 0 and prints the all-clear phrase; the full output is the failure message.
 */
package com.example.toddfang.mind;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.toddfang.Console;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// J1: MindCheck runs every self-check and closes on the all-clear.
class MindCheckTest {

    @Test
    void allSelfChecksPass(@TempDir Path dir) throws Exception {
        Console.Result r = Console.run(dir, List.of(MindCheck.class.getName()));
        assertEquals(0, r.code(), r.out());
        assertTrue(r.out().contains("tutto a posto"), r.out());
    }
}
