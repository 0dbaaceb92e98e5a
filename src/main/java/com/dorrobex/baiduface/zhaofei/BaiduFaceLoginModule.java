/*
 * Bridges script calls from a web view to a face liveness SDK. initSdk resolves a license ID and
 * license file name, initializes the SDK and records the outcome in the static canWork flag.
 * openFaceDetectView needs canWork to be true. It copies thresholds and liveness actions from the
 * call arguments into the SDK's shared FaceConfig, builds the detection view through the
 * FaceDetectService singleton, inserts it into the window and keeps the screen on. The close,
 * continue and text methods act only while that service reports a view. The view's close button,
 * closeFaceDetectView and onClean each remove rootView and stop the service.
 */
package com.dorrobex.baiduface.zhaofei;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.listener.IInitCallback;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 人脸识别
 */
public class BaiduFaceLoginModule extends UZModule {

    /*是否有人脸识别权限*/
    public static boolean canWork;

    /**
     * Holds the view inserted by openFaceDetectView so that the close button, closeFaceDetectView
     * and onClean can remove it; only onClean resets it to null.
     */
    private View rootView;

    public BaiduFaceLoginModule(UZWebView webView) {
        super(webView);
    }

    /**
     * 人脸识别权限鉴定
     * @param moduleContext
     */
    public void jsmethod_initSdk(final UZModuleContext moduleContext) {

        // A non-empty call argument wins; otherwise the value comes from the module's
        // "baiduFaceLive" feature settings. For example, an absent LicenseID_Android argument
        // falls back to the feature value.
        final String apiId_FromInit = moduleContext.optString("LicenseID_Android");
        final String licenseId = (!TextUtils.isEmpty(apiId_FromInit)) ? apiId_FromInit : getFeatureValue("baiduFaceLive", "LicenseID_Android");
        final String apiLicenseFileName_FromInit = moduleContext.optString("LicenseFileName_Android","");
        final String licenseFileName = (!TextUtils.isEmpty(apiLicenseFileName_FromInit)) ? apiLicenseFileName_FromInit : getFeatureValue("baiduFaceLive", "LicenseFileName_Android");

        // If either value is still empty, the SDK is not initialized, canWork keeps its previous
        // value and the caller gets code -1.
        if (TextUtils.isEmpty(licenseId) || TextUtils.isEmpty(licenseFileName)) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "code", -1);
            setJSONObject(err, "msg", "LicenseID_Android or LicenseFileName_Android is null");
            moduleContext.error(ret, err, true);
            return;
        }

        // The result arrives asynchronously through the callback, so canWork is only meaningful to
        // openFaceDetectView once one of these callbacks has run.
        FaceSDKManager.getInstance().initialize(context(), licenseId, licenseFileName, new IInitCallback() {
            @Override
            public void initSuccess() {
                canWork = true;
                JSONObject ret = new JSONObject();
                setJSONObject(ret, "status", true);
                moduleContext.success(ret, true);
            }

            @Override
            public void initFailure(int errCode, String errMsg) {
                // A failed init clears canWork even after an earlier success, so a later
                // openFaceDetectView is rejected.
                canWork = false;
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                setJSONObject(ret, "status", false);
                setJSONObject(err, "code", errCode);
                setJSONObject(err, "msg", errMsg);
                moduleContext.error(ret, err, true);
            }
        });
    }


    /**
     * 打开人脸识别界面
     * @param moduleContext
     */
    public void jsmethod_openFaceDetectView(UZModuleContext moduleContext) {
        // This rejection goes through the success callback with evenType "OnError", not through
        // error, so scripts must check evenType.
        if (!canWork) {
            JSONObject ret = new JSONObject();
            setJSONObject(ret, "evenType", "OnError");
            setJSONObject(ret, "msg", "授权失败，请检测ID 和 授权文件是否可用");
            moduleContext.success(ret, false);
            return;
        }

        boolean defaultUI = moduleContext.optBoolean("defaultUI", true);

        int uiType = moduleContext.optInt("uiType", 1);

        Double blurnessValue = moduleContext.optDouble("blurnessValue", 0.5);

        Double brightnessValue = moduleContext.optDouble("brightnessValue", 40);

        int cropFaceWidth = moduleContext.optInt("cropFaceWidth", 480);

        int cropFaceHeight = moduleContext.optInt("cropFaceHeight", 640);

        int headPitchValue = moduleContext.optInt("headPitchValue", 10);

        int headRollValue = moduleContext.optInt("headRollValue", 10);

        int headYawValue = moduleContext.optInt("headYawValue", 10);

        int minFaceSize = moduleContext.optInt("minFaceSize", 200);

        Double notFaceValue = moduleContext.optDouble("notFaceValue", 0.6);

        Double occlusionValue = moduleContext.optDouble("occlusionValue", 0.5);

        boolean isSound = moduleContext.optBoolean("isSound", true);

        int soundType = moduleContext.optInt("soundType", 0);

        // Clamped to 1 or 2: a value of 0 or 5 becomes 2, and 1 stays 1.
        int faceActionSum = moduleContext.optInt("faceActionSum", 2);
        if (faceActionSum <= 0 || faceActionSum > 2) {
            faceActionSum = 2;
        }

        // The config object comes from the SDK singleton and is written back below, so settings
        // from one open carry into the next unless they are overwritten.
        FaceConfig faceConfig = FaceSDKManager.getInstance().getFaceConfig();

        JSONArray actions = moduleContext.optJSONArray("actions");
        List<LivenessTypeEnum> faceActions = new ArrayList<>();
        // Custom actions are used in the given order with randomness off. Empty and unrecognized
        // names are skipped. For example, ["Eye","Smile","HeadUp"] yields [Eye, HeadUp] with count
        // 2. If every name is unrecognized, the list is empty and the count is 0. faceActionSum is
        // ignored on this path.
        if (actions != null && actions.length() > 0) {
            // 自定义活体动作
            for (int i = 0; i < actions.length(); i++) {
                String typeName = actions.optString(i);
                if (TextUtils.isEmpty(typeName)) {
                    continue;
                }
                if ("Eye".equals(typeName)) {
                    faceActions.add(LivenessTypeEnum.Eye);
                } else if ("Mouth".equals(typeName)) {
                    faceActions.add(LivenessTypeEnum.Mouth);
                } else if ("HeadUp".equals(typeName)) {
                    faceActions.add(LivenessTypeEnum.HeadUp);
                } else if ("HeadDown".equals(typeName)) {
                    faceActions.add(LivenessTypeEnum.HeadDown);
                } else if ("HeadLeft".equals(typeName)) {
                    faceActions.add(LivenessTypeEnum.HeadLeft);
                } else if ("HeadRight".equals(typeName)) {
                    faceActions.add(LivenessTypeEnum.HeadRight);
                }
            }
            faceConfig.setLivenessTypeList(faceActions);
            faceConfig.setLivenessRandom(false);
            faceConfig.setLivenessRandomCount(faceActions.size());
        } else {
            // 不自定义活体动作，在默认眨眼、张嘴、抬头、左转头、右转头中随机n个
            faceActions.add(LivenessTypeEnum.Eye);
            faceActions.add(LivenessTypeEnum.Mouth);
            faceActions.add(LivenessTypeEnum.HeadUp);
            faceActions.add(LivenessTypeEnum.HeadLeft);
            faceActions.add(LivenessTypeEnum.HeadRight);
            // Picks faceActionSum actions from the five-item pool; HeadDown is only reachable
            // through custom actions.
            faceConfig.setLivenessTypeList(FaceConfig.getRandomList(faceActions, faceActionSum));
            faceConfig.setLivenessRandom(true);
            faceConfig.setLivenessRandomCount(faceActionSum);
        }

        // 设置性能参数
        faceConfig.setMinFaceSize(minFaceSize);
        faceConfig.setNotFaceValue(notFaceValue.floatValue());
        faceConfig.setBlurnessValue(blurnessValue.floatValue());
        faceConfig.setBrightnessValue(brightnessValue.floatValue());
        faceConfig.setOcclusionValue(occlusionValue.floatValue());
        faceConfig.setHeadPitchValue(headPitchValue);
        faceConfig.setHeadRollValue(headRollValue);
        faceConfig.setHeadYawValue(headYawValue);
        // The eye-closed threshold, the cached image count, the mask settings, the scale and the
        // enlarge ratio are fixed here and cannot be set by the caller.
        faceConfig.setEyeClosedValue(0.7f);
        faceConfig.setCacheImageNum(3);

        // 设置口罩检测
        faceConfig.setOpenMask(true);
        faceConfig.setMaskValue(0.7f);

        // 设置声音提示
        faceConfig.setSound(isSound);

        /*进行图片预处理*/
        faceConfig.setScale(1f);

        // 设置抠图信息
        faceConfig.setCropWidth(cropFaceWidth);
        faceConfig.setCropHeight(cropFaceHeight);
        faceConfig.setEnlargeRatio(1.5f);

        //请勿进行网络加密
        faceConfig.setSecType(0);

        // Writes the mutated config back before the view is built, so the view starts with these
        // settings.
        FaceSDKManager.getInstance().setFaceConfig(faceConfig);

        // The view's position and size are derived by RectUtils from this call's arguments.
        RelativeLayout.LayoutParams faceUILayoutParams = RectUtils.getRlpByContext(moduleContext);


        // An empty fixedOn inserts the view into the current window; otherwise the view goes into
        // the named target, with fixed defaulting to true.
        String fixedOn = moduleContext.optString("fixedOn");
        boolean fixed = moduleContext.optBoolean("fixed", true);

        // The close button repeats closeFaceDetectView's teardown: screen keep-on off, view
        // removed, service stopped. It sends no callback to the script.
        rootView = FaceDetectService.obtain().initFaceLoginView(context(), activity(), soundType, defaultUI, uiType, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                execScript(null, null, "api.setKeepScreenOn({ keepOn: false });");
                removeViewFromCurWindow(rootView);
                FaceDetectService.obtain().onStop();
            }
        });

        // The service is handed this call's context, so detection events are delivered to the same
        // callback that receives the "Open" event below.
        FaceDetectService.obtain().setFaceDetectListener(moduleContext);

        if (TextUtils.isEmpty(fixedOn)) {
            insertViewToCurWindow(rootView, faceUILayoutParams);
        } else {
            insertViewToCurWindow(rootView, faceUILayoutParams, fixedOn, fixed);
        }

        // Keeps the screen on while the view is shown; every teardown path turns it off again.
        execScript(null, null, "api.setKeepScreenOn({ keepOn: true });");

        JSONObject ret = new JSONObject();
        setJSONObject(ret, "evenType", "Open");
        moduleContext.success(ret, false);
    }


    /**
     * 关闭人脸识别界面
     * @param moduleContext
     */
    public void jsmethod_closeFaceDetectView(UZModuleContext moduleContext) {
        // The guard asks the service whether a view exists rather than checking rootView, so the
        // message is the same whether open was never called or the service dropped its view.
        if (FaceDetectService.obtain().getLoginDetectedView() == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "code", -1);
            setJSONObject(err, "msg", "未进行人脸识别接口!");
            moduleContext.error(ret, err, true);
            return;
        }
        execScript(null, null, "api.setKeepScreenOn({ keepOn: false });");
        // Removes the view saved by the last openFaceDetectView before stopping the service.
        removeViewFromCurWindow(rootView);

        FaceDetectService.obtain().onStop();
        JSONObject ret = new JSONObject();
        setJSONObject(ret, "status", true);
        moduleContext.success(ret, true);
    }


    @Override
    protected void onClean() {
        super.onClean();
        if (rootView != null) {
            execScript(null, null, "api.setKeepScreenOn({ keepOn: false });");
            removeViewFromCurWindow(rootView);
            FaceDetectService.obtain().onStop();
            rootView = null;
        }
    }


    /**
     * 重新设置是否继续人脸检测
     *
     * @param moduleContext
     */
    public void jsmethod_continueFaceDetect(UZModuleContext moduleContext) {
        // Like the text setters below, this requires an open detection view and reports code -1
        // otherwise.
        if (FaceDetectService.obtain().getLoginDetectedView() == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "code", -1);
            setJSONObject(err, "msg", "未进行人脸识别接口!");
            moduleContext.error(ret, err, true);
            return;
        }
        // Only signals the service; what resumes is decided inside FaceDetectService.
        FaceDetectService.obtain().setContinueFaceDetect();
        JSONObject ret = new JSONObject();
        setJSONObject(ret, "status", true);
        moduleContext.success(ret, true);
    }

    /**
     * 人脸识别/检测/采集界面顶部文案
     *
     * @param moduleContext
     */
    public void jsmethod_showTopText(UZModuleContext moduleContext) {
        if (FaceDetectService.obtain().getLoginDetectedView() == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "code", -1);
            setJSONObject(err, "msg", "未进行人脸识别接口!");
            moduleContext.error(ret, err, true);
            return;
        }
        String topText = moduleContext.optString("content");
        // An absent or empty content argument becomes an empty string, so the top text is cleared
        // rather than left unchanged.
        topText = TextUtils.isEmpty(topText) ? "" : topText;
        FaceDetectService.obtain().setTopText(topText);
        JSONObject ret = new JSONObject();
        setJSONObject(ret, "status", true);
        moduleContext.success(ret, true);
    }

    /**
     * 人脸识别/检测/采集界面底部文案
     *
     * @param moduleContext
     */
    public void jsmethod_showButtomText(UZModuleContext moduleContext) {
        if (FaceDetectService.obtain().getLoginDetectedView() == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "code", -1);
            setJSONObject(err, "msg", "未进行人脸识别接口!");
            moduleContext.error(ret, err, true);
            return;
        }
        String buttomText = moduleContext.optString("content");
        // The same normalization as for the top text: a missing content argument clears the bottom
        // text.
        buttomText = TextUtils.isEmpty(buttomText) ? "" : buttomText;
        FaceDetectService.obtain().setButtomText(buttomText);
        JSONObject ret = new JSONObject();
        setJSONObject(ret, "status", true);
        moduleContext.success(ret, true);
    }

    /**
     * Empty or null keys are ignored, and any exception from put is swallowed, so a failed put
     * silently leaves the key out of the response instead of stopping the callback.
     */
    public void setJSONObject(JSONObject jsonObject, String key, Object value) {
        try {
            if (TextUtils.isEmpty(key)) {
                return;
            }
            jsonObject.put(key, value);
        } catch (Exception e) {
        }
    }
}
