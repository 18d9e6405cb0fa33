/*
 * Checks Pulse.at, a wave over time that swings between a floor and 1 with a given period.
 */
package io.github.evvanor.materialchecklist.core.math;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PulseTest {

    @Test
    void swingsBetweenFloorAndOneOverThePeriod() {
        // At time 0 the value sits midway, (0.3 + 1) / 2 = 0.65; a quarter period reaches 1, and
        // three quarters reaches the floor.
        assertEquals(0.65F, Pulse.at(0, 1000, 0.3F), 1e-6);
        assertEquals(1.0F, Pulse.at(250, 1000, 0.3F), 1e-6);
        assertEquals(0.3F, Pulse.at(750, 1000, 0.3F), 1e-6);
        // 5250 ms is five periods plus 250 ms, so it matches 250.
        assertEquals(Pulse.at(250, 1000, 0.3F), Pulse.at(5250, 1000, 0.3F), 1e-6);
    }
}
