package cn.melnotec.app.homework.entity;

import java.io.Serializable;

/** A recharge package: gold 学分 for price yuan, plus give 学分 more as a bonus. */
public class Gift implements Serializable {

    private final String name;
    private final String gold;
    private final String price;
    private final String give;

    public Gift(String name, String gold, String price, String give) {
        this.name = name;
        this.gold = gold;
        this.price = price;
        this.give = give;
    }

    public String getName() {
        return name;
    }

    public String getGold() {
        return gold;
    }

    public String getPrice() {
        return price;
    }

    public String getGive() {
        return give;
    }
}
