/*
 * A text view whose own rendered pixels are copied into the sandbox as wall particles, so the
 * title text becomes part of the simulation. The view's position and bitmap are both scaled by one
 * width-based ratio from screen space to sandbox cells before being stamped. TitleWindowFragment
 * calls drawTitle from its onPostSessionStart.
 */
package com.ixnenex.particlesandbox.windows.title;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixnenex.particlesandbox.Sandbox;
import com.ixnenex.particlesandbox.ToolController;
import com.ixnenex.particlesandbox.game_controllers.MainSandboxController;

public class ParticleTitle extends AppCompatTextView {
    public ParticleTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Renders the text into the sandbox as wall particles, scaled from view to sandbox coordinates
    public void drawTitle(MainSandboxController controller, Sandbox sandbox) {
        buildDrawingCache();
        Bitmap bitmap = getDrawingCache();
        // With no cached rendering there is nothing to copy, so the sandbox is left untouched.
        if (bitmap==null) {
            return;
        }
        float xLocation = this.getX();
        float yLocation = this.getY();
        View parent = (View) this.getParent();
        int parentWidth = parent.getWidth();
        int sandboxWidth = sandbox.getWidth();
        // One ratio, taken from widths only, scales both axes, so the text keeps its aspect; e.g.
        // a parent 1080 wide and a sandbox 270 wide give 0.25, and a view at (100, 40) lands at
        // cell (25, 10).
        float widthRatio = (float) sandboxWidth / parentWidth;
        int particleXLocation = Math.round(xLocation * widthRatio);
        int particleYLocation = Math.round(yLocation * widthRatio);
        int particleTitleWidth = Math.round(bitmap.getWidth() * widthRatio);
        int particleTitleHeight = Math.round(bitmap.getHeight() * widthRatio);
        // Resampling to the target size makes each pixel map to exactly one particle cell in the
        // loops below.
        bitmap = Bitmap.createScaledBitmap(bitmap, particleTitleWidth, particleTitleHeight, true);
        for (int x = 0; x < particleTitleWidth; x++) {
            for (int y = 0; y < particleTitleHeight; y++) {
                int currX = particleXLocation + x;
                int currY = particleYLocation + y;
                int colour = bitmap.getPixel(x, y);
                // Any pixel that is not fully transparent, including faint edges produced by the
                // filtered scaling, becomes a wall.
                if (colour != Color.TRANSPARENT) {
                    ToolController.setParticle(currX, currY, controller.getNativeMethods().getWallParticleIndex());
                }
            }
        }
    }
}
