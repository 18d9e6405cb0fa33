/*
 * Checks which faces BoxFaces.facingCamera marks as visible for a box given by its min and max
 * corners relative to a camera at the origin.
 */
package io.github.evvanor.materialchecklist.core.math;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BoxFacesTest {

    @Test
    void facesTowardTheCameraAreSet() {
        assertEquals(BoxFaces.ALL, BoxFaces.facingCamera(-1, -1, -1, 1, 1, 1));
        // The box spans x from 2 to 3, on the positive side, so only its minimum-x face looks
        // toward the camera.
        assertEquals(BoxFaces.MIN_X, BoxFaces.facingCamera(2, -1, -1, 3, 1, 1));
        assertEquals(BoxFaces.MAX_X | BoxFaces.MAX_Y | BoxFaces.MIN_Z,
                BoxFaces.facingCamera(-3, -3, 2, -2, -2, 3));
        assertEquals(BoxFaces.MIN_Y | BoxFaces.MAX_Z, BoxFaces.facingCamera(-1, 4, -6, 1, 5, -5));
        // A camera on a face plane is not inside, and that face is edge-on.
        assertEquals(0, BoxFaces.facingCamera(0, -1, -1, 1, 1, 1));
        assertEquals(BoxFaces.MIN_Y, BoxFaces.facingCamera(-1, 1, -1, 0, 2, 1));
    }
}
