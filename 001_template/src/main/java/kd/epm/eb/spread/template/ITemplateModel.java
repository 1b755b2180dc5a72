package kd.epm.eb.spread.template;

import java.util.Collection;
import java.util.Map;

/**
 * 模板模型：按维度引用的成员
 */
public interface ITemplateModel {

    /** The quoted member numbers per dimension, variables as written. */
    Map<String, Collection<String>> retrieveQuoteMembers();

    /**
     * Each quoted member with its descendants per dimension; a variable is replaced by its value in
     * varValues (dimension -> variable -> member) or left out when it has none.
     */
    Map<String, Collection<String>> retrieveQuoteMembersWithChildren(long modelId, Map<String, Map<String, String>> varValues);
}
