/*
 * Picks the next piece for a sandbox level as a uniform random index from 0 to level, mapped to a
 * form. A one-shot flag forces the highest index right after a level-up.
 */
package com.daldator.rotatris.controllers;

import com.daldator.rotatris.models.game.Forms;

import java.util.Random;

public final class SandboxController {

	static Random random = new Random();

	public static Forms.TYPE getFormForLevel(int level) {
		int cap = level;

		int v = random.nextInt(cap + 1);
		if (justLeveledUp) {
			v = cap;
		}
		justLeveledUp = false;


		Forms.TYPE type = Forms.TYPE.I;
		// Indexes above 6 fall to default and give I. For example, level 2 picks I, O or T, and
		// just after a level-up it gives T.
		switch (v) {
			default:
			case 0:
				type = Forms.TYPE.I;
				break;
			case 1:
				type = Forms.TYPE.O;
				break;
			case 2:
				type = Forms.TYPE.T;
				break;
			case 3:
				type = Forms.TYPE.L;
				break;
			case 4:
				type = Forms.TYPE.J;
				break;
			case 5:
				type = Forms.TYPE.S;
				break;
			case 6:
				type = Forms.TYPE.Z;
				break;
		}
		return type;
	}

	private static boolean justLeveledUp = false;

	public static void setJustLeveledUp() {
		justLeveledUp = true;
	}

}
