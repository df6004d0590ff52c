package cn.melnotec.app.homework.activity;

/** The recharge screen as the answer list opens it (short of gold to buy an answer): Payment. */
public class PayActivity extends Payment {
}
