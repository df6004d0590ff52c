package cn.melnotec.app.homework.entity;

import cn.melnotec.app.entity.Replay_entity;

/**
 * A comment on an answer (questions2/findReviewList, objtype 34): the newer screens' review record,
 * entity.Replay_entity, whose reviewer name and pictures the older screen sets as nickname, uicon
 * and usicon.
 */
public class comments_Answer extends Replay_entity {

    public void setNickname(String nickname) {
        setReviewunickname(nickname);
    }

    public void setUicon(String uicon) {
        setReviewuicon(uicon);
    }

    public void setUsicon(String usicon) {
        setReviewusicon(usicon);
    }
}
