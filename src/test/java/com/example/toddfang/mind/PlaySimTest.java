package com.example.toddfang.mind;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

/// J2: the eight profiles play their two hours and every pacing rule holds.
class PlaySimTest {

    @Test
    void eightProfilesKeepEveryRule() {
        List<PlaySim.Report> reports = PlaySim.all();
        assertEquals(8, reports.size());
        assertTrue(reports.stream().allMatch(r -> r.firstMin() > 0 && !r.timeline().isEmpty()));
        assertEquals(List.of(), PlaySim.problems());
    }
}
