/*
 * Turns template JSON into an ITemplateModel whose quoted members are the parsed map itself. To
 * expand the scope, the model walks each dimension's quoted numbers. It swaps each variable for
 * its value from varValues and drops a variable that has no value. It then collects each remaining
 * member with its descendants from the model cache, keeping them in order of first appearance.
 */
package kd.epm.eb.spread.template;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.spread.utils.ReportVar.TemplateVarCommonUtil;

/**
 * 解析模板数据：JSON对象，维度编码 -> 引用的成员编码数组，如 {"Entity":["E1"],"Account":["$acct"]}
 */
public class TemplateModelJSONUtil {

    public static ITemplateModel parseITemplateModel(String data) {
        Map<String, Collection<String>> quoteMembers = SerializationUtils.fromJsonString(data, Map.class);
        return new ITemplateModel() {
            @Override
            public Map<String, Collection<String>> retrieveQuoteMembers() {
                return quoteMembers;
            }

            @Override
            public Map<String, Collection<String>> retrieveQuoteMembersWithChildren(long modelId, Map<String, Map<String, String>> varValues) {
                IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
                Map<String, Collection<String>> dimScope = new HashMap<>(16);
                quoteMembers.forEach((dimNumber, numbers) -> {
                    Set<String> members = new LinkedHashSet<>();
                    for (String number : numbers) {
                        // A number starting with $ is a variable. With no varValues, or no entry
                        // for this dimension or variable, the number becomes null and is skipped
                        // below.
                        if (TemplateVarCommonUtil.checkIsVar(number, dimNumber)) {
                            number = varValues == null ? null : varValues.getOrDefault(dimNumber, Collections.emptyMap()).get(number);
                        }
                        if (number != null) {
                            // Looks the member up in view 0 with RangeEnum.ALL, which returns the
                            // member with its descendants. The LinkedHashSet drops members reached
                            // twice: quoting both E1 and E11 still yields E1 and E11 once each.
                            modelCacheHelper.getMember(dimNumber, 0L, number, RangeEnum.ALL.getIndex()).forEach(m -> members.add(m.getNumber()));
                        }
                    }
                    // A dimension whose numbers all resolve to nothing still gets an empty set, so
                    // its key stays in the result.
                    dimScope.put(dimNumber, members);
                });
                return dimScope;
            }
        };
    }
}
