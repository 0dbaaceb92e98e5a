/*
 * Shows a front-camera preview with an optional outline and texts, feeds the preview frames to a
 * LivenessCheck, and reports its prompts and final image to the script context as JSON events. One
 * shared instance from obtain() holds the camera, view and listener. initFaceLoginView must run
 * first and setFaceDetectListener after it, because frames are only checked once a listener is
 * set. LivenessCheck calls back onActionStart for each prompt and onComplete with the image, after
 * which detection pauses until setContinueFaceDetect. onStop releases the camera and tone and
 * drops the view and listener.
 */
package com.dorrobex.baiduface.zhaofei;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessCheck;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸识别界面：前置摄像头预览，预览帧交给活体检测，检测事件回调给脚本
 */
public class FaceDetectService implements Camera.PreviewCallback, LivenessCheck.Listener {

    private static final String CAMERA_FAILED = "摄像头打开失败";

    private static FaceDetectService instance;

    private RelativeLayout loginView;
    private TextView topText;
    private TextView buttomText;
    private TextView tipText;
    private Camera camera;
    private Camera.Size previewSize;
    private ToneGenerator tone;
    private int soundType;
    private LivenessCheck livenessCheck;
    /**
     * False after onComplete; while it is false every preview frame is dropped.
     */
    private boolean detecting;
    /**
     * Null before setFaceDetectListener and after onStop; send needs it to be set.
     */
    private UZModuleContext listener;

    public static synchronized FaceDetectService obtain() {
        if (instance == null) {
            instance = new FaceDetectService();
        }
        return instance;
    }

    public View initFaceLoginView(Context context, Activity activity, int soundType, boolean defaultUI, int uiType,
                                  View.OnClickListener closeListener) {
        // Any camera and tone held from an earlier view are released first, since a camera cannot
        // be opened again while it is still held.
        onStop();
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        this.soundType = soundType;
        // Volume 80 on ToneGenerator's 0 to 100 scale; with sound off in the SDK config the tone
        // stays null and prompts play silently.
        tone = config.isSound() ? new ToneGenerator(AudioManager.STREAM_MUSIC, 80) : null;
        livenessCheck = new LivenessCheck(config, this);
        detecting = true;

        loginView = new RelativeLayout(activity);
        loginView.setBackgroundColor(Color.BLACK);
        SurfaceView preview = new SurfaceView(activity);
        // -1 is MATCH_PARENT; children are stacked in the order they are added, so the preview
        // stays under the outline, the texts and the close button.
        loginView.addView(preview, new RelativeLayout.LayoutParams(-1, -1));
        if (defaultUI) {
            GradientDrawable frame = new GradientDrawable();
            // uiType 2 gives a rectangle; every other value gives an oval.
            frame.setShape(uiType == 2 ? GradientDrawable.RECTANGLE : GradientDrawable.OVAL);
            frame.setStroke(6, Color.WHITE);
            View frameView = new View(activity);
            frameView.setBackground(frame);
            // 240 dp converted to pixels, e.g. 720 px at density 3.
            int size = (int) (240 * activity.getResources().getDisplayMetrics().density);
            RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(size, size);
            frameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            loginView.addView(frameView, frameParams);
            // Only the default UI gets a centred prompt text.
            tipText = addText(activity, RelativeLayout.CENTER_IN_PARENT);
        }
        topText = addText(activity, RelativeLayout.ALIGN_PARENT_TOP);
        buttomText = addText(activity, RelativeLayout.ALIGN_PARENT_BOTTOM);
        Button close = new Button(activity);
        close.setText("关闭");
        close.setOnClickListener(closeListener);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(-2, -2);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        loginView.addView(close, closeParams);

        try {
            // Falls into the catch when no camera can be opened; the failure is reported later in
            // setFaceDetectListener, because no listener exists yet.
            camera = Camera.open(frontCameraId());
            previewSize = camera.getParameters().getPreviewSize();
            camera.setPreviewCallback(this);
            // The preview starts before the surface exists; the display is attached in
            // surfaceCreated.
            camera.startPreview();
        } catch (RuntimeException e) {
            camera = null;
        }
        preview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    if (camera != null) {
                        camera.setPreviewDisplay(holder);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        send("OnError", "msg", CAMERA_FAILED);
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        return loginView;
    }

    /**
     * Returns the index of the first front-facing camera, or 0 when none faces front.
     */
    private static int frontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Needs loginView to exist already, as the text is added straight into it; -2 is WRAP_CONTENT.
     */
    private TextView addText(Activity activity, int rule) {
        TextView text = new TextView(activity);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        params.addRule(rule);
        loginView.addView(text, params);
        return text;
    }

    public View getLoginDetectedView() {
        return loginView;
    }

    public void setFaceDetectListener(UZModuleContext moduleContext) {
        listener = moduleContext;
        // A camera that failed to open in initFaceLoginView is reported here, as soon as a
        // listener is present.
        if (camera == null) {
            send("OnError", "msg", CAMERA_FAILED);
        }
    }

    public void setContinueFaceDetect() {
        // Requires initFaceLoginView to have run; after the reset the check starts over from its
        // first action.
        livenessCheck.reset();
        detecting = true;
    }

    public void setTopText(String text) {
        topText.setText(text);
    }

    public void setButtomText(String text) {
        buttomText.setText(text);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (detecting && listener != null) {
            // The dimensions come from the preview size read when the camera was opened.
            livenessCheck.checkFrame(data, previewSize.width, previewSize.height);
        }
    }

    @Override
    public void onActionStart(LivenessTypeEnum action) {
        if (tipText != null) {
            tipText.setText(action.prompt);
        }
        if (tone != null) {
            // soundType is passed as the ToneGenerator tone type and plays for 150 ms.
            tone.startTone(soundType, 150);
        }
        send("OnTip", "msg", action.prompt);
    }

    @Override
    public void onComplete(String base64Image) {
        // Set before sending, so frames that arrive after success are ignored.
        detecting = false;
        send("OnSuccess", "base64Image", base64Image);
    }

    /**
     * Every event carries evenType, spelled this way because scripts and tests read that key, plus
     * one more key; a JSON error drops the event silently.
     */
    private void send(String evenType, String key, String value) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("evenType", evenType);
            ret.put(key, value);
        } catch (JSONException e) {
            return;
        }
        listener.success(ret, false);
    }

    public void onStop() {
        if (camera != null) {
            // The callback is cleared before stopping, so no frame reaches this object from a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (tone != null) {
            tone.release();
            tone = null;
        }
        // The view and listener are dropped, but livenessCheck and detecting keep their state
        // until the next initFaceLoginView.
        loginView = null;
        listener = null;
    }
}
