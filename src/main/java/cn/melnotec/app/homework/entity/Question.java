package cn.melnotec.app.homework.entity;

import cn.melnotec.app.entity.LikeEntity;

/**
 * A question of the older Q&A screens (questions2 lists): the same record as entity.LikeEntity,
 * which already holds every field these screens set and read.
 */
public class Question extends LikeEntity {
}
