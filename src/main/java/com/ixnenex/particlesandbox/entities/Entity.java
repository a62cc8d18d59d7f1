package com.ixnenex.particlesandbox.entities;

/**
 * An object placed in a sandbox, as opposed to a particle.
 */
public class Entity {
}
