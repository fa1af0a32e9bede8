package se.pelrabex.mt.measurement;

/** Units of a {@link Length}, each with the suffix of its canonical string. */
public enum Unit {

    PX("px");

    private final String symbol;

    Unit(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }
}
