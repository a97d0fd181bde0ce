/*
 * Round-trips the save strings of LevelData and HonorScores: values are set, serialized, cleared,
 * read back and compared.
 */
package com.ly.a12.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SaveStringsTest {
    @Test
    public void levelSaveStringReadsBackIntoTheGrid() {
        LevelData.INSTANCE.allocate();
        LevelData.INSTANCE.grid[0][0] = 1;
        LevelData.INSTANCE.grid[0][5] = 3;
        LevelData.INSTANCE.grid[1001][15] = 12345;
        String saved = LevelData.serialize();
        LevelData.INSTANCE.allocate();
        // A suffix after '#' is appended, and the cells written before still read back;
        // grid[1001][17] is never written, yet 20 is expected there after allocate and load.
        LevelData.load(saved + "#ignored");
        assertEquals(1, LevelData.INSTANCE.grid[0][0]);
        assertEquals(3, LevelData.INSTANCE.grid[0][5]);
        assertEquals(12345, LevelData.INSTANCE.grid[1001][15]);
        assertEquals(20, LevelData.INSTANCE.grid[1001][17]);
    }

    @Test
    public void honorScoresSplitOnTheLiteralBar() {
        HonorScores.values[3] = 1;
        HonorScores.values[63] = 1;
        String saved = HonorScores.serialize();
        HonorScores.values[3] = 0;
        HonorScores.values[63] = 0;
        HonorScores.deserialize(saved);
        assertEquals(1, HonorScores.values[3]);
        assertEquals(1, HonorScores.values[63]);
        // Only two fields are given, so values[0] and values[1] are overwritten and values[3]
        // keeps the 1 read back above.
        HonorScores.deserialize("0|0");
        assertArrayEquals(new int[] {0, 0, 0, 1}, java.util.Arrays.copyOf(HonorScores.values, 4));
    }
}
