// Stand-in for Baidu's offline face SDK (no registry serves it): the liveness check. It detects no faces (the real
// SDK's work); it walks the config's liveness list, cacheImageNum frames an action, and then hands on the last frame.
package com.baidu.idl.face.platform;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class LivenessCheck {
    public interface Listener {
        void onActionStart(LivenessTypeEnum action);

        void onComplete(String base64Image);
    }

    private final FaceConfig config;
    private final Listener listener;
    private int action;
    private int frames;

    public LivenessCheck(FaceConfig config, Listener listener) {
        this.config = config;
        this.listener = listener;
    }

    /** Takes one NV21 preview frame. */
    public void checkFrame(byte[] nv21, int width, int height) {
        List<LivenessTypeEnum> actions = config.getLivenessTypeList();
        if (action > actions.size()) {
            return;
        }
        if (action < actions.size()) {
            if (frames++ == 0) {
                listener.onActionStart(actions.get(action));
            }
            if (frames < config.getCacheImageNum()) {
                return;
            }
            frames = 0;
            if (++action < actions.size()) {
                return;
            }
        }
        action++;
        listener.onComplete(grayJpeg(nv21, width, height));
    }

    public void reset() {
        action = 0;
        frames = 0;
    }

    /** The frame's luminance as a grayscale JPEG of the crop size, base64. */
    private String grayJpeg(byte[] nv21, int width, int height) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int y = nv21[i] & 0xff;
            pixels[i] = 0xff000000 | y << 16 | y << 8 | y;
        }
        Bitmap frame = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        Bitmap crop = Bitmap.createScaledBitmap(frame, config.getCropWidth(), config.getCropHeight(), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
