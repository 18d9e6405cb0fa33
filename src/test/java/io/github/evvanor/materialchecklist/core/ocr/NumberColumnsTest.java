package io.github.evvanor.materialchecklist.core.ocr;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.awt.Rectangle;
import java.util.List;
import org.junit.jupiter.api.Test;

class NumberColumnsTest {

    @Test
    void flagsTextAlignedWithTwoNumbersOnEitherEdge() {
        List<Rectangle> boxes = List.of(
                new Rectangle(100, 0, 30, 20),
                new Rectangle(100, 30, 40, 20),
                // Left edge exactly 0.6 heights (12 px) from both numbers.
                new Rectangle(112, 60, 50, 20),
                // Right edge 135 against 130 and 140.
                new Rectangle(60, 90, 75, 20),
                // Right edge near 140 only.
                new Rectangle(60, 120, 90, 20),
                // A 5 px tall box gets a 3 px tolerance, and its edges are 4 px off.
                new Rectangle(104, 150, 30, 5));
        boolean[] numeric = {true, true, false, false, false, false};
        assertArrayEquals(new boolean[] {false, false, true, true, false, false},
                NumberColumns.suspects(boxes, numeric));
    }
}
