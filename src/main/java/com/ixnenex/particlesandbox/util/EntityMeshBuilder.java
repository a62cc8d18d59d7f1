/*
 * Holds size constants for a humanoid built from a head, body and limbs, with a getHumanoid method
 * that returns null.
 */
package com.ixnenex.particlesandbox.util;

import com.ixnenex.particlesandbox.engine.resource.Mesh;

public class EntityMeshBuilder {

    private static final int HEAD_CIRCLE_PRECISION = 8;

    private static final int HEAD_SIZE = 32;
    private static final int BODY_SIZE = 64;
    private static final int LIMB_SIZE = 32;

    public static Mesh[] getHumanoid() {
        return null;
    }

}
