/*
 * Stand-in for the DatePicker library (not served): how a tap picks dates.
 */
package cn.aigestudio.datepicker.cons;

public enum DPMode {
    /**
     * Only SINGLE here, while the library's enum also has MULTIPLE and NONE.
     */
    SINGLE
}
