/*
 * Holds a match result as two parallel per-team lists. The int constructor stores a single score,
 * while the collections constructor stores per-period scores and marks the result partial, so the
 * getters then count periods won instead of returning points.
 */
package com.alsania.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class Score implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private ArrayList<Integer> teamAScore = new ArrayList<Integer>();
	private ArrayList<Integer> teamBScore = new ArrayList<Integer>();
	private boolean partial = false;

	public Score(int scoreA, int scoreB) {
		super();

		partial = false;
		teamAScore.add(scoreA);
		teamBScore.add(scoreB);
	}
	
	public Score(Collection<Integer> scoreA, Collection<Integer> scoreB) {
		super();
		
		partial = true;
		teamAScore.addAll(scoreA);
		teamBScore.addAll(scoreB);
	}
	
	/**
	 * In partial mode, for A=[6,3,7] and B=[4,6,5] this returns 2 and getScoreB returns 1. A tied
	 * period counts for neither team, and B is read by A's indices.
	 */
	public int getScoreA() {
		if (partial) {
			int wins = 0;
			
			for (int i = 0; i < teamAScore.size(); i++) {
				if (teamAScore.get(i) > teamBScore.get(i)) {
					wins++;
				}
			}
			
			return wins;
		} else {
			return teamAScore.get(0);
		}
	}
	
	public int getScoreB() {
		if (partial) {
			int wins = 0;
			
			for (int i = 0; i < teamAScore.size(); i++) {
				if (teamAScore.get(i) < teamBScore.get(i)) {
					wins++;
				}
			}
			
			return wins;
		} else {
			return teamBScore.get(0);
		}
	}

	public ArrayList<Integer> getPartialScoreA() {
		return teamAScore;
	}
	
	public ArrayList<Integer> getPartialScoreB() {
		return teamBScore;
	}

	public boolean isPartial() {
		return partial;
	}
}
