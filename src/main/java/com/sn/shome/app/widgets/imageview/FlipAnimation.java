/*
 * Flips a view through 180 degrees about any chosen mix of its X, Y and Z axes, turning around the
 * view's center. It pushes the view away from the camera mid-turn and keeps the final transform
 * after the animation ends.
 */
package com.sn.shome.app.widgets.imageview;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    private Camera camera;

    private float centerX;
    private float centerY;

    private boolean rotateX = false;
    private boolean rotateY = false;
    private boolean rotateZ = false;
    private boolean reverse = false;

    public FlipAnimation() {
        setFillAfter(true);
    }
    
    public void setRotateX(boolean rotateX) {
		this.rotateX = rotateX;
	}
    
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Time 0 to 1 maps to 0 to 180 degrees. From halfway on, the angle shifts by 180, so the
        // second half runs from -90 back to 0, or from 90 to 0 when reversed. At time 0.75, 135
        // becomes -45, or -135 becomes 45, so the view ends unmirrored.
        double radians = Math.PI * interpolatedTime;
        float degrees = (float) (180.0 * radians / Math.PI);
        
        if (reverse) {
        	degrees = -degrees;
        }

        if (interpolatedTime >= 0.5f) {
        	if (reverse) {
        		degrees += 180.f;
        	} else {
        		degrees -= 180.f;
        	}
        }

        final Matrix matrix = t.getMatrix();

        camera.save();
        // Depth follows sin: it is zero at both ends and 150 at the midpoint, so the view looks
        // smallest when edge-on.
        camera.translate(0.0f, 0.0f, (float) (150.0 * Math.sin(radians)));
        camera.rotateX(rotateX ? degrees : 0.0f);
        camera.rotateY(rotateY ? degrees : 0.0f);
        camera.rotateZ(rotateZ ? degrees : 0.0f);
        camera.getMatrix(matrix);
        camera.restore();
        
        // Moves the pivot to the view center. initialize must run first, because it creates the
        // camera and sets that center.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

	public void setRotateY(boolean rotateY) {
		this.rotateY = rotateY;
	}

	public void setRotateZ(boolean rotateZ) {
		this.rotateZ = rotateZ;
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	@Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
        centerX = width / 2;
        centerY = height / 2;
    }
}
