/*
 * An immutable holder of the member number chosen for a page dimension, kept per dimension in the
 * spread manager's page view map.
 */
package kd.epm.eb.spread.template.dimension;

/**
 * 页面维度的成员
 */
public class PageViewDimMember {

    private final String number;

    public PageViewDimMember(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
