/*
 * Checks the chunk range and sphere tests used when searching around a point.
 */
package io.github.evvanor.materialchecklist.core.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SearchGeometryTest {

    @Test
    void chunkRangeFloorsNegatives() {
        // With 16-block chunks, 5 - 10 = -5 and -20 + 5 = -15 both floor to chunk -1, where
        // truncating toward zero would give 0.
        assertEquals(-1, SearchGeometry.chunkMin(5, 10));
        assertEquals(-1, SearchGeometry.chunkMax(-20, 5));
    }

    @Test
    void sphereMeasuresToBlockCentreInclusively() {
        // Block 3 0 0 has its centre 3 away from the point 0.5 0.5 0.5, which counts at radius 3
        // but not at radius 2; block 2 2 2 is √12 ≈ 3.46 away.
        assertTrue(SearchGeometry.withinSphere(3, 0, 0, 0.5, 0.5, 0.5, 3));
        assertFalse(SearchGeometry.withinSphere(3, 0, 0, 0.5, 0.5, 0.5, 2));
        assertFalse(SearchGeometry.withinSphere(2, 2, 2, 0.5, 0.5, 0.5, 3));
        // 100000 squared overflows int; the radius must be widened first.
        assertTrue(SearchGeometry.withinSphere(100_000, 0, 0, 0.5, 0.5, 0.5, 100_000));
    }
}
