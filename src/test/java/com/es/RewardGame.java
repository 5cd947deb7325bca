/*
 * Each reward callback appends one string to the public given list, e.g. onVideoReward("coins")
 * adds "reward coins", so a test can read back which callbacks ran and in what order.
 */
package com.es;

import com.games.mivevia.MiveViaGame;

import java.util.ArrayList;
import java.util.List;

/** The game with its rewarded video turned on; it records what the ads give it. */
public class RewardGame extends MiveViaGame {
	public final List<String> given = new ArrayList<>();

	@Override
	public boolean isHaveVideoReward() {
		return true;
	}

	@Override
	public void onVideoReward(String key) {
		given.add("reward " + key);
	}

	@Override
	public void onVideoCountReward() {
		given.add("count reward");
	}

	@Override
	public void onNoVideoReward() {
		given.add("no video");
	}
}
