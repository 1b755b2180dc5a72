/*
 * A dimension member with its parent's id, which ModelCacheHelper follows to gather descendants.
 */
package kd.epm.eb.common.cache.impl;

/**
 * 维度成员，在一个视图中
 */
public class Member extends BaseCache {

    private final Long parentId;

    public Member(Long id, String number, Long parentId) {
        super(id, number);
        this.parentId = parentId;
    }

    public Long getParentId() {
        return parentId;
    }
}
