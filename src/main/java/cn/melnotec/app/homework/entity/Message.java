package cn.melnotec.app.homework.entity;

import cn.melnotec.app.entity.MessageEntity;

/**
 * A member's message of the older message list (members2/findMemberMessageList): the same record
 * as entity.MessageEntity.
 */
public class Message extends MessageEntity {
}
