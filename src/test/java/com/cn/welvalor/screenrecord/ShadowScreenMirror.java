package com.cn.welvalor.screenrecord;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's screen-capture service under Robolectric (which has none): a projection whose virtual display
 * draws the top activity's window once into the given surface (registered in robolectric.properties).
 */
@Implements(MediaProjection.class)
public class ShadowScreenMirror {

    @Implementation
    protected void __constructor__(Context context, IMediaProjection impl, DisplayManager displayManager) {
    }

    @Implementation
    protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                  Surface surface, VirtualDisplay.Callback callback, Handler handler) {
        Activity top = MyApp.getInstance().getTopActivity();
        if (surface != null && top != null) {
            try {
                Canvas canvas = surface.lockCanvas(null);
                top.getWindow().getDecorView().draw(canvas);
                surface.unlockCanvasAndPost(canvas);
            } catch (RuntimeException e) {
                // the encoder's surface takes no canvas: ShadowScreenEncoder writes the video
            }
        }
        return null;
    }

    @Implementation
    protected void stop() {
    }
}
