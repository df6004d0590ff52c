package cn.melnotec.app.entity;

import android.graphics.Region;

import java.io.Serializable;

/**
 * A bubble of view.BallView: its index in the bubble list and the screen region a touch must hit.
 */
public class BallView_entity implements Serializable {

    private int id;
    private Region region;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Region getRegion() {
        return region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }
}
