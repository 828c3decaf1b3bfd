package com.cn.welvalor.screenrecord;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The phone's screen-capture service under Robolectric (which has none): a projection whose virtual display
 * draws the top activity's window once into the given surface (registered in robolectric.properties).
 * As on a phone the frame comes after createVirtualDisplay returns (the app sets its ImageReader listener
 * afterwards). Robolectric's ImageReader surface (ShadowImageReader.FakeSurface) hands out a Canvas without a
 * bitmap and its images have no planes, so the frame is drawn into a bitmap kept per ImageReader and
 * {@link Frame} gives the reader's images a plane with its pixels.
 */
@Implements(MediaProjection.class)
public class ShadowScreenMirror {
    /**
     * Weak keys let a reader that is no longer referenced drop its frame.
     */
    private static final Map<ImageReader, Bitmap> frames = new WeakHashMap<>();

    /**
     * Does nothing, so the IMediaProjection and DisplayManager passed in are never touched.
     */
    @Implementation
    protected void __constructor__(Context context, IMediaProjection impl, DisplayManager displayManager) {
    }

    @Implementation
    protected VirtualDisplay createVirtualDisplay(String name, final int width, final int height, int dpi, int flags,
                                                  final Surface surface, VirtualDisplay.Callback callback, Handler handler) {
        if (surface != null) {
            // Posted rather than drawn now, so the frame arrives after the caller has set its
            // ImageReader listener.
            new Handler(Looper.getMainLooper()).post(() -> mirror(width, height, surface));
        }
        // Callers get no VirtualDisplay back.
        return null;
    }

    private static void mirror(int width, int height, Surface surface) {
        Activity top = MyApp.getInstance().getTopActivity();
        // With no activity on top, nothing is drawn and the reader gets no image.
        if (top == null) {
            return;
        }
        try {
            if (surface.getClass().getName().endsWith("ShadowImageReader$FakeSurface")) {
                Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                top.getWindow().getDecorView().draw(new Canvas(frame));
                // this$0 is the ShadowImageReader that encloses the fake surface. Its imageReader
                // is the real reader the frame is filed under.
                Object reader = ReflectionHelpers.getField(ReflectionHelpers.getField(surface, "this$0"), "imageReader");
                frames.put((ImageReader) reader, frame);
            }
            // The frame still goes through the surface so the reader receives an image; the bitmap
            // filed above only supplies its pixels.
            Canvas canvas = surface.lockCanvas(null);
            top.getWindow().getDecorView().draw(canvas);
            surface.unlockCanvasAndPost(canvas);
        } catch (RuntimeException e) {
            // the encoder's surface takes no canvas: ShadowScreenEncoder writes the video
        }
    }

    @Implementation
    protected void stop() {
    }

    /** An ImageReader image's planes: one RGBA plane with the pixels of the frame mirrored into its reader. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class Frame extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        private Image image;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int hardwareBufferFormat, long readerUsage) {
            // An image's this$0 is its ImageReader, the key the frame was filed under.
            Bitmap frame = frames.get((ImageReader) ReflectionHelpers.getField(image, "this$0"));
            // 4 bytes per RGBA pixel: 320x240 needs 307200 bytes. The mirrored bitmap has to be
            // the image's size to fit.
            ByteBuffer buffer = ByteBuffer.allocateDirect(image.getWidth() * image.getHeight() * 4);
            // With no frame mirrored, the plane is all zeros.
            if (frame != null) {
                frame.copyPixelsToBuffer(buffer);
                // Rewound so the reader of the plane starts at the first pixel, not after the
                // copied bytes.
                buffer.rewind();
            }
            // The plane class is not in the SDK and is loaded through the image's own class
            // loader, so it is the same class the image uses.
            Class<?> planeClass = ReflectionHelpers.loadClass(image.getClass().getClassLoader(),
                    "android.media.ImageReader$SurfaceImage$SurfacePlane");
            Object planes = Array.newInstance(planeClass, 1);
            // The arguments are the enclosing image, the row stride (width × 4, so 1280 for width
            // 320), the pixel stride (4) and the pixels.
            Array.set(planes, 0, ReflectionHelpers.callConstructor(planeClass, ClassParameter.from(image.getClass(), image),
                    ClassParameter.from(int.class, image.getWidth() * 4), ClassParameter.from(int.class, 4),
                    ClassParameter.from(ByteBuffer.class, buffer)));
            return planes;
        }
    }
}
