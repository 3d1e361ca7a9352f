package app.ui.level;

public enum SensitivityLevel {
    /**
     * Both columns step by one from MIN to MAX. DEFAULT maps to 3 on API 24 and above and to 0
     * below it.
     */
    MAX(5, 2),
    HIGH(4, 1),
    DEFAULT(3, 0),
    LOW(2, -1),
    MIN(1, -2);

    private final int higher24;
    private final int lower24;

    SensitivityLevel(int higher24, int lower24) {
        this.higher24 = higher24;
        this.lower24 = lower24;
    }

    /**
     * Get the value for API level 24 and above.
     *
     * @return the value for API level 24 and above
     */
    public int getAboveAnd24() {
        return higher24;
    }

    /**
     * Get the value for API levels below 24.
     *
     * @return the value for API levels below 24
     */
    public int getBelow24() {
        return lower24;
    }
}
