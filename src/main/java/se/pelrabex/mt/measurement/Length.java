package se.pelrabex.mt.measurement;

import java.math.BigDecimal;

/** A length with its unit, written as e.g. "640px" or "12.5px". */
public class Length {

    private final double value;
    private final Unit unit;

    public Length(double value, Unit unit) {
        this.value = value;
        this.unit = unit;
    }

    public String toCanonicalString() {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString() + unit.getSymbol();
    }
}
