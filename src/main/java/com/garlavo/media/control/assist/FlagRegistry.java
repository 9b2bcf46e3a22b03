/*
 * Gives each flag its own bit of an int, in allocation order, and remembers named flags so that
 * tag rules can refer to them. FlagCondition turns a parsed rule into include and exclude masks
 * through the registry, then tests an int of flags against those masks.
 */
package com.garlavo.media.control.assist;

import com.garlavo.media.control.assist.TagRuleParser.TagRule;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one bit of an int per flag, by name, so tag rules can name the flags they test.
 */
public class FlagRegistry {

    private final Map<String, Integer> bits = new HashMap<>();
    private int count;

    /**
     * A flag that no rule can name.
     */
    public int allocate() {
        return allocate(null);
    }

    public int allocate(String name) {
        // Bits 0..31 fill the int; without this check a 33rd allocation would reuse bit 0, since
        // Java int shifts wrap at 32.
        if (count >= 32) {
            throw new IllegalStateException("No more than 32 flags.");
        }
        int bit = 1 << count++;
        if (name != null) {
            // Allocating the same name twice maps it to the newer bit, while the older bit stays
            // used.
            bits.put(name, bit);
        }
        return bit;
    }

    /**
     * 0 for a name never allocated.
     */
    public int get(String name) {
        Integer bit = bits.get(name);
        return bit != null ? bit : 0;
    }

    /**
     * A rule such as [a,b,^c]: true when a and b are set and c is clear; a leading ^ before the
     * brackets negates the result.
     */
    public static class FlagCondition {

        private final int includes;
        private final int excludes;
        private final boolean negated;

        public FlagCondition(FlagRegistry registry, TagRule rule) {
            // Names never allocated contribute 0, so a rule naming an unknown flag places no
            // condition on it.
            includes = mask(registry, rule.includes);
            excludes = mask(registry, rule.excludes);
            negated = rule.negated;
        }

        private static int mask(FlagRegistry registry, String[] names) {
            int mask = 0;
            if (names != null) {
                for (String name : names) {
                    // excluded names keep their leading '^'
                    mask |= registry.get(name.startsWith("^") ? name.substring(1).trim() : name);
                }
            }
            return mask;
        }

        /**
         * Whether a change of the flags in mask can change the result.
         */
        public boolean isChanged(int mask) {
            // For example, with includes 0b011 and excludes 0b100, a mask of 0b1000 returns false
            // because it touches none of those bits.
            return (mask & (includes | excludes)) != 0;
        }

        public boolean evaluate(int flags) {
            // For example, with includes 0b011 and excludes 0b100, flags 0b011 give true, while
            // 0b111 and 0b001 give false; negated inverts each result.
            boolean value = (flags & includes) == includes && (flags & excludes) == 0;
            return value != negated;
        }
    }
}
