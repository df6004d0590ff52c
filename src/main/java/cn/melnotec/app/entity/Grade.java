package cn.melnotec.app.entity;

/**
 * The grade (or class) picked in SelectGradeActivity: the same code/name pair as the older
 * homework.entity.Grade, so adapter.SelectGradeListViewAdapter serves both.
 */
public class Grade extends cn.melnotec.app.homework.entity.Grade {
}
