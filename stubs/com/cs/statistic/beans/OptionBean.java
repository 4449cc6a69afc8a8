// Stand-in for the maker's statistics SDK: one upload option.
package com.cs.statistic.beans;

public class OptionBean {
    public final int option;
    public final boolean value;

    public OptionBean(int option, boolean value) {
        this.option = option;
        this.value = value;
    }
}
