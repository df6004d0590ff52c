package cn.melnotec.app.homework.entity;

/**
 * A row of the older member rankings (members2/findMemberRankList): the same record as the newer
 * screens' entity.Rank.
 */
public class Rank extends cn.melnotec.app.entity.Rank {
}
