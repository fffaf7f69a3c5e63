/*
 * Reads the answers of three commands on a fresh world with no Todd: brain, test habits and event.
 * Each answer is checked by its line count and by its key lines. An unknown event name must point
 * back to the list.
 */
package com.example.toddfang.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.toddfang.Host;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// J5: what the inspecting commands answer (help and brain with a Todd are in StartTest).
class InspectCommandsTest {

    @Test
    void brainHabitsAndTheEventList(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        String brain = h.type("/todd brain");
        // Without a Todd the brain is six lines, ending in "no Todd loaded", and has no mode line.
        assertEquals(6, brain.lines().count(), brain);
        assertTrue(brain.startsWith("[Todd] theory HARM=55") && brain.endsWith("[Todd] no Todd loaded"), brain);
        assertFalse(brain.contains("mode "), brain);

        String habits = h.type("/todd test habits");
        // A fresh world has no observations, so every habit field prints "-" and the summary says
        // there is still too little data.
        assertEquals(7, habits.lines().count(), habits);
        assertTrue(habits.contains("0 observations, 0 places, 0 roads (still too little)"), habits);
        assertTrue(habits.contains("NIGHT: -") && habits.contains("mine: - | from here you head to: -")
                && habits.contains("home: -"), habits);

        String list = h.type("/todd event");
        // The list is seven lines, with six groups named below. "§f" is the Minecraft formatting
        // code that follows each group's label.
        assertEquals(7, list.lines().count(), list);
        for (String group : new String[]{"encounters:§f encounter arrival approach caught talk knock intercept companion companion_ask",
                "signals:§f watch watch_ahead shadow footsteps knock_only wink knows slip",
                "lethal:§f backstab sleep_knife home_ambush open_hunt route_ambush sleep_attack after_victory arson knives bandaged_return",
                "chase:§f chase fall search siege flee leave wont_wait sleep sedative",
                "wolf:§f wolf wolf_howl survive_wolf survive_fake",
                "life:§f camp chop fish fire sleep_tent wander mine village hunt_food meal shear noise broke_tent snoop"})
            assertTrue(list.contains(group), group + "\n" + list);
        assertTrue(h.type("/todd event nosuch").contains("unknown event: nosuch (/todd event for the list)"));
    }
}
