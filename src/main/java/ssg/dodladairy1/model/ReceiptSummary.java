/*
 * Holds six average figures for receipts as plain mutable doubles. The no-argument constructor
 * leaves every average at 0.0, so a caller can fill the fields one by one through the setters. The
 * all-argument constructor sets them in one step. Equality and hashing cover all six fields.
 */
package ssg.dodladairy1.model;

import java.util.Objects;

public class ReceiptSummary {
    private double avgFat;
    private double avgSnf;
    private double avgWeight;
    private double avgRate;
    private double avgAmount;
    private double avgWeightKg;

    /**
     * All six averages start at 0.0 here; a summary built this way cannot be told apart from one
     * whose real averages were all zero.
     */
    public ReceiptSummary() {}

    public ReceiptSummary(double avgFat, double avgSnf, double avgWeight, double avgRate, double avgAmount, double avgWeightKg) {
        this.avgFat = avgFat;
        this.avgSnf = avgSnf;
        this.avgWeight = avgWeight;
        this.avgRate = avgRate;
        this.avgAmount = avgAmount;
        this.avgWeightKg = avgWeightKg;
    }

    // Getter methods
    public double getAvgFat() { return avgFat; }
    public double getAvgSnf() { return avgSnf; }
    public double getAvgWeight() { return avgWeight; }
    public double getAvgRate() { return avgRate; }
    public double getAvgAmount() { return avgAmount; }
    public double getAvgWeightKg() {return avgWeightKg ;}
    // Setter methods
    public void setAvgFat(double avgFat) { this.avgFat = avgFat; }
    public void setAvgSnf(double avgSnf) { this.avgSnf = avgSnf; }
    public void setAvgWeight(double avgWeight) { this.avgWeight = avgWeight; }
    public void setAvgRate(double avgRate) { this.avgRate = avgRate; }
    public void setAvgAmount(double avgAmount) { this.avgAmount = avgAmount; }
    public void setAvgWeightKg(double avgWeightKg) {this.avgWeightKg = avgWeightKg;}

    /**
     * Double.compare is used instead of ==, so two NaN averages count as equal, while 0.0 and -0.0
     * count as different.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReceiptSummary that = (ReceiptSummary) o;
        return Double.compare(that.avgFat, avgFat) == 0 && Double.compare(that.avgSnf, avgSnf) == 0 && Double.compare(that.avgWeight, avgWeight) == 0 && Double.compare(that.avgRate, avgRate) == 0 && Double.compare(that.avgAmount, avgAmount) == 0 && Double.compare(that.avgWeightKg, avgWeightKg) == 0;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes each double, and Double.equals agrees with Double.compare on NaN and
        // signed zero, so hashCode stays consistent with equals.
        return Objects.hash(avgFat, avgSnf, avgWeight, avgRate, avgAmount, avgWeightKg);
    }

    @Override
    public String toString() {
        return "ReceiptSummary{" +
                "avgFat=" + avgFat +
                ", avgSnf=" + avgSnf +
                ", avgWeight=" + avgWeight +
                ", avgRate=" + avgRate +
                ", avgAmount=" + avgAmount +
                ", avgWeightKg=" + avgWeightKg +
                '}';
    }
}
