// Stand-in for Baidu's offline face SDK (no registry serves it): the detection settings. It keeps those that
// LivenessCheck and FaceDetectService read; it detects no faces, so the detection thresholds go nowhere.
package com.baidu.idl.face.platform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FaceConfig {
    private List<LivenessTypeEnum> livenessTypeList = new ArrayList<>();
    private int cacheImageNum = 3;
    private boolean sound = true;
    private int cropWidth = 480;
    private int cropHeight = 640;

    /** n different items of the list, in random order. */
    public static <T> List<T> getRandomList(List<T> list, int n) {
        List<T> copy = new ArrayList<>(list);
        Collections.shuffle(copy);
        return new ArrayList<>(copy.subList(0, Math.min(n, copy.size())));
    }

    public List<LivenessTypeEnum> getLivenessTypeList() {
        return livenessTypeList;
    }

    public void setLivenessTypeList(List<LivenessTypeEnum> livenessTypeList) {
        this.livenessTypeList = livenessTypeList;
    }

    /**
     * In this stub the flag is not stored and nothing reads it, so LivenessCheck walks
     * getLivenessTypeList exactly as set; the real SDK keeps this setting for choosing actions at
     * random.
     */
    public void setLivenessRandom(boolean livenessRandom) {
    }

    public void setLivenessRandomCount(int livenessRandomCount) {
    }

    public void setMinFaceSize(int minFaceSize) {
    }

    public void setNotFaceValue(float notFaceValue) {
    }

    public void setBlurnessValue(float blurnessValue) {
    }

    public void setBrightnessValue(float brightnessValue) {
    }

    public void setOcclusionValue(float occlusionValue) {
    }

    public void setHeadPitchValue(int headPitchValue) {
    }

    public void setHeadRollValue(int headRollValue) {
    }

    public void setHeadYawValue(int headYawValue) {
    }

    public void setEyeClosedValue(float eyeClosedValue) {
    }

    public int getCacheImageNum() {
        return cacheImageNum;
    }

    public void setCacheImageNum(int cacheImageNum) {
        this.cacheImageNum = cacheImageNum;
    }

    public void setOpenMask(boolean openMask) {
    }

    public void setMaskValue(float maskValue) {
    }

    public boolean isSound() {
        return sound;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public void setScale(float scale) {
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
    }

    public void setEnlargeRatio(float enlargeRatio) {
    }

    public void setSecType(int secType) {
    }
}
