package com.ixnenex.particlesandbox;

import com.ixnenex.particlesandbox.windows.ControllerWindowFragment;
import com.ixnenex.particlesandbox.windows.title.TitleWindowFragment;
import com.ixnenex.particlesandbox.game_controllers.MainSandboxController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void smoke() {
        Host host = new Host();
        host.run(1500);
        assertTrue(host.activity.getWindowFragment() instanceof TitleWindowFragment);
        NativeMethods n = ((MainSandboxController) ((ControllerWindowFragment) host.activity.getWindowFragment()).getController()).getNativeMethods();
        int[] a = n.getParticleArray();
        int water = 0; for (int p : a) if (p == n.getWaterParticleIndex()) water++;
        System.out.println("cells " + a.length + " water " + water);
    }
}
