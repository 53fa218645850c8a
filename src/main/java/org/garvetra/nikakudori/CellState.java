/*
 * Defines the three states a cell can take: EMPTY, FINISH and ALIVED.
 */
package org.garvetra.nikakudori;

enum CellState {
	EMPTY,
	FINISH,
	ALIVED,
}
