package rallarel;

import java.util.Random;

/**
 * The Cupidos argument is not used. Seeding is left to Random's no-argument constructor.
 */
public final class GameRandom extends Random {



    public GameRandom(Cupidos gm) {
    }



    /**
     * Returns a pseudorandom, uniformly distributed {@code int}
     * value between 0 (inclusive) and the specified value
     * (exclusive), drawn from this random number generator's
     * sequence.
     * @param n the bound on the random number to be returned.  Must be positive.
     * @return a pseudorandom, uniformly distributed int value between 0 (inclusive) and n (exclusive).
     * @throws IllegalArgumentException if {@code n} is not positive.
     */
    public final int nextInt(int n) {
        if (n <= 0)
            throw new IllegalArgumentException("n must be positive");

        // For a power-of-two bound this keeps the top bits: n = 8 gives (8 * bits) >> 31, which
        // lies in 0..7.
        if ((n & -n) == n)  // i.e., n is a power of 2
            return (int) ((n * (long) next(31)) >> 31);

        int bits, val;
        do {
            bits = next(31);
            val = bits % n;
        } while (bits - val + (n-1) < 0);
        return val;
    }
}
