/*
 * The id and number pair shared by cached model objects, set once at construction.
 */
package kd.epm.eb.common.cache.impl;

public class BaseCache {

    private final Long id;
    private final String number;

    public BaseCache(Long id, String number) {
        this.id = id;
        this.number = number;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }
}
