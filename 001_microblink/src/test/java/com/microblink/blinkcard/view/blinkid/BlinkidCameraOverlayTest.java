/*
 * Drives BlinkidCameraOverlay, built with a viewfinder aspect ratio of 1.5, through a 1000 by 1000
 * layout. It checks the scan rectangle derived from that size and the card orientation, and when
 * the scan-line animation starts and stops. It also checks how the error state recolours the
 * corner hooks and hides the line, and the ad image visibility. layout() must run before scanRect
 * or the animation are read, and draw() renders the whole view into a bitmap so single pixels can
 * be compared.
 */
package com.microblink.blinkcard.view.blinkid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;

import androidx.core.content.ContextCompat;

import com.microblink.blinkcard.library.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlinkidCameraOverlayTest {

    private Activity activity;
    private BlinkidCameraOverlay overlay;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The 1.5 ratio fixes width over height for the scan rectangles expected below.
        overlay = new BlinkidCameraOverlay(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.mb_viewfinderAspectRatio, "1.5")
                .build());
    }

    private void layout() {
        overlay.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        overlay.layout(0, 0, 1000, 1000);
    }

    private Bitmap draw() {
        Bitmap bitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void scanRectFollowsSizeAndCardOrientation() {
        layout();
        // Horizontal card: 900 wide by 600 high (900 / 1.5), centred with 50 px at each side and
        // 200 px above and below.
        assertEquals(new Rect(50, 200, 950, 800), overlay.scanRect);

        // a vertical card takes 70% of the height
        overlay.setIsForVerticalCard(true);
        // Vertical card: 700 high (150 to 850) and about 466 wide (700 / 1.5), centred from 266 to
        // 732.
        assertEquals(new Rect(266, 150, 732, 850), overlay.scanRect);

        overlay.setIsForVerticalCard(false);
        assertEquals(new Rect(50, 200, 950, 800), overlay.scanRect);
    }

    @Test
    public void lineAnimationAskedForBeforeTheFirstSizeStartsOnIt() {
        overlay.startLineAnimation();
        // With no size yet there is no animation attached, yet the request is not lost: layout()
        // below starts it.
        assertNull(overlay.scanLineImg.getAnimation());

        layout();
        Animation animation = overlay.scanLineImg.getAnimation();
        assertNotNull(animation);
        assertEquals(View.VISIBLE, overlay.scanLineImg.getVisibility());
        float density = activity.getResources().getDisplayMetrics().density;
        // Duration grows with the scan rectangle height in dp; at density 1 this is 1250 + 4.167 *
        // 600, about 3750 ms.
        assertEquals((long) (1250 + 4.167f * (600 / density)), animation.getDuration());

        overlay.cancelLineAnimation();
        assertEquals(View.INVISIBLE, overlay.scanLineImg.getVisibility());
    }

    @Test
    public void errorTurnsTheHooksAndHidesTheLine() {
        layout();
        int hook = ContextCompat.getColor(activity, R.color.mb_hook_color);
        int error = ContextCompat.getColor(activity, R.color.mb_blinkcard_error);
        int outside = ContextCompat.getColor(activity, R.color.mb_overlay_camera_translucent);

        Bitmap bitmap = draw();
        // (10,10) lies outside the scan rectangle and gets the translucent colour, (52,210) sits
        // just inside its top-left corner where a hook is drawn, and the centre stays transparent.
        assertEquals(outside, bitmap.getPixel(10, 10));
        assertEquals(hook, bitmap.getPixel(52, 210));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(500, 500));

        overlay.onError();
        assertEquals(View.INVISIBLE, overlay.scanLineImg.getVisibility());
        // The same hook pixel now carries the error colour, and clearError below restores both the
        // hook colour and the line.
        assertEquals(error, draw().getPixel(52, 210));

        overlay.clearError();
        assertEquals(View.VISIBLE, overlay.scanLineImg.getVisibility());
        assertEquals(hook, draw().getPixel(52, 210));
    }

    @Test
    public void adVisibility() {
        View ad = overlay.findViewById(R.id.mbAdImg);
        overlay.setMicroblinkAdVisibility(View.VISIBLE);
        assertEquals(View.VISIBLE, ad.getVisibility());
        overlay.setMicroblinkAdVisibility(View.GONE);
        assertEquals(View.GONE, ad.getVisibility());
    }
}
