// Stand-in for Fragmentation (me.yokeyword.fragmentation): the global settings the app installs once.
package me.yokeyword.fragmentation;

public class Fragmentation {
    public static final int NONE = 0;
    public static final int SHAKE = 1;
    public static final int BUBBLE = 2;

    private static Fragmentation sDefault;

    private final int mode;
    private final boolean debug;

    Fragmentation(FragmentationBuilder builder) {
        mode = builder.mode;
        debug = builder.debug;
    }

    public static FragmentationBuilder builder() {
        return new FragmentationBuilder();
    }

    public static class FragmentationBuilder {
        private int mode = NONE;
        private boolean debug;

        /**
         * NONE, SHAKE or BUBBLE: how the debug fragment-stack view is opened.
         */
        public FragmentationBuilder stackViewMode(int mode) {
            this.mode = mode;
            return this;
        }

        public FragmentationBuilder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Fragmentation install() {
            sDefault = new Fragmentation(this);
            return sDefault;
        }
    }
}
