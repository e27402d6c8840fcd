// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol.model.datas), which no reachable registry serves: the wearer's
// profile sent to the watch.
package com.veepoo.protocol.model.datas;

import com.veepoo.protocol.model.enums.ESex;

public class PersonInfoData {
    private final ESex sex;
    private final int height;
    private final int weight;
    private final int age;
    private final int stepAim;

    public PersonInfoData(ESex sex, int height, int weight, int age, int stepAim) {
        this.sex = sex;
        this.height = height;
        this.weight = weight;
        this.age = age;
        this.stepAim = stepAim;
    }

    @Override
    public String toString() {
        return "PersonInfoData{sex=" + sex + ", height=" + height + ", weight=" + weight + ", age=" + age
                + ", stepAim=" + stepAim + "}";
    }
}
