/*
 * Declares an empty public class with no members.
 */
package com.ixnenex.particlesandbox;

public class EntityManager {
}
