// Part of the stand-in for the Paper server/API (see README): not the real Paper code.
package org.bukkit.attribute;

/** An attribute's value; there are no modifiers, so the value is the base value. */
public class AttributeInstance {

    private final Attribute attribute;
    private volatile double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public Attribute getAttribute() { return attribute; }
    public double getBaseValue() { return baseValue; }
    public void setBaseValue(double value) { this.baseValue = value; }
    public double getValue() { return baseValue; }
}
