package cn.melnotec.app.homework.activity;

import android.os.Bundle;

/**
 * The replies to a comment on an answer. Replay_detail shows them; it reads the comment under
 * "initValues", while AnswerDetailActivity passes it ("data") among the plain extras.
 */
public class comment_detail extends Replay_detail {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (!getIntent().hasExtra("initValues")) {
			getIntent().putExtra("initValues", getIntent().getExtras());
		}
		super.onCreate(savedInstanceState);
	}
}
