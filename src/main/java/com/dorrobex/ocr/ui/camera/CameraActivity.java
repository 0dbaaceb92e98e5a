/*
 * Lets the user photograph or pick an image, then crops it to the on-screen frame and writes a
 * JPEG to the path given in the intent. The activity switches between two modes. Camera mode has a
 * bar with album, shutter, torch and cancel; confirm mode shows the picture with retake and
 * confirm. showCamera and showPicture flip the bars and the hint. A picture reaches showPicture
 * either from the camera callback or from the album result. confirm finishes with RESULT_OK and
 * the content type, while cancel or a denied permission finishes with RESULT_CANCELED.
 */
package com.dorrobex.ocr.ui.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrobex.takepic.zhaofei.OcrConstants;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 拍照界面：后置摄像头预览（或相册选图），确认后把框内部分存为 JPEG 到 outputFilePath
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback {
    /**
     * The request codes keep the album pick apart from the permission request.
     */
    private static final int REQUEST_CODE_ALBUM = 100;
    private static final int REQUEST_CODE_PERMISSION = 101;
    /* 身份证、银行卡的宽高比 85.6mm x 54mm */
    private static final float CARD_RATIO = 85.6f / 54f;

    private String outputFilePath;
    private String contentType;
    /**
     * Decoded only for contentType maskView; it is also null when decoding fails, and then no
     * frame is drawn.
     */
    private Bitmap mask;
    /**
     * The image waiting for confirmation; showPicture sets it and showCamera clears it.
     */
    private Bitmap picture;
    private Camera camera;
    private boolean torch;
    private ImageView pictureView;
    private TextView hintText;
    private LinearLayout cameraBar;
    private LinearLayout confirmBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        outputFilePath = intent.getStringExtra("outputFilePath");
        contentType = intent.getStringExtra("contentType");
        if ("maskView".equals(contentType)) {
            mask = BitmapFactory.decodeFile(intent.getStringExtra("maskViewPath"));
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        root.addView(preview, new FrameLayout.LayoutParams(-1, -1));
        pictureView = new ImageView(this);
        pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(pictureView, new FrameLayout.LayoutParams(-1, -1));
        // Layers are stacked in order: preview, picture, frame overlay, hint text, then the two
        // bottom bars, of which only one is visible at a time.
        root.addView(new FrameView(this), new FrameLayout.LayoutParams(-1, -1));
        hintText = new TextView(this);
        hintText.setTextColor(Color.WHITE);
        hintText.setGravity(Gravity.CENTER);
        root.addView(hintText, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));

        cameraBar = addBar(root);
        // The album button appears unless the caller sets isAlbumImport to false.
        if (intent.getBooleanExtra("isAlbumImport", true)) {
            addButton(cameraBar, OcrConstants.tips5, v -> startActivityForResult(
                    new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_CODE_ALBUM));
        }
        addButton(cameraBar, OcrConstants.tips6, v -> takePicture());
        addButton(cameraBar, OcrConstants.tips7, v -> switchTorch());
        addButton(cameraBar, OcrConstants.tips8, v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        confirmBar = addBar(root);
        addButton(confirmBar, OcrConstants.tips10, v -> showCamera());
        addButton(confirmBar, OcrConstants.tips11, v -> confirm());
        setContentView(root);
        // Starts in camera mode; the camera is still null here, so the preview is started in
        // openCamera instead.
        showCamera();

        // Without the permission, the camera opens only after onRequestPermissionsResult grants
        // it.
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_PERMISSION);
        }
    }

    private LinearLayout addBar(FrameLayout root) {
        LinearLayout bar = new LinearLayout(this);
        root.addView(bar, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        return bar;
    }

    private void addButton(LinearLayout bar, String text, View.OnClickListener onClick) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(onClick);
        // Width 0 with weight 1 shares the bar equally among the buttons.
        bar.addView(button, new LinearLayout.LayoutParams(0, -2, 1));
    }

    /**
     * The card types take precedence over a mask; a mask with any other type gets tips4, and
     * everything else gets the general tips3.
     */
    private String contentHint() {
        if ("IDCardFront".equals(contentType)) {
            return OcrConstants.tips0;
        } else if ("IDCardBack".equals(contentType)) {
            return OcrConstants.tips1;
        } else if ("bankCard".equals(contentType)) {
            return OcrConstants.tips2;
        } else if (mask != null) {
            return OcrConstants.tips4;
        }
        return OcrConstants.tips3;
    }

    /** 取景框：卡片按卡的宽高比，自定义遮罩按图片的宽高比，通用拍照无框（null） */
    private RectF frameRect(float width, float height) {
        float ratio;
        if (mask != null) {
            ratio = (float) mask.getWidth() / mask.getHeight();
        } else if (contentType != null && contentType.matches("IDCardFront|IDCardBack|bankCard")) {
            ratio = CARD_RATIO;
        } else {
            return null;
        }
        // The frame is 80% of the width, with the height taken from the ratio; e.g. a 1000x2000
        // area with card ratio 85.6/54 (about 1.585) gives 800 by about 504.7, centred with its
        // top at about 747.6.
        float frameWidth = width * 0.8f;
        float frameHeight = frameWidth / ratio;
        // For a wide area such as 2000x1000 the height 1009 exceeds 800, so it becomes 800 and the
        // width about 1268.
        if (frameHeight > height * 0.8f) {
            frameHeight = height * 0.8f;
            frameWidth = frameHeight * ratio;
        }
        return new RectF((width - frameWidth) / 2, (height - frameHeight) / 2,
                (width + frameWidth) / 2, (height + frameHeight) / 2);
    }

    private void openCamera() {
        try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none; the resulting NullPointerException is caught along with the other runtime
            // failures.
            camera = Camera.open();
            camera.startPreview();
        } catch (RuntimeException e) {
            camera = null;
            toast(OcrConstants.tips14);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, as when the request is interrupted, counts as a refusal and closes the
        // activity.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            toast(OcrConstants.tips13);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (IOException e) {
            // A camera that cannot draw to the surface only shows a toast; the activity stays
            // open.
            toast(OcrConstants.tips14);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private void takePicture() {
        if (camera == null) {
            toast(OcrConstants.tips14);
            return;
        }
        // Only the JPEG callback is set; the preview stops after a picture is taken, which is why
        // showCamera restarts it.
        camera.takePicture(null, null, this);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Null data and undecodable bytes both lead to the read-failure toast in showPicture.
        showPicture(data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful album picks with a content URI are handled; a cancelled pick leaves
        // camera mode as it was.
        if (requestCode != REQUEST_CODE_ALBUM || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            // decodeStream returns null for unreadable data, and any exception is also passed on
            // as null, so both end in the read-failure toast.
            showPicture(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            showPicture(null);
        }
    }

    private void switchTorch() {
        if (camera == null) {
            return;
        }
        // The flag flips before the parameters are applied, so each press switches to the other
        // mode.
        torch = !torch;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(torch ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    private void showCamera() {
        picture = null;
        pictureView.setImageBitmap(null);
        pictureView.setVisibility(View.GONE);
        hintText.setText(contentHint());
        cameraBar.setVisibility(View.VISIBLE);
        confirmBar.setVisibility(View.GONE);
        if (camera != null) {
            // Restarts the preview that takePicture stopped, for a retake.
            camera.startPreview();
        }
    }

    private void showPicture(Bitmap bitmap) {
        // A null bitmap keeps the current mode and only shows a toast.
        if (bitmap == null) {
            toast(OcrConstants.tips15);
            return;
        }
        picture = bitmap;
        pictureView.setImageBitmap(bitmap);
        pictureView.setVisibility(View.VISIBLE);
        hintText.setText(OcrConstants.tips9);
        cameraBar.setVisibility(View.GONE);
        confirmBar.setVisibility(View.VISIBLE);
    }

    /** 把取景框换算到图片上（图片按 CENTER_CROP 铺满同一块区域），存下框内部分 */
    private void confirm() {
        hintText.setText(OcrConstants.tips12);
        Bitmap cut = picture;
        // Uses the parent's size because the frame overlay fills the same parent, so the frame
        // computed here matches the one drawn on screen.
        View area = (View) pictureView.getParent();
        float viewWidth = area.getWidth();
        float viewHeight = area.getHeight();
        RectF frame = frameRect(viewWidth, viewHeight);
        if (frame != null) {
            // CENTER_CROP scales by the larger ratio and centres the result; e.g. a 1000x2000 view
            // and a 3000x4000 picture give scale 0.5, a 1500x2000 image, dx -250 and dy 0.
            float scale = Math.max(viewWidth / picture.getWidth(), viewHeight / picture.getHeight());
            float dx = (viewWidth - picture.getWidth() * scale) / 2;
            float dy = (viewHeight - picture.getHeight() * scale) / 2;
            // Maps view coordinates back to bitmap pixels, clamped to the bitmap; the frame 100,
            // 747.6, 900, 1252.4 from the example above becomes 700, 1495, 2300, 2505, a 1600x1010
            // crop.
            int left = Math.max(0, Math.round((frame.left - dx) / scale));
            int top = Math.max(0, Math.round((frame.top - dy) / scale));
            int right = Math.min(picture.getWidth(), Math.round((frame.right - dx) / scale));
            int bottom = Math.min(picture.getHeight(), Math.round((frame.bottom - dy) / scale));
            cut = Bitmap.createBitmap(picture, left, top, right - left, bottom - top);
        }
        // Without a frame, the whole picture is saved; the JPEG is written at quality 90.
        try (FileOutputStream out = new FileOutputStream(outputFilePath)) {
            cut.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // On a write error the activity stays in confirm mode, with the confirm hint shown
            // again.
            toast(OcrConstants.tips16);
            hintText.setText(OcrConstants.tips9);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("contentType", contentType));
        finish();
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The camera is released only here, when the activity is destroyed.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /** 取景框：卡片画白框，自定义遮罩画遮罩图 */
    private class FrameView extends View {
        private final Paint paint = new Paint();

        FrameView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Recomputes the frame from the view's own size, which matches the size that confirm
            // reads from the shared parent.
            RectF frame = frameRect(getWidth(), getHeight());
            if (frame == null) {
                return;
            }
            if (mask != null) {
                // The mask bitmap is stretched into the frame, which already has the mask's aspect
                // ratio.
                canvas.drawBitmap(mask, null, frame, null);
            } else {
                canvas.drawRect(frame, paint);
            }
        }
    }
}
