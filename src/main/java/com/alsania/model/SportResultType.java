/*
 * Kinds of result a SportEvent can record through its resultType.
 */
package com.alsania.model;

public enum SportResultType {
	SportWorkout,
	SportResult2SidesSmall,
	SportResult2SidesBig,
	SportResultSets,
	SportResultPodium
}
