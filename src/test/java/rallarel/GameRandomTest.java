/*
 * Draws 2000 values from GameRandom for bounds 4 and 3 and checks that the values seen are exactly
 * 0 to bound minus one. It also checks that a bound of 0 throws IllegalArgumentException.
 */
package rallarel;

import static org.junit.Assert.assertEquals;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class GameRandomTest {
    static Set<Integer> draws(int bound) {
        GameRandom random = new GameRandom(null);
        // A TreeSet keeps each value once, so the assertion compares which values came up, not how
        // often each did.
        Set<Integer> seen = new TreeSet<>();
        for (int draw = 0; draw < 2000; draw++) {
            seen.add(random.nextInt(bound));
        }
        return seen;
    }

    @Test
    public void nextIntGivesEveryValueBelowTheBoundAndNoOther() {
        assertEquals(Set.of(0, 1, 2, 3), draws(4));
        assertEquals(Set.of(0, 1, 2), draws(3));
    }

    @Test(expected = IllegalArgumentException.class)
    public void nextIntRefusesABoundBelowOne() {
        new GameRandom(null).nextInt(0);
    }
}
