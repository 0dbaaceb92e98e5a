// Stand-in for Baidu's offline face SDK (no registry serves it): the liveness actions and their prompts.
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
    Eye("请眨眨眼"),
    Mouth("请张张嘴"),
    HeadUp("请缓慢抬头"),
    HeadDown("请缓慢低头"),
    HeadLeft("请向左缓慢转头"),
    HeadRight("请向右缓慢转头");

    public final String prompt;

    LivenessTypeEnum(String prompt) {
        this.prompt = prompt;
    }
}
