/*
 * Serializable bean for a motion data summary: weight, steps, a calorie figure, an activity amount
 * and a new-message flag. Every field is a string with plain accessors.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;

/**
 *运动资料数据类.
 */
public class MotionInformationDataInfo implements Serializable {


    private static final long serialVersionUID = -7863131796405428472L;

    /**
     * 体重.
     */
    private String weight;

    /**
     * 步数.
     */
    private String steps;

    /**
     * 消耗热量.
     */
    private String number;

    /**
     * 运动量.
     */
    private String cariello;

    /**
     * 是否有消息.
     */
    private String isNewMessage;

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getSteps() {
        return steps;
    }

    public void setSteps(String steps) {
        this.steps = steps;
    }

    /**
     * Per its doc comment, number holds the calories burned, not a count.
     */
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Per its doc comment, cariello holds the amount of exercise.
     */
    public String getCariello() {
        return cariello;
    }

    public void setCariello(String cariello) {
        this.cariello = cariello;
    }

    /**
     * A string flag, not a boolean; its allowed values are not defined here.
     */
    public String getIsNewMessage() {
        return isNewMessage;
    }

    public void setIsNewMessage(String isNewMessage) {
        this.isNewMessage = isNewMessage;
    }

}
