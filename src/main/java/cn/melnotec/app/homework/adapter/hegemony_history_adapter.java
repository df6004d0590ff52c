package cn.melnotec.app.homework.adapter;

import cn.melnotec.app.entity.hegemony_entity;

import java.util.List;

/**
 * 往期争霸: the ended contests, shown as the current ones are.
 */
public class hegemony_history_adapter extends hegemony_new_adapter {

    public hegemony_history_adapter(List<hegemony_entity> list) {
        super(list);
    }
}
