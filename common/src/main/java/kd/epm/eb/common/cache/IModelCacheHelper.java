package kd.epm.eb.common.cache;

import java.util.Collection;
import java.util.List;

import kd.epm.eb.common.cache.impl.Member;

/**
 * 体系的维度成员；视图为空或0时取维度自身的成员树
 */
public interface IModelCacheHelper {

    Member getMember(String dimNumber, Long viewId, Long memberId);

    /** The member of that number with the members of the range, e.g. RangeEnum.ALL: with all its descendants. */
    List<Member> getMember(String dimNumber, Long viewId, String number, int range);

    List<Member> getMembers(String dimNumber, Long viewId, Collection<String> numbers);

    Member getMember(String dimNumber, String number);
}
