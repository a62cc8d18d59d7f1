/*
 * Callback type that runs logic on one entity and returns a boolean result.
 */
package com.ixnenex.particlesandbox;

import com.ixnenex.particlesandbox.entities.Entity;

public interface EntityManagerRunnable {

    boolean runLogic(Entity entity);
}
