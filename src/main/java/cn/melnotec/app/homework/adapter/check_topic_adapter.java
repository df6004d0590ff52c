package cn.melnotec.app.homework.adapter;

import cn.melnotec.app.entity.dongtai_entity;

import java.util.List;

/**
 * The topics to pick from for a new post (check_topic), shown as in the topic list.
 */
public class check_topic_adapter extends Hot_topic_adapter {

    public check_topic_adapter(List<dongtai_entity> list_data) {
        super(list_data);
    }
}
